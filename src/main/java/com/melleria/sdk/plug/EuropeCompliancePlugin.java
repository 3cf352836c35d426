/*
 * Wraps the consentmanager CMP SDK as a plug that asks EU users for privacy consent and answers
 * consent queries from other SDKs. initCmpSdk reads the code id and domain from ConfigService,
 * fills the shared CmpConfig singleton, creates mCmpManager and attaches listeners.
 * showConsentDialog stores a caller callback and opens the consent layer behind a loading
 * indicator; the close, error and not-opened listeners complete that callback. checkForConsent and
 * getGoogleConsentModeStatus apply the same order of checks: region first, then the time-out flag,
 * then whether a manager exists. initCmpSdk must run first, or showConsentDialog completes the
 * callback at once and the queries treat the missing manager as allowed.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.base.entity.EuropeCmpConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.consentmanager.sdk.CmpManager;
import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig;
import net.consentmanager.sdk.consentlayer.model.CmpUIStrategy;
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType;

@APlug(name = "EuropeCompliancePlugin")
public class EuropeCompliancePlugin extends Plug {
    private static final String TAG ="EuropeCompliancePlugin";
    /**
     * Passed unchanged to CmpConfig.setTimeout when the manager is configured.
     */
    private final int OPEN_TIME_OUT = 4000;
    /**
     * Preferences key that is set to false once the user accepts all, rejects all or saves a
     * choice in the dialog.
     */
    private final String FIRST_OPEN_DIALOG_TAG_KEY = "firstOpenCmpFlag";
    /**
     * Maps this SDK's language codes to CMP language codes. It is filled by
     * initCmplanguageCodeMap, which initCmpSdk calls before the lookup; until then every lookup
     * falls back to EN.
     */
    private final HashMap<String,String> mLanguageCodeMap = new HashMap<String,String>();
    //默认domain
    private static final String CMP_DOMAIN_DEFAULT = "delivery.consentmanager.net";
    //谷歌授权状态：全部允许
    private static final String GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON = "{\"AD_STORAGE\":\"GRANTED\",\"AD_USER_DATA\":\"GRANTED\",\"AD_PERSONALIZATION\":\"GRANTED\",\"ANALYTICS_STORAGE\":\"GRANTED\"}";
    //谷歌授权状态：全部禁止
    private static final String GOOGLE_CONSENT_MODE_STATUS_ALL_FORBIDDEN_JSON = "{\"AD_STORAGE\":\"DENIED\",\"AD_USER_DATA\":\"DENIED\",\"AD_PERSONALIZATION\":\"DENIED\",\"ANALYTICS_STORAGE\":\"DENIED\"}";


    /**
     * Callback from the latest showConsentDialog call. A newer call replaces it, so listeners only
     * complete the most recent one.
     */
    private OptCallBack mDialogShowCallBack;
    /**
     * Null until initCmpSdk gets a non-blank code id; isCmpAvailable, showConsentDialog and both
     * query methods branch on this.
     */
    private CmpManager mCmpManager;
    /**
     * When true, both query methods deny consent before looking at the manager. The open listener
     * resets it to false.
     */
    private boolean mIsOpenTimeOut = false;


    //初始化
    @APlugFunc
    public void initCmpSdk(Context context){
        // Stays empty if the config is missing, blank or throws, and an empty id stops
        // initialisation below without creating a manager.
        String codeId = "";
        //默认domain
        String domain = CMP_DOMAIN_DEFAULT;
        // Any exception while reading the server config is logged and swallowed, so the defaults
        // (empty id, default domain) are kept.
        try {
            EuropeCmpConfig eurConfig = ConfigService.getService().getConfigInfo().getEuropeCmpConfig();
            if (eurConfig != null) {
                codeId = eurConfig.getCodeId();
                // A blank id is normalised to empty; the later blank check rejects it either way.
                if (PreCheck.isAnyBlankOrNull(codeId)){
                    codeId="";
                }
                String serverDomain = eurConfig.getDomain();
                // The server domain overrides the default only when it is non-blank.
                if (!PreCheck.isAnyBlankOrNull(serverDomain)){
                    domain=serverDomain;
                }
            }
        } catch (Exception e) {
            MLog.e(TAG,e);
        }
        // Must run before getCmpLanguageCode below, otherwise the map is empty and the language is
        // always EN.
        initCmplanguageCodeMap();
        String gameName = ConfigService.getService().getGameInfo().getGameName();
        MLog.i(TAG, " initCmp>gameName>" + gameName+"|Code_ID>"+codeId+"|cmpDomain>"+domain);
        // Without a code id no manager is created, a failure is reported and mCmpManager keeps its
        // earlier value.
        if (PreCheck.isAnyBlankOrNull(codeId)){
            MLog.w(TAG,"初始化欧洲隐私 cpmManager 请检查参数为空");
            reportCmpShowEvent("初始化cmp","参数为空，初始化失败");
            return;
        }
        String currentLanguage = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
        MLog.i(TAG,"sdk当前使用语言》"+currentLanguage);
        // CmpConfig.INSTANCE is a shared singleton, so these setters change global state that
        // createInstance then reads; a second call to initCmpSdk overwrites it.
        CmpConfig config = CmpConfig.INSTANCE;
        config.setId(codeId);
        config.setDomain(domain);
        config.setAppName(gameName);
        config.setLanguage(getCmpLanguageCode(currentLanguage));
        config.setTimeout(OPEN_TIME_OUT);

        // Replaces any earlier manager; the listeners below are attached only to this new
        // instance. The empty reason in the next report marks success.
        mCmpManager = CmpManager.Companion.createInstance(context,config);
        reportCmpShowEvent("初始化cmp","");
        MLog.i(TAG, "初始化调用欧洲隐私 cpmManager:" + mCmpManager);
        //设置关闭事件回调监听
        mCmpManager.withCloseListener(new OnCloseCallback() {
            // Completes the stored callback with an empty string after the user closes the layer.
            // The loading indicator is not dismissed here, since the open listener already did.
            @Override
            public void onConsentLayerClosed() {
                MLog.w(TAG, "欧洲隐私回调 dialog 关闭");
                reportCmpShowEvent("cmp弹窗关闭","cmp弹窗关闭");
                if (mDialogShowCallBack!=null){
                    mDialogShowCallBack.onComplete("");
                }
            }
        });
        //设置错误回调监听
        mCmpManager.withErrorCallback(new OnErrorCallback() {
            // An internal CMP error dismisses the loading indicator and completes the callback, so
            // the caller is not left waiting on a dialog that failed.
            @Override
            public void onErrorOccurred(CmpError error, String message) {
                MLog.w(TAG, "欧洲隐私 cmpManager内部错误》" + message);
                ProgressUtil.dismiss();
                reportCmpShowEvent("cmp弹窗显示","弹窗展示内部错误");
                if (mDialogShowCallBack!=null){
                    mDialogShowCallBack.onComplete("");
                }
            }
        });
        //设置未调用监听回调
        mCmpManager.withNotOpenedCallback(new OnNotOpenedCallback() {
            // Fires when the CMP decides no dialog is needed; the caller is released the same way
            // as on error.
            @Override
            public void onConsentLayerNotOpened() {
                MLog.w(TAG, "欧洲隐私 dialog 不需打开");
                ProgressUtil.dismiss();
                reportCmpShowEvent("cmp弹窗显示","弹窗不需要打开");
                if (mDialogShowCallBack!=null){
                    mDialogShowCallBack.onComplete("");
                }
            }
        });

        //设置打开回调监听
        mCmpManager.withOpenListener(new OnOpenCallback() {
            // Dismisses the loading indicator shown by showConsentDialog and clears the time-out
            // flag, so the query methods go back to asking the manager.
            @Override
            public void onConsentLayerOpened() {
                ProgressUtil.dismiss();
                MLog.w(TAG, "欧洲隐私 dialog 打开");
                mIsOpenTimeOut = false;
                reportCmpShowEvent("cmp弹窗显示","");
            }
        });

        //设置按钮点击事件
        mCmpManager.withButtonClickedCallback(new OnButtonClickedCallback() {
            @Override
            public void onButtonClicked(CmpButtonEvent event) {
                Log.w(TAG, "cmp点击事件>" + event);
                String elementName="";
                // Matches on the event's string form. AcceptAll, RejectAll and Save each store
                // false under the first-open key and report the enabled purposes and vendors;
                // Close and any other name only record a click.
                switch (event.toString()){
                    case "AcceptAll":
                        elementName="欧盟弹窗，用户点击全部接受";
                        SPUtils.put(FIRST_OPEN_DIALOG_TAG_KEY,false);
                        //上报基础权限同意信息
                        reportConsentDidConfirm(mCmpManager.getEnabledPurposeList(),mCmpManager.getEnabledVendorList());
                        break;
                    case "RejectAll":
                        elementName="欧盟弹窗，用户点击全部拒绝";
                        SPUtils.put(FIRST_OPEN_DIALOG_TAG_KEY,false);
                        //上报基础权限同意信息
                        reportConsentDidConfirm(mCmpManager.getEnabledPurposeList(),mCmpManager.getEnabledVendorList());
                        break;
                    case "Save":
                        elementName="欧盟弹窗，用户点击保存并退出";
                        SPUtils.put(FIRST_OPEN_DIALOG_TAG_KEY,false);
                        //上报基础权限同意信息
                        reportConsentDidConfirm(mCmpManager.getEnabledPurposeList(),mCmpManager.getEnabledVendorList());
                        break;
                    case "Close":
                        elementName="欧盟弹窗，用户点击关闭";
                        break;
                    default:
                        elementName="欧盟弹窗，未知点击";
                        break;
                }
                reportSdkClickEvent(elementName);
            }
        });

        //在弹窗显示前上报一次基础权限,后续的弹窗有选中随之变动,在记录
        reportConsentDidConfirm(mCmpManager.getEnabledPurposeList(),mCmpManager.getEnabledVendorList());

    }

    /**
     * True once initCmpSdk has created a manager. A failed later init does not reset it.
     */
    @APlugFunc
    public boolean isCmpAvailable(){
        return mCmpManager !=null;
    }

    //打开隐私弹窗
    @APlugFunc("showConsentDialog")
    public void showConsentDialog(OptCallBack dialogShowCallBack,Context context){
        // Stored before the null check so the failure path below can complete it, and so later
        // listener calls reach this caller.
        mDialogShowCallBack = dialogShowCallBack;
        //当前cmpManager为null，直接回调进入游戏
        if (mCmpManager == null){
            MLog.i(TAG,"欧洲隐私协议 cmpManager is null！ ");
            if (mDialogShowCallBack!=null){
                mDialogShowCallBack.onComplete("mCmpManage为空打开弹窗失败！");
            }
            reportCmpShowEvent("调用打开cmp弹窗","cmpManager创建失败");
            return;
        }
        // Uses the given context if it is an Activity, otherwise the main activity held by
        // BaseManager.
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity) context;

        }else {
            activity = BaseManager.getInstance().getMainActivity();
        }
        MLog.i(TAG,"直接打开隐私弹窗!");
        // The cancel handler is empty; the open, error and not-opened listeners dismiss the
        // indicator.
        ProgressUtil.show(activity, "Loading...", (dialog)->{

        });
        // CmpUIConfig is also a global singleton: these lines open the layer as a dialog that
        // takes focus and ignores touches outside it.
        CmpUIConfig.INSTANCE.setUiStrategy(CmpUIStrategy.DIALOG);
        CmpUIConfig.INSTANCE.setFocusable(true);
        CmpUIConfig.INSTANCE.setOutsideTouchable(false);
        mCmpManager.openConsentLayer(activity);

        reportCmpShowEvent("调用打开cmp弹窗","");

    }


    //检测 -> 是否处于欧盟权限限制
    @APlugFunc
    public boolean checkForConsent(final String sdkName,String vendorsId, List<String> purposeIds){
        //调用插件查询权限
        MLog.i(TAG,sdkName+"查询|目的ids》"+purposeIds+"|厂商id》"+vendorsId+"调用欧洲隐私Plug查询");
        //非欧盟地区，允许使用
        if (!EuropeConsentUtils.isEuropeanUnion()){
            // Non-EU users are always allowed, before the time-out flag or the manager is looked
            // at.
            reportSdkConsentEvent(sdkName,vendorsId,purposeIds,null,null,true,"非欧盟地区允许sdk使用");
            return true;
        }
        //超时时间未弹窗，默认未授权
        if (mIsOpenTimeOut){
            // In the EU, the time-out flag denies consent even if a manager exists.
            reportSdkConsentEvent(sdkName,vendorsId,purposeIds,null,null,false,"cmp弹窗打开超时，默认未授权");
            return  false;
        }
        //cmpManager为null,允许使用
        if (mCmpManager == null) {
            reportSdkConsentEvent(sdkName,vendorsId,purposeIds,null,null,true,"CmpManager为空，允许sdk使用");
            return true;
        }

        // Consent to any one listed purpose is enough. With purposes ["1","7"] and only "7"
        // granted, the loop returns true on the second pass. vendorsId is only reported, never
        // checked.
        if (purposeIds!=null && purposeIds.size()>0){
            for(String purposeId:purposeIds){
                if (mCmpManager.hasPurposeConsent(purposeId)) {
                    reportSdkConsentEvent(sdkName,vendorsId,purposeIds,null,null,true,"sdk使用目的被用户许可，允许sdk使用");
                    return true;
                }
            }
            // Only the denial path reports the user's enabled purposes and vendors, which helps
            // explain why the SDK was blocked.
            reportSdkConsentEvent(sdkName,vendorsId,purposeIds,mCmpManager.getEnabledPurposeList(),mCmpManager.getEnabledVendorList(),false,"sdk使用目的被拒绝，禁止sdk使用");
            return false;
        }else {
            // A null or empty purpose list is treated as needing no consent.
            reportSdkConsentEvent(sdkName,vendorsId,purposeIds,null,null,true,"传入purposeList为空，允许sdk使用");
            return true;
        }
    }

    /**
     * Returns Google consent-mode status as a JSON string, using the same order of checks as
     * checkForConsent but with the all-allow or all-denied constants.
     */
    @APlugFunc
    public String getGoogleConsentModeStatus(){
        //非欧盟地区，全部允许
        if (!EuropeConsentUtils.isEuropeanUnion()){
            reportGoogleConsentEvent(GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON,"非欧盟地区允许sdk使用");
            return GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON;
        }
        //欧盟地区超时禁止
        if (mIsOpenTimeOut){
            reportGoogleConsentEvent(GOOGLE_CONSENT_MODE_STATUS_ALL_FORBIDDEN_JSON,"cmp弹窗打开超时，默认未授权");
            return  GOOGLE_CONSENT_MODE_STATUS_ALL_FORBIDDEN_JSON;
        }
        //欧盟地区 cmpManager为null,全部允许
        if (mCmpManager == null) {
            reportGoogleConsentEvent(GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON,"CmpManager为空，允许sdk使用");
            return GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON;
        }
        //上报sdk授权情况
        Map<ConsentType,ConsentStatus> googleConsentModeStatus = mCmpManager.getGoogleConsentModeStatus();
        // Falls back to the all-allow JSON when the CMP returns a null or empty map; otherwise the
        // map is serialised with GsonUtils.
        String gpConsentModeStatusJson= GOOGLE_CONSENT_MODE_STATUS_ALL_ALLOW_JSON;
        if (googleConsentModeStatus!=null && !googleConsentModeStatus.isEmpty()){
            gpConsentModeStatusJson = GsonUtils.toJson(googleConsentModeStatus) ;
        }
        MLog.i(TAG,"获取gpConsentModeStatusJson>"+gpConsentModeStatusJson);
        reportGoogleConsentEvent(gpConsentModeStatusJson,"");
        // The status computed from the CMP is both reported and returned.
        return gpConsentModeStatusJson;
    }

    /**
     * Puts fixed pairs into the map, so calling it again only overwrites the same entries. Several
     * codes, such as ko, de, th and vi, are mapped to EN.
     */
    public void initCmplanguageCodeMap(){
        mLanguageCodeMap.put("zh-CN", "ZH");
        mLanguageCodeMap.put("zh-TW", "ZH");
        mLanguageCodeMap.put("zh-HK", "ZH");
        mLanguageCodeMap.put("en", "EN");
        mLanguageCodeMap.put("ja", "JA");
        mLanguageCodeMap.put("ko", "EN");
        mLanguageCodeMap.put("ru", "RU");
        mLanguageCodeMap.put("pt", "PT");
        mLanguageCodeMap.put("es", "ES");
        mLanguageCodeMap.put("fr", "FR");
        mLanguageCodeMap.put("it", "IT");
        mLanguageCodeMap.put("de", "EN");
        mLanguageCodeMap.put("tr", "TR");
        mLanguageCodeMap.put("th", "EN");
        mLanguageCodeMap.put("pt-BR", "PT");
        mLanguageCodeMap.put("vi", "EN");
    }


    /**
     * An exact-key lookup with EN as fallback. "zh-HK" gives ZH, but a code missing from the map,
     * such as "fr-CA", gives EN rather than FR.
     */
    private String getCmpLanguageCode(String language){
        String cmpLanguageCode = "EN";
        if (mLanguageCodeMap.containsKey(language)){
            cmpLanguageCode = mLanguageCodeMap.get(language);
        }
        return cmpLanguageCode;
    }

    /**
     * Reports a UI step under cmp_show. An empty reason marks success, and a non-empty one
     * describes the failure.
     */
    private void reportCmpShowEvent(String name,String reason){

        Map<Object,Object> reportMsg = new HashMap<>();
        reportMsg.put("element_name",name);
        reportMsg.put("fail_reason",reason);

        ShushuLogHelper.getInstance().sdkReport("cmp_show", GsonUtils.gson().toJson(reportMsg), null);
    }

    /**
     * Records each checkForConsent decision under the checkForConsent event, with the boolean
     * result and reason.
     */
    private void reportSdkConsentEvent(String sdkName,String vendorsId, List<String> purposeIds,
                                       List<String> allowedPurposeList, List<String> allowedVendorIdList,
                                       boolean result,String reason){
        Map<Object,Object> reportMsg = new HashMap<>();
        reportMsg.put("sdk_name",sdkName);
        reportMsg.put("vendorsId",vendorsId);
        // Lists are sent as their toString form, such as "[1, 7]", and null becomes an empty
        // string so the keys are always present.
        reportMsg.put("purposesIds",purposeIds!=null? purposeIds.toString():"");
        reportMsg.put("result",result);
        reportMsg.put("reason",reason);
        reportMsg.put("allowed_purposes",allowedPurposeList!=null?allowedPurposeList.toString():"");
        reportMsg.put("allowed_vendorIds",allowedVendorIdList!=null?allowedVendorIdList.toString():"");
        ShushuLogHelper.getInstance().sdkReport("checkForConsent", GsonUtils.gson().toJson(reportMsg), null);
    }

    /**
     * Reports the purposes and vendors enabled at the time of the call, once during init and again
     * after each decision button.
     */
    private void reportConsentDidConfirm(List<String> allowedPurposeList, List<String> allowedVendorIdList){
        Map<Object,Object> reportMsg = new HashMap<>();
        reportMsg.put("allowed_purposes",allowedPurposeList!=null?allowedPurposeList.toString():"");
        reportMsg.put("allowed_vendorIds",allowedVendorIdList!=null?allowedVendorIdList.toString():"");
        reportMsg.put("element_name","consent_did_confirm");
        // Uses GsonUtils.toJson where the other report methods use GsonUtils.gson().toJson; the
        // event name is init_ltsdk with element consent_did_confirm.
        ShushuLogHelper.getInstance().sdkReport("init_ltsdk", GsonUtils.toJson(reportMsg), null);
    }
    /**
     * Sends the button label chosen in the click listener under click_ltsdk.
     */
    private void reportSdkClickEvent(String elementName){
        Map<Object,Object> reportMsg = new HashMap<>();
        reportMsg.put("element_name",elementName);
        ShushuLogHelper.getInstance().sdkReport("click_ltsdk", GsonUtils.gson().toJson(reportMsg), null);
    }

    /**
     * The JSON status string goes into the result field as a string, so it is escaped inside the
     * outer JSON.
     */
    private void reportGoogleConsentEvent(String gp_consent_status, String reason){
        Map<Object,Object> reportMsg = new HashMap<>();
        reportMsg.put("result",gp_consent_status);
        reportMsg.put("reason",reason);
        ShushuLogHelper.getInstance().sdkReport("googleConsentStatus", GsonUtils.gson().toJson(reportMsg), null);
    }


    /**
     * The Plug lifecycle hooks from here to the end are empty; all setup runs through initCmpSdk,
     * not init(Context).
     */
    @Override
    public void init(Context context) {

    }


    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}

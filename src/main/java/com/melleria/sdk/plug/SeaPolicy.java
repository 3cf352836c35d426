/*
 * Gates app startup and later account actions behind overseas policy consent dialogs, and opens
 * the terms and privacy pages. At application start it registers interceptor 7, whose handler
 * loads game info through beforeInit, runs the European compliance step, and then calls
 * showPolicyDialog with DIALOG_TYPE_FIRST, forwarding the outcome to the interceptor callback.
 * showPolicyDialog branches on a type string into first-launch, after-login and account-center
 * flows, each choosing between the EU H5 dialog and native dialogs. mUserId is shared by these
 * flows; it is set from the bus login event or a passed UserBean and cleared on logout, which
 * needs init to have registered the bus subscriber.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.base.manager.EventManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.eventbus.Subscribe;
import com.melleria.sdk.eventbus.ThreadMode;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.plug.utils.ReportPolicyUtil;
import com.melleria.sdk.plug.view.AccountCenterPrivacyDialog;
import com.melleria.sdk.plug.view.SeaLoginPrivacyProtocolDialog;
import com.melleria.sdk.plug.view.SeaPolicyProtocolsDialog;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 海外政策弹窗功能
 */
@APlug(name = "PolicyPlugin")
public class SeaPolicy extends Plug {
    /**
     * Bound to the main looper so the delayed exit in killProcessDelay runs on the UI thread,
     * where the dialog is dismissed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between a first-launch rejection and the process exit.
     */
    private static final int DELAY_TIME_KILL_PROCESS = 1000;
    /**
     * Filled by beforeInit from the game info; within this class they are only assigned.
     */
    private String mGameName, mGame, mChannelNo, mSdkVersion;
    /**
     * Starts empty rather than null, so the PreCheck blank checks in the account-center flow treat
     * "no user yet" as blank; every policy report is sent with this id.
     */
    private String mUserId = "";
    private String mUserName = "";
    /**
     * Replaced only when showPolicyDialog receives a non-null UserBean.
     */
    private UserBean mUserBean = new UserBean();

    @Override
    public void init(Context context) {
        // Without this registration onEvent never runs, and mUserId then changes only through
        // showPolicyDialog's userBean argument.
        MBus.getDefault().register(this);
    }

    @Override
    public void initOnApplication(Application application) {
        // The handler completes or fails the interceptor callback only from inside
        // showPolicyDialog's callbacks, so the intercepted step resumes only after the policy flow
        // reports back.
        InterceptDepatch.intercept().register(7, false, (context, params, callBack) -> {
            // 初始化必要配置
            beforeInit(context);
            // Both the success and the error outcome of the compliance step lead to the
            // first-launch dialog; only an EU-plugin rejection stops there.
            EuropeConsentUtils.handleEuropeanCompliance(context, new OptCallBack() {
                @Override
                public void onComplete(Object result, Object... args) {
                    // With the EU policy plugin off, the result value is ignored and the
                    // first-launch flow runs as usual.
                    if (EuropeConsentUtils.isUseEuPolicyPlugin() && "reject".equals(result)) {
                        MLog.d("MelleriaSDKLogin", "EU H5弹窗用户拒绝，退出应用");
                        // The refusal is reported before exiting because killProcessAndExit ends
                        // the process and nothing after it runs.
                        ReportPolicyUtil.getInstance().reportDisagreeFirstPolicy((Activity) context);
                        killProcessAndExit((Activity) context);
                        return;
                    }
                    // Forwards the dialog outcome unchanged, for example "1" when the user has
                    // agreed or had agreed earlier.
                    showPolicyDialog(new OptCallBack() {
                        @Override
                        public void onComplete(Object object, Object... params) {
                            callBack.onComplete(object, params);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callBack.onError(throwable);
                        }
                    }, (Activity) context, null, "DIALOG_TYPE_FIRST");
                }

                @Override
                public void onError(Throwable throwable) {
                    // Same forwarding as the success path, so a failed compliance step still asks
                    // for first-launch consent.
                    showPolicyDialog(new OptCallBack() {
                        @Override
                        public void onComplete(Object object, Object... params) {
                            callBack.onComplete(object, params);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callBack.onError(throwable);
                        }
                    }, (Activity) context, null, "DIALOG_TYPE_FIRST");
                }
            });

        });
    }


    /**
     * The lifecycle hooks below are empty; the plugin acts only through the interceptor, bus
     * events and its plugin functions.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /************************************************************************
     ****************************EventBus*************************************
     ************************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<LoginBean> mBusEvent) {
        // Any exception while reading the event, such as a login event with null data, is logged
        // and swallowed.
        try {
            if ("Login_Success".equals(mBusEvent.getMsgType())) {
                // This id is the one later policy reports and the account-center checks use.
                mUserId = mBusEvent.getData().getUserBean().getUserId();
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("agree");
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("withdraw");
            }
            if ("Login_Out".equals(mBusEvent.getMsgType())) {
                // Clearing the id makes the native account-center cancel path show a toast instead
                // of withdrawing consent for the previous user.
                mUserName = "";
                mUserId = "";
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 显示政策弹窗
     *
     * @param activity 上下文
     */
    @APlugFunc(value = "showDialog")
    public void showPolicyDialog(OptCallBack callBack, Activity activity, UserBean userBean, String type) {
        try {
            // A null userBean keeps the current values; the interceptor path always passes null
            // and relies on the id from the bus.
            if (userBean != null) {
                mUserBean = userBean;
                mUserId = userBean.getUserId();
            }
            MLog.d("MelleriaSDKLogin", "showPolicyDialog: " + mUserId + "  ,tag: " + type);
            // Types are matched exactly; an unknown type matches no branch and the callback is
            // never called.
            if ("DIALOG_TYPE_FIRST".equals(type)) {
                // When the first-policy flag is absent, the EU plugin case skips the native dialog
                // and records consent at once; otherwise the native dialog is shown.
                if (!UserManager.getInstance().isSeaFirstPolicyExist(activity)) {
                    if (EuropeConsentUtils.isUseEuPolicyPlugin()) {
                        // Writes the same session flag and preference key that the native agree
                        // handler writes, so later launches take the already-agreed branch.
                        SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(true);
                        SPUtils.put("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", true);
                        if (callBack != null) {
                            callBack.onComplete("1");
                        }
                        return;
                    }
                    //首次登陆同意弹窗
                    showFirstPolicyDialog(activity, callBack);
                } else {
                    // Consent is already stored, so no dialog is shown and the caller proceeds
                    // with the same "1" result.
                    if (callBack != null) {
                        callBack.onComplete("1");
                    }
                }
            } else if ("DIALOG_TYPE_AFTER_LOGIN".equals(type)) {
                // With the EU plugin, a "reject" result only reports the refusal and returns
                // without calling the callback; any other result, including null, counts as
                // agreement.
                if (EuropeConsentUtils.isUseEuPolicyPlugin()) {
                    EuropeConsentUtils.openEuPolicyDialog(new OptCallBack() {
                        @Override
                        public void onComplete(Object object, Object... objects) {
                            String action = object != null ? object.toString() : "";
                            if ("reject".equals(action)) {
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "不同意相关政策");
                                return;
                            }
                            MLog.d("MelleriaSDKLogin", "openEuPolicyDialog onComplete: 登录后欧盟H5弹窗完成");
                            // showPermissionTips is false here, as in the native confirm handler.
                            ReportPolicyUtil.getInstance().reportSeaPolicy(mUserId, false);
                            if (callBack != null) {
                                callBack.onComplete(null);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (callBack != null) {
                                callBack.onError(throwable);
                            }
                        }
                    }, EuropeConsentUtils.SHOW_TYPE_AFTER_LOGIN, activity);
                    return;
                }
                // The login privacy dialog is only built once the CMP dialog completes. A failure
                // goes on to callBack.onError.
                EuropeConsentUtils.openCmpDialog(new OptCallBack() {
                    @Override
                    public void onComplete(Object object, Object... params) {
                        MLog.d("MelleriaSDKLogin", "openCmpDialog onComplete: 登录后隐私协议弹窗显示");
                        SeaLoginPrivacyProtocolDialog dialog = new SeaLoginPrivacyProtocolDialog(activity);
                        dialog.setConfirmListener(new SingleCall() {
                            @Override
                            public void call(Object obj) {
                                // Agreeing reports, pops this dialog from DialogStack and then
                                // completes with null; the cancel and back handlers only report
                                // the refusal and neither pop the dialog nor call the callback.
                                ReportPolicyUtil.getInstance().reportSeaPolicy(mUserId, false);
                                DialogStack.getInstance().pop(activity);
                                if (callBack != null) {
                                    callBack.onComplete(null);
                                }
                            }
                        });
                        dialog.setCancelListener(new SingleCall() {
                            @Override
                            public void call(Object obj) {
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "不同意相关政策");
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setBackListener(new SingleCall() {
                            @Override
                            public void call(Object obj) {
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "不同意相关政策");
                            }
                        });
                        DialogStack.getInstance().push(dialog, activity);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callBack != null) {
                            callBack.onError(throwable);
                        }
                    }
                });
            } else if ("DIALOG_TYPE_ACCOUNT_CENTER".equals(type)) {
                // With the EU plugin, a "reject" with a non-blank user id resets stored consent,
                // logs out and reports the withdrawal; errors and other results are ignored, and
                // this branch never calls the callback.
                if (EuropeConsentUtils.isUseEuPolicyPlugin()) {
                    EuropeConsentUtils.openEuPolicyDialog(new OptCallBack() {
                        @Override
                        public void onComplete(Object object, Object... params) {
                            String action = object != null ? object.toString() : "";
                            if ("reject".equals(action) && !PreCheck.isAnyBlankOrNull(mUserId)) {
                                disagreePrivacyPolicy(mUserId);
                                UserManager.getInstance().userLogout();
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "取消授权并退出");
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    }, EuropeConsentUtils.SHOW_TYPE_ACCOUNT_CENTER, activity);
                    return;
                }
                //账号中心弹窗
                AccountCenterPrivacyDialog dialog = new AccountCenterPrivacyDialog(activity);
                dialog.setCancelListener(new SingleCall() {
                    @Override
                    public void call(Object obj) {
                        if (!PreCheck.isAnyBlankOrNull(mUserId)) {
                            disagreePrivacyPolicy(mUserId);
                            UserManager.getInstance().userLogout();
                            ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "取消授权并退出");
                        } else {
                            Toast.makeText(activity, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.setCancelable(false);
                DialogStack.getInstance().push(dialog, activity);
            }
        } catch (Exception ex) {
            // Only exceptions thrown while building a flow reach here; exceptions raised later
            // inside dialog listeners run outside this try.
            MLog.e("SeaPolicy_showPolicyDialog:", ex);
            if (callBack != null) {
                callBack.onError(ex);
            }
        }
    }

    /**
     * 初始化
     */
    public void beforeInit(Context context) {
        try {
            // Each field repeats the config lookup; if the game info is missing, the first failure
            // is logged and the remaining fields keep their previous values (null on the first
            // call).
            mGameName = ConfigService.getService().getGameInfo().getGameName();
            mGame = ConfigService.getService().getGameInfo().getGame();
            mChannelNo = ConfigService.getService().getGameInfo().getChannel();
            mSdkVersion = ConfigService.getService().getGameInfo().getSdkVer();
        } catch (Exception ex) {
            MLog.e("SeaPolicy_beforeInit:", ex);
        }
    }

    private void showFirstPolicyDialog(Activity activity, OptCallBack callBack) {
        // Agreeing records consent and completes the callback; reject and back track the click and
        // quit the app after a delay without ever calling the callback.
        SeaPolicyProtocolsDialog seaPolicyProtocolsDialog = new SeaPolicyProtocolsDialog(activity);
        seaPolicyProtocolsDialog.setConfirmListener(new SingleCall() {
            @Override
            public void call(Object obj) {
                // The tracked event carries the text shown in the dialog, so the agreed wording is
                // recorded.
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("protocol_text", seaPolicyProtocolsDialog.getInfoText());
                EventManager.sharedInstance().track("init_firstprotocol_agreebtn_click", eventMap);
                // Same flag and preference key as the EU shortcut in showPolicyDialog.
                SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(true);
                SPUtils.put("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", true);
                if (callBack != null) {
                    // The callback runs before dismiss, so the caller continues while the dialog
                    // is still on screen.
                    callBack.onComplete("1");
                }
                // 关闭弹窗
                seaPolicyProtocolsDialog.dismiss();
            }
        });

        seaPolicyProtocolsDialog.setCancelListener(new SingleCall() {
            @Override
            public void call(Object obj) {
                // The reject event carries the same protocol text as the agree event.
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("protocol_text", seaPolicyProtocolsDialog.getInfoText());
                EventManager.sharedInstance().track("init_firstprotocol_rejectbtn_click", eventMap);
                //不同意则关闭弹窗并关闭应用
                killProcessDelay(activity, seaPolicyProtocolsDialog);
            }
        });
        seaPolicyProtocolsDialog.setCancelable(true);
        //返回按钮赋值
        seaPolicyProtocolsDialog.setBackListener(new SingleCall() {
            @Override
            public void call(Object obj) {
                // Unlike agree and reject, the back event is tracked without properties.
                EventManager.sharedInstance().track("init_firstprotocol_backbtn_click", null);
                //关闭弹窗并关闭应用
                killProcessDelay(activity, seaPolicyProtocolsDialog);
            }
        });
        // Shown directly rather than through DialogStack, unlike the after-login and
        // account-center dialogs, so its listeners dismiss it themselves.
        seaPolicyProtocolsDialog.show();
        //记录首次弹窗的版本号和语言
        String language = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
        // The version is looked up for the current language code; both values and the
        // read-protocol text are stored as the first-privacy record each time this dialog is
        // shown.
        String version = LocalizationLanguageUtil.getInstance().getCurrentVersion(language);
        LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(version);
        LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageCode(language);
        String info = SeaResUtil.getString("lt_privacy_common_read_protocol");
        LocalizationLanguageUtil.getInstance().setFirstPrivacyInfo(info);
        EventManager.sharedInstance().track("init_firstprotocol_show");

    }


    /**
     * 延时关闭
     */
    private void killProcessDelay(Activity activity, SeaPolicyProtocolsDialog seaPolicyProtocolsDialog) {
        // Runs on the main thread after DELAY_TIME_KILL_PROCESS; dismiss runs before the exit, and
        // a throwable from either call is swallowed.
        mHandler.postDelayed(() -> {
            try {
                seaPolicyProtocolsDialog.dismiss();
                killProcessAndExit(activity);
            } catch (Throwable ignore) {
            }
        }, DELAY_TIME_KILL_PROCESS);
    }

    @APlugFunc
    public void showLicense() {
        // Passing null makes the overload fall back to the main activity.
        showLicense(null);
    }

    /**
     * 显示注册协议
     *
     * @param activity 上下文
     */
    @APlugFunc
    public void showLicense(Activity activity) {
        // Falls back to BaseManager's main activity; if that is also null, the call only logs.
        if (activity == null) {
            activity = BaseManager.getInstance().getMainActivity();
        }
        // The page selector 2 here, against 1 in showPrivacy, picks which URL PolicyUtil builds.
        if (activity == null) {
            MLog.e("MelleriaSDKLogin", "showLicense: activity is null");
            return;
        }
        // 服务条款
        BusinessUtil.openSDKActivity(activity, PolicyUtil.getPrivacyProtocolUrl(activity, 2));
    }

    @APlugFunc
    public void showPrivacy() {
        showPrivacy(null);
    }

    /**
     * 显示隐私协议
     *
     * @param activity 上下文
     */
    @APlugFunc
    public void showPrivacy(Activity activity) {
        // Same fallback rule as showLicense.
        if (activity == null) {
            activity = BaseManager.getInstance().getMainActivity();
        }
        if (activity == null) {
            MLog.e("MelleriaSDKLogin", "showPrivacy: activity is null");
            return;
        }
        // 隐私条款
        BusinessUtil.openSDKActivity(activity, PolicyUtil.getPrivacyProtocolUrl(activity, 1));
    }

    /**
     * 上报海外政策
     *
     * @param userId
     * @param showPermissionTips
     */
    @APlugFunc(value = "reportPolicy")
    public void reportPolicy(String userId, boolean showPermissionTips) {
        // Plugin entry point that forwards both arguments unchanged.
        ReportPolicyUtil.getInstance().reportSeaPolicy(userId, showPermissionTips);
    }

    /**
     * 重置政策状态
     *
     * @param userId
     */
    private void disagreePrivacyPolicy(String userId) {
        // Clears the global policy flag and this user's report flag in the overseas policy file;
        // the key is per user, e.g. id "42" gives "policyReport_42".
        SPUtils.put("policy_exist_type_", false);
        SPUtils.put("oversea_policy_tags_file", "policyReport_" + userId, false);
    }

    /**
     * 关闭应用
     */
    private void killProcessAndExit(Activity activity) {
        // The activity is finished only when non-null, but System.exit(0) runs in every case and
        // ends the whole process.
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

}

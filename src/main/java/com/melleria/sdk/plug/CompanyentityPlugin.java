/*
 * Supplies fixed endpoint addresses, a company name and a support email to other plugins through
 * @APlugFunc methods. It keeps no state, and every lifecycle hook is empty. Other plugins reach
 * these methods by name through the plug router, as EuPolicyPlugin does for getEuPolicyUrl. Only
 * getLanguageUrl takes input.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

@APlug
public class CompanyentityPlugin extends Plug{

    @Override
    public void onStart() {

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
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initOnApplication(Application application) {

    }

    /**
     * Appends "/language" to a non-blank configUrl, so "X" gives "X/language". A blank or null
     * value falls back to the built-in config host, which uses a longer path ending in
     * "/language".
     */
    @APlugFunc()
    public String getLanguageUrl(String configUrl){
        if(!PreCheck.isAnyBlankOrNull(configUrl)){
            return configUrl + "/language";
        }
        return "https://cfgsdkos.sdkcorp.example" + "/sdkcorp/language";
    }

    /**
     * 公司名称0-小写
     */
    @APlugFunc()
    public String getCorporateName() {

        // Lowercase name returned as a constant.
        return "sdkcorp";
    }

    /**
     * 欧盟隐私协议地址
     */
    @APlugFunc()
    public String getEuPolicyUrl() {

        // EuPolicyPlugin looks this up by the method name "getEuPolicyUrl" through the router.
        // Renaming it makes that plugin fall back to its bundled local page.
        return "https://sdkos.sdkcorp.example" + "/userOperation/privacyPolicy";
    }

    /**
     * 获取协议地址
     */
    @APlugFunc()
    public String getProtocolUrl() {

        return "https://agreement.sdkcorp-net.example";
    }

    /**
     * 获取绑定手机接口地址
     */
    @APlugFunc()
    public String getBindPhonelUrl() {

        // Bind-phone and bind-email share one host and differ only in path.
        return "https://sdkos.sdkcorp.example" + "/userOperation/bindUserPhoneInfo";
    }


    /**
     * 获取 bindEmai 接口链接
     */
    @APlugFunc()
    public String getSubscribeEmailUrl() {

        return "https://sdkos.sdkcorp.example" + "/userOperation/bindUserEmailInfo";
    }
    /**
     * 默认海外测试登录地址
     */
    @APlugFunc()
    public String getLoginDefaultTestUrl() {

        // The test and production login defaults are the same hosts as the pay defaults below.
        return "https://testsdkoverseasbeta.sdkcorp.example";
    }

    /**
     * 默认海外登录地址
     */
    @APlugFunc()
    public String getLoginDefaultUrl() {

        return "https://sdkoverseas.sdkcorp.example";
    }



    /**
     * 默认海外测试地址
     */
    @APlugFunc()
    public String getPayDefaultTestUrl() {

        return "https://testsdkoverseasbeta.sdkcorp.example";
    }


    /**
     * 默认海外地址
     */
    @APlugFunc()
    public String getPayDefaultUrl() {

        // Same host as getLoginDefaultUrl.
        return "https://sdkoverseas.sdkcorp.example";
    }




    /**
     * 获取 destroyAccount 接口链接
     */
    @APlugFunc()
    public String getDestroyAccountUrl() {

        // Account deletion returns a host plus path, while the cancel method below returns a bare
        // host.
        return "https://sdkos.sdkcorp.example" + "/logout/index";
    }

    /**
     * 获取 cancelDestroyAccount 接口链接
     */
    @APlugFunc()
    public String getCancelDestroyAccountUrl() {

        return "https://loginwebos.sdkcorp.example";
    }

    /**
     * ip归属接口
     */
    @APlugFunc()
    public String getIpHelperosUrl() {

        // A bare host, unlike the two resolver methods below, which add "/myip".
        return "https://iphelperos.sdkcorp.example";
    }

    /**
     * ip归属默认地址
     */
    @APlugFunc()
    public String getIpResolverUrl() {

        return "https://myip.sdkcorp.example" + "/myip";
    }

    /**
     * ip归属备用地址
     */
    @APlugFunc()
    public String getIpResolverBackupUrl() {

        // Fallback to getIpResolverUrl: the same "/myip" path on a different host.
        return "https://myipregion.sdkcorp-alt.example" + "/myip";
    }




    /**
     * 默认配置地址
     */
    @APlugFunc()
    public String getConfigUrl() {

        // The same host that getLanguageUrl uses when configUrl is blank.
        return "https://cfgsdkos.sdkcorp.example";
    }

    @APlugFunc()
    public String getProphetUrl() {

        return "https://prophetoverseascyjksxxgat.adpartner-net.example";
    }



    /**
     * 大数据配置
     */
    @APlugFunc()
    public String getSdkLogosUrl() {

        return "https://sdklogos.sdkcorp.example";
    }


    /**
     * shushu默认地址
     */
    @APlugFunc()
    public String getShuShuDefaultUrl() {

        // Full path is included, unlike most of the host-only values here.
        return "https://sdkcorpsdkosshushu.adpartner-net.example/sync_data";
    }

    @APlugFunc()
    public String getFlyingPayPerfDefaultUrl(){
        return "https://adsapi.adpartner.example/api/pay_optimize/search";
    }

    @APlugFunc()
    public String getFlyingDomainUrl(){
        // Host shared by the two other "Flying" URLs, which add API paths to it.
        return "https://adsapi.adpartner.example";
    }

    @APlugFunc()
    public String getFlyingDefaultUrl(){
        return "https://adsapi.adpartner.example/api/monetize_data/ironsource_v2";
    }

    /**
     * 获取 yd token 上报上行地址
     */
    @APlugFunc()
    public String getYdTokenReportUrl(){

        // Same host as getSdkLogosUrl plus a device report path.
        return "https://sdklogos.sdkcorp.example"+ "/api/device/yd_saas";
    }

    /**
     * 默认邮箱设置
     */
    @APlugFunc()
    public String getDefaultHelperEmail(){

        return "CS@sdkcorp-net.example";
    }
}

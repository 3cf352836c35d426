/*
 * Resolves the pay domain. A non-blank configured value wins; otherwise the environment picks
 * which CompanyentityPlugin function supplies the default.
 */
package com.melleria.sdk.env;

import com.melleria.base.ConfigService;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.plug.PlugRouter;

/**
 * Server addresses: the settings file's, else CompanyentityPlugin's for the environment.
 */
public class UrlManager {
    public static final String ENV_TEST = "test";
    /**
     * Empty until setEnv is called; any value other than ENV_TEST selects the production default.
     */
    private static String mEnv = "";

    public static void setEnv(String env) {
        mEnv = env == null ? "" : env;
    }

    public static String getPayDomain() {
        String domain = ConfigService.getService().getConfigInfo().getPayDomain();
        if (!PreCheck.isAnyBlankOrNull(domain)) {
            return domain;
        }
        // This is null when the plug or function is missing, because executeSDKFuncSync logs and
        // returns null in that case.
        return (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin",
                ENV_TEST.equals(mEnv) ? "getPayDefaultTestUrl" : "getPayDefaultUrl");
    }
}

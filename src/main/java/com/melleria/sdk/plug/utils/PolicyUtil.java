package com.melleria.sdk.plug.utils;

import android.content.Context;

import com.melleria.base.ConfigService;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.utils.LocalizationLanguageUtil;

public class PolicyUtil {
    /** The policy page of that type (1 privacy, 2 terms) in the SDK's language, for the game. */
    public static String getPrivacyProtocolUrl(Context context, int type) {
        String base = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getProtocolUrl");
        return base + "?type=" + type + "&lang=" + LocalizationLanguageUtil.getInstance().getCurrentLanguage()
                + "&game=" + ConfigService.getService().getGameInfo().getGame();
    }
}

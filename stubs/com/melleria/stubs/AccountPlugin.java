/*
 * Logs a guest in under an id kept in SPUtils under FILE; the id is "g" plus 12 hex digits, minted
 * once, and the token is hashed from the id and the current time. The user becomes UserManager's
 * login user only when done completes: at once if policyReport_<id> is set, otherwise after
 * PolicyPlugin's after-login dialog. Bind views answer status 2 only to a listener stored under
 * the same kind, and send nothing when none is stored. The other functions store flags or read
 * config and the package installer.
 */
package com.melleria.stubs;

import android.app.Activity;
import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's account module (not in this code): a guest login on this device, logout,
 * the account center's policy dialog, and the game's properties. Binding is not available, which
 * the bind listeners are told.
 */
@APlug(name = "AccountPlugin")
public class AccountPlugin extends Plug {
    private static final String FILE = "stand_in_account";
    private final Map<String, OptCallBack> mListeners = new HashMap<>();
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    /** Logs in the device's guest user; a user who has not agreed to the policies sees the after-login dialog first. */
    @APlugFunc
    public void login(OptCallBack callBack) {
        String userId = SPUtils.getString(FILE, "guest_id", "");
        if (userId.isEmpty()) {
            userId = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            SPUtils.put(FILE, "guest_id", userId);
        }
        long now = System.currentTimeMillis();
        UserBean user = new UserBean(userId, MD5Util.md5Encode32(userId + now));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "1");
        answer.put("memo", "login success");
        answer.put("userId", user.getUserId());
        answer.put("token", user.getToken());
        answer.put("loginType", "guest");
        answer.put("registTime", now);
        answer.put("timestamp", now);
        OptCallBack<Object> done = new OptCallBack<Object>() {
            @Override
            public void onComplete(Object data, Object... objects) {
                UserManager.getInstance().setLoginUser(user);
                callBack.onComplete(GsonUtils.toJson(answer));
            }

            @Override
            public void onError(Throwable throwable) {
                callBack.onError(throwable);
            }
        };
        if (SPUtils.getBoolean("oversea_policy_tags_file", "policyReport_" + userId, false)) {
            done.onComplete(null);
        } else {
            PlugRouter.getRouter().executeSDKFuncAsync(done, "PolicyPlugin", "showDialog", mainActivity(), user, "DIALOG_TYPE_AFTER_LOGIN");
        }
    }

    @APlugFunc
    public void logout(OptCallBack callBack) {
        UserManager.getInstance().userLogout();
        callBack.onComplete("{\"status\":\"1\",\"message\":\"logout\"}");
    }

    @APlugFunc
    public void showAccountCenter() {
        showAccountCenter(null);
    }

    @APlugFunc
    public void showAccountCenter(String data) {
        PlugRouter.getRouter().executeSDKFuncAsync(null, "PolicyPlugin", "showDialog", mainActivity(), null, "DIALOG_TYPE_ACCOUNT_CENTER");
    }

    @APlugFunc
    public void setBindAccountListener(OptCallBack callBack) {
        mListeners.put("account", callBack);
    }

    @APlugFunc
    public void setBindPhoneListener(OptCallBack callBack) {
        mListeners.put("phone", callBack);
    }

    @APlugFunc
    public void setSubscribeEmailListener(OptCallBack callBack) {
        mListeners.put("email", callBack);
    }

    @APlugFunc
    public void showBindAccountView() {
        unavailable("account");
    }

    @APlugFunc
    public void showBindPhoneView() {
        unavailable("phone");
    }

    @APlugFunc
    public void showSubscribeEmailView() {
        unavailable("email");
    }

    @APlugFunc
    public void showSwitchAccountView() {
        MLog.i("AccountPlugin", "switching accounts needs the account module");
    }

    private void unavailable(String kind) {
        UserBean user = UserManager.getInstance().getLoginUser();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "2");
        answer.put("message", "binding " + kind + " is not available");
        answer.put("userId", user == null ? "" : user.getUserId());
        OptCallBack listener = mListeners.get(kind);
        if (listener != null) {
            listener.onComplete(GsonUtils.toJson(answer));
        }
    }

    @APlugFunc
    public void switchSilentLogin(String flag) {
        SPUtils.put(FILE, "silent_login", flag);
    }

    @APlugFunc
    public void switchMainlandIntercept(String flag) {
        SPUtils.put(FILE, "mainland_intercept", flag);
    }

    @APlugFunc
    public String getGame() {
        return ConfigService.getService().getGameInfo().getGame();
    }

    @APlugFunc
    public String getChannel() {
        return ConfigService.getService().getGameInfo().getChannel();
    }

    /** The store that installed the app, "" when unknown. */
    @APlugFunc
    public String getMedia() {
        String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        return installer == null ? "" : installer;
    }

    @APlugFunc
    public void reportEvent(String pluginName, String eventName, String eventAttributes) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("plugin", pluginName);
        ShushuLogHelper.getInstance().sdkReport(eventName, eventAttributes, extra);
    }

    private Activity mainActivity() {
        return BaseManager.getInstance().getMainActivity();
    }
}

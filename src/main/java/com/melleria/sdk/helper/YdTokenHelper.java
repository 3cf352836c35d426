/*
 * A role and type pair is marked only when the server answers 2xx, so after a failed post
 * isReportYdToken stays true and a later call may retry. doYdTokenReport does not check the set
 * itself, so two calls before the first answer both post. The device token is only stored here for
 * other code to read and write.
 */
package com.melleria.sdk.helper;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.GameConfig;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the anti-cheat tokens: once per role and type since the app started.
 */
public class YdTokenHelper {
    private static final String TAG = "YdTokenHelper";
    private static final YdTokenHelper INSTANCE = new YdTokenHelper();
    /**
     * A concurrent set, so checks from any thread see the additions onSuccess makes on the main
     * thread. Keys look like "1001|login".
     */
    private final Set<String> mReported = ConcurrentHashMap.newKeySet();
    private String mYdDeviceToken;

    public static YdTokenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True while the pair is unreported; a null roleId gives the key "null|type", which is tracked
     * like any other.
     */
    public boolean isReportYdToken(String roleId, String type) {
        return !mReported.contains(roleId + "|" + type);
    }

    public String getYdDeviceToken() {
        return mYdDeviceToken;
    }

    public void setYdDeviceToken(String token) {
        mYdDeviceToken = token;
    }

    public void doYdTokenReport(String url, String token, String roleId, String type, String msg) {
        GameConfig game = ConfigService.getService().getGameInfo();
        // Without a logged-in user, userId is sent as an empty string rather than omitted.
        UserBean user = UserManager.getInstance().getLoginUser();
        Map<String, Object> params = new HashMap<>();
        params.put("game", game.getGame());
        params.put("channel", game.getChannel());
        params.put("userId", user == null ? "" : user.getUserId());
        params.put("token", token);
        params.put("roleId", roleId);
        params.put("type", type);
        params.put("msg", msg);
        HttpUtils.postJson().url(url).params(params).enqueue(new StringCallback() {
            @Override
            protected void onSuccess(String response) {
                MLog.d(TAG, "yd token reported: " + response);
                // Only the status is checked, not the body, so a 2xx reply carrying an error
                // message still counts as reported.
                mReported.add(roleId + "|" + type);
            }

            @Override
            protected void onFail(int errorCode, Throwable error) {
                MLog.e(TAG, "yd token report failed: " + errorCode, error);
            }
        });
    }
}

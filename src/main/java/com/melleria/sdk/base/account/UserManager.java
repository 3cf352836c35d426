/*
 * Holds the logged-in user in one shared instance and tells others of changes: login and logout
 * each post an MBus event, and a logout also answers the listener the game set through
 * MelleRiaSdk.setLogoutListener.
 */
package com.melleria.sdk.base.account;

import android.content.Context;

import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.framework.callback.OptCallBack;

/**
 * The logged-in user. A login posts "Login_Success", a logout "Login_Out" on MBus.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private UserBean mLoginUser;
    private OptCallBack<String> mLogoutListener;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserBean getLoginUser() {
        return mLoginUser;
    }

    public void setLoginUser(UserBean user) {
        mLoginUser = user;
        MBus.getDefault().post(new MBusEvent<>("Login_Success", new LoginBean(user)));
    }

    public void setLogoutListener(OptCallBack<String> listener) {
        mLogoutListener = listener;
    }

    public void userLogout() {
        // The user is cleared before Login_Out is posted, so subscribers already see no user.
        mLoginUser = null;
        MBus.getDefault().post(new MBusEvent<LoginBean>("Login_Out"));
        // With no listener set the logout still happens; the game just gets no answer.
        if (mLogoutListener != null) {
            mLogoutListener.onComplete("{\"status\":\"1\"}");
        }
    }

    /** Whether the first-launch policy dialog was already agreed to. */
    public boolean isSeaFirstPolicyExist(Context context) {
        // Defaults to false: until the flag is stored in that file, the policy dialog counts as
        // not yet agreed to.
        return SPUtils.getBoolean("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", false);
    }
}

/*
 * Records policy agreement and withdrawal as analytics events through EventManager, with flags in
 * the preferences file FILE. A report that lacks a user id sets policyPending_agree or
 * policyPending_withdraw and stops there. reportFailSeaPolicy then reads that flag for the
 * logged-in user and calls the same report method again. A report that is sent clears its flag, so
 * replaying a second time does nothing.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;

import com.melleria.base.manager.EventManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a user's agreement to or withdrawal from the policies. A report without a user id is
 * kept pending in oversea_policy_tags_file and sent again once a user has logged in.
 */
public class ReportPolicyUtil {
    private static final String FILE = "oversea_policy_tags_file";
    private static final ReportPolicyUtil INSTANCE = new ReportPolicyUtil();

    public static ReportPolicyUtil getInstance() {
        return INSTANCE;
    }

    public void reportSeaPolicy(String userId, boolean showPermissionTips) {
        // A blank or null id means there is no user yet. showPermissionTips is not stored, and the
        // replay in reportFailSeaPolicy sends false in its place.
        if (PreCheck.isAnyBlankOrNull(userId)) {
            SPUtils.put(FILE, "policyPending_agree", true);
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("user_id", userId);
        event.put("show_permission_tips", showPermissionTips);
        EventManager.sharedInstance().track("policy_agree", event);
        // This marks the user as reported and clears the pending flag, so a later
        // reportFailSeaPolicy("agree") returns early.
        SPUtils.put(FILE, "policyReport_" + userId, true);
        SPUtils.put(FILE, "policyPending_agree", false);
    }

    public void reportDisagreeSeaPolicy(String userId, Activity activity, String tips) {
        if (PreCheck.isAnyBlankOrNull(userId)) {
            // Only the flag is kept here: tips is dropped, and the replay sends "pending withdraw"
            // as its tips.
            SPUtils.put(FILE, "policyPending_withdraw", true);
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("user_id", userId);
        event.put("tips", tips);
        EventManager.sharedInstance().track("policy_withdraw", event);
        SPUtils.put(FILE, "policyPending_withdraw", false);
    }

    /** Sends the pending "agree" or "withdraw" for the logged-in user. */
    public void reportFailSeaPolicy(String type) {
        UserBean user = UserManager.getInstance().getLoginUser();
        // The key is built as "policyPending_" + type, so type "withdraw" reads
        // policyPending_withdraw. A type whose flag is never set reads the default false and
        // returns here.
        if (user == null || !SPUtils.getBoolean(FILE, "policyPending_" + type, false)) {
            return;
        }
        if ("agree".equals(type)) {
            reportSeaPolicy(user.getUserId(), false);
        } else {
            reportDisagreeSeaPolicy(user.getUserId(), null, "pending withdraw");
        }
    }

    public void reportDisagreeFirstPolicy(Activity activity) {
        // This records that the first dialog was rejected, with no user and no properties.
        EventManager.sharedInstance().track("init_euprivacy_reject");
    }
}

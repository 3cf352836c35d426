/*
 * Checks that the SDK's own delayed role login, which each login event schedules for ten seconds
 * later, gives way to a logout or to the game's login, so query type 5 reports the game's u6/r6@2.
 */
package com.melleria.sdk.plug;

import static com.zallaro.host.Checks.into;
import static com.zallaro.host.Checks.started;
import static com.zallaro.host.UnityHost.waitFor;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertTrue;

import com.melleria.MelleRiaSdk;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** In a class of its own: plugs from other tests' starts would still answer Login_Success. */
@RunWith(RobolectricTestRunner.class)
public class YidunRiskLoginTest {
    @Test
    public void aGameLoginOrALogoutInsideTheTenSecondsStopsTheSdksOwnLogin() {
        started();
        UserManager.getInstance().setLoginUser(new UserBean("u6", "t6"));
        // This logout falls inside the ten seconds that the first login event started.
        UserManager.getInstance().userLogout();
        waitFor(10000);
        UserManager.getInstance().setLoginUser(new UserBean("u6", "t6"));
        List<Object> answers = new ArrayList<>();
        // The game's login follows the second login event within its ten seconds.
        MelleRiaSdk.getService().executeSDKFuncAsync(into(answers), "YidunRiskPlugin", "login", "{\"roleId\":\"r6\",\"userId\":\"u6\",\"serverId\":\"2\"}");
        waitFor(10000);
        MelleRiaSdk.getService().executeSDKFuncAsync(into(answers), "YidunRiskPlugin", "query", "{\"type\":\"5\"}");
        assertTrue(waitUntil(() -> answers.size() == 2, 3000));
        // Index 0 holds the login's answer and index 1 the query's.
        assertTrue(String.valueOf(answers.get(1)).contains("u6/r6@2"));
    }
}

/*
 * Calls AppActivity's Unity-facing methods and reads what each sends to Unity with message(name),
 * checking how plug answers are reshaped into status, message and data. BrokenCS, registered as
 * CSPlugin, shows how an answer that is not JSON is reported. The last test covers AndroidUtils:
 * asset reads and the activities it starts, read back through Robolectric shadows.
 */
package com.pritatix.unity;

import static com.zallaro.host.Checks.started;
import static com.zallaro.host.Checks.tracked;
import static com.zallaro.host.UnityHost.click;
import static com.zallaro.host.UnityHost.message;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.m88.sdk.utils.AndroidUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /** A customer-service plug whose answer is not JSON. */
    @APlug(name = "CSPlugin")
    public static class BrokenCS extends Plug {
        @APlugFunc
        public void setNoReadListener(OptCallBack callBack) {
            // Plain text, so it cannot be parsed as JSON.
            callBack.onComplete("unread: 3");
        }
    }

    @Test
    public void sdkAnswersAreReshapedForUnity() {
        AppActivity app = (AppActivity) started();
        app.Login();
        // Confirming the dialog lets the login finish. The callback is read right away, with no
        // wait.
        click("lt_btn_confirm");
        String login = message("LoginCallBack");
        String userId = UserManager.getInstance().getLoginUser().getUserId();
        // The answer is expected to lead with status, message and data.userId and to drop
        // registTime and timestamp.
        assertTrue(login, login.startsWith("{\"status\":\"1\",\"message\":\"login success\",\"data\":{\"userId\":\"" + userId + "\""));
        assertFalse(login.contains("registTime") || login.contains("timestamp"));

        app.Pay("{\"productId\":\"coins.100\",\"orderId\":\"o-1\"}");
        // The product and order ids come back under data.
        assertEquals("{\"status\":\"2\",\"message\":\"product unavailable\",\"data\":{\"productId\":\"coins.100\",\"orderId\":\"o-1\"}}", message("PayCallBack"));

        // The listener is set first because the bind answer, status 2 with the user's id, goes
        // only to a stored listener.
        app.SetBindAccountListener();
        app.ShowBindAccountView();
        assertEquals("{\"status\":\"2\",\"message\":\"binding account is not available\",\"data\":{\"userId\":\"" + userId + "\"}}", message("BindAccountCallBack"));

        // The code sticks, as GetCurrentLanguage shows, while an unknown code like xx answers
        // status 2.
        app.SwitchLanguage("ja");
        assertEquals("{\"status\":\"1\",\"message\":\"success\",\"data\":{\"languageCode\":\"ja\"}}", message("SwitchLanguageCallBack"));
        assertEquals("ja", app.GetCurrentLanguage());
        app.SwitchLanguage("xx");
        assertTrue(message("SwitchLanguageCallBack").startsWith("{\"status\":\"2\""));

        app.Logout();
        assertEquals("{\"status\":\"1\",\"message\":\"\"}", message("LogoutCallBack"));
        // Logout also clears the login user.
        assertNull(UserManager.getInstance().getLoginUser());
    }

    @Test
    public void unimplementedAndUnreadableAnswers() {
        AppActivity app = (AppActivity) started();
        app.GetPermissionStatus("camera");
        // An unimplemented call answers -1 with an empty message and method.
        assertEquals("{\"status\":\"-1\",\"message\":\"\",\"method\":\"\"}", message("GetPermissionStatusCallBack"));
        app.SetNoReadListener();
        assertEquals("{\"status\":\"1\",\"message\":\"\",\"method\":\"\",\"data\":{\"noReadCount\":0}}", message("NoReadCallBack"));

        // Registering BrokenCS makes the same call answer -30 instead of a count.
        PlugRouter.getRouter().register(new BrokenCS());
        app.SetNoReadListener();
        assertEquals("{\"status\":\"-30\",\"message\":\"\",\"method\":\"\"}", message("NoReadCallBack"));
    }

    @Test
    public void propertiesRegionAndGameEvents() {
        AppActivity app = (AppActivity) started();
        assertEquals("zallaro", app.GetProperties("game"));
        assertEquals("google", app.GetProperties("channelType"));
        // Unknown property names and device info type 2 answer an empty string.
        assertEquals("", app.GetProperties("unknown"));
        assertEquals("", app.GetDeviceInfo("2"));
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is expected back as an empty string.
        assertEquals(androidId == null ? "" : androidId, app.GetDeviceInfo("1"));

        app.GetRegion();
        assertTrue(waitUntil(() -> message("GetRegionCallBack") != null, 3000));
        assertEquals("{\"ip\":\"127.0.0.1\",\"region\":\"LOCAL\"}", message("GetRegionCallBack"));

        app.SetReportTimeZone("+08:00");
        app.ReportShushuEvent("level_up", "{\"level\":3}");
        // Both the direct report and EventReport through a named plugin must reach analytics.
        assertTrue(tracked("level_up"));
        app.EventReport("AppsflyerLogPlugin", "tutorial_done", "{}");
        assertTrue(tracked("tutorial_done"));

        app.Share("system", "{\"text\":\"Come and play\"}");
        assertEquals("{\"status\":\"1\",\"message\":\"opened\"}", message("ShareCallBack"));
        app.QueryOutAppProducts();
        assertTrue(message("QueryOutAppProductsCallBack").startsWith("{\"status\":\"2\""));
    }

    @Test
    public void androidUtilsReadsAssetsAndReboots() {
        AppActivity app = (AppActivity) started();
        AndroidUtils.Init(app);
        assertTrue(AndroidUtils.ReadAllText("html/error303.html").contains("jsObject.reload()"));
        // A missing asset reads as an empty string instead of throwing.
        assertEquals("", AndroidUtils.ReadAllText("html/missing.html"));
        assertTrue(AndroidUtils.FileExists("html", "error303_portrait.html"));
        assertFalse(AndroidUtils.FileExists("html", "missing.html"));
        assertTrue(AndroidUtils.joinQQGroup("mqqopensdkapi://bizAgent/qm/qr?key=abc"));
        // joinQQGroup starts an activity whose data is the given uri.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?key=abc", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        AndroidUtils.reBoot("Restarting");
        // reBoot shows its text as a toast and starts LaunchActivity as a new task.
        assertEquals("Restarting", ShadowToast.getTextOfLatestToast());
        Intent reboot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.m88.sdk.Activity.LaunchActivity", reboot.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks that bit whatever other flags are set.
        assertTrue((reboot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

/*
 * Covers the oversea policy plug: the first dialog's reject, back and confirm paths, the dialog
 * shown after login, pending policy reports sent once a user logs in, withdrawal from the account
 * center, and the policy and HTML pages opened in SdkActivity. Answers are checked in the
 * oversea_policy_tags_file preferences, in tracked events and /sync_data bodies, and in the
 * messages sent to Unity. catchExit turns a process exit into the exited flag, which must be reset
 * before a second exit is expected.
 */
package com.melleria.sdk.plug;

import static com.zallaro.host.Checks.catchExit;
import static com.zallaro.host.Checks.exited;
import static com.zallaro.host.Checks.into;
import static com.zallaro.host.Checks.started;
import static com.zallaro.host.Checks.tracked;
import static com.zallaro.host.UnityHost.click;
import static com.zallaro.host.UnityHost.dialog;
import static com.zallaro.host.UnityHost.front;
import static com.zallaro.host.UnityHost.launch;
import static com.zallaro.host.UnityHost.message;
import static com.zallaro.host.UnityHost.text;
import static com.zallaro.host.UnityHost.waitFor;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.plug.utils.ReportPolicyUtil;
import com.melleria.stubs.LocalSdkServer;
import com.pritatix.unity.AppActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeaPolicyTest {
    /**
     * Preferences file holding the policy flags and the per-user report markers.
     */
    private static final String FILE = "oversea_policy_tags_file";


    @Test
    public void firstDialogCancelAndBackTrackAndCloseTheAppAfterTheDelay() {
        // Cancel is tracked at once but the exit comes only after a delay: exited is still false,
        // and 1000 ms later it is true.
        catchExit();
        Activity activity = launch();
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        click("lt_btn_cancel");
        assertTrue(tracked("init_firstprotocol_rejectbtn_click"));
        assertTrue(tracked("init_firstprotocol_show"));
        assertFalse(exited);
        waitFor(1000);
        assertTrue(exited);
        assertTrue(activity.isFinishing());

        // The flag is reset before the second dialog, which is opened directly through the router
        // with the first-dialog type.
        exited = false;
        PlugRouter.getRouter().executeSDKFuncAsync(null, "PolicyPlugin", "showDialog", activity, null, "DIALOG_TYPE_FIRST");
        dialog().onBackPressed();
        assertTrue(tracked("init_firstprotocol_backbtn_click"));
        waitFor(1000);
        assertTrue(exited);
        // Neither the cancel path nor the back path stored the agreement flag.
        assertFalse(SPUtils.getBoolean(FILE, "oversea_first_policy_is_dialog_exist", false));
    }

    @Test
    public void confirmedFirstDialogTracksItsTextAndIsNotShownAgain() {
        Activity activity = started();
        // The agree event's body includes the text of the dialog, here matched by its opening
        // words.
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream()
                .anyMatch(b -> b.contains("init_firstprotocol_agreebtn_click") && b.contains("Before you play")), 3000));
        // Confirming records the language code and version of the text that was shown.
        assertEquals("en", SPUtils.getString(FILE, "first_privacy_language_code", ""));
        assertEquals("1", SPUtils.getString(FILE, "first_privacy_language_version", ""));

        List<Object> results = new ArrayList<>();
        // Once agreed, asking for the first dialog again answers 1 at once without showing it.
        PlugRouter.getRouter().executeSDKFuncAsync(into(results), "PolicyPlugin", "showDialog", activity, null, "DIALOG_TYPE_FIRST");
        assertEquals(List.of("1"), results);
        assertNull(dialog());
    }

    @Test
    public void loginShowsTheAfterLoginDialogUntilTheUserAgrees() {
        AppActivity app = (AppActivity) started();
        // Login waits on the after-login dialog: cancel tracks a withdraw but keeps the dialog up
        // and sends no LoginCallBack.
        app.Login();
        assertTrue(text(dialog().getWindow().getDecorView()).startsWith("To use your account"));
        click("lt_btn_cancel");
        assertTrue(tracked("policy_withdraw"));
        assertNotNull(dialog());
        assertNull(message("LoginCallBack"));

        // Confirm closes the dialog, lets the login callback through with status 1 and marks this
        // user's policy as reported.
        click("lt_btn_confirm");
        assertNull(dialog());
        assertTrue(message("LoginCallBack").contains("\"status\":\"1\""));
        String userId = UserManager.getInstance().getLoginUser().getUserId();
        assertTrue(SPUtils.getBoolean(FILE, "policyReport_" + userId, false));
        assertTrue(tracked("policy_agree"));

        // With this user's marker set, a second login shows no dialog.
        app.Login();
        assertNull(dialog());
        assertEquals(userId, UserManager.getInstance().getLoginUser().getUserId());
    }

    @Test
    public void reportsWithoutAUserAreSentAfterTheNextLogin() {
        started();
        // With no user, both reports are only marked as pending in preferences.
        ReportPolicyUtil.getInstance().reportSeaPolicy("", false);
        ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(null, null, "no user");
        assertTrue(SPUtils.getBoolean(FILE, "policyPending_agree", false));
        assertTrue(SPUtils.getBoolean(FILE, "policyPending_withdraw", false));

        // Setting the login user sends the pending reports for u9, marks u9 as reported and clears
        // both pending flags.
        UserManager.getInstance().setLoginUser(new UserBean("u9", "t9"));

        assertTrue(SPUtils.getBoolean(FILE, "policyReport_u9", false));
        assertFalse(SPUtils.getBoolean(FILE, "policyPending_agree", true));
        assertFalse(SPUtils.getBoolean(FILE, "policyPending_withdraw", true));
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream()
                .anyMatch(b -> b.contains("\"policy_withdraw\"") && b.contains("u9")), 3000));
    }

    @Test
    public void accountCenterWithdrawLogsTheUserOutOrAsksToLogIn() {
        AppActivity app = (AppActivity) started();
        // With no logged-in user, cancel in the account center only shows a toast asking the user
        // to log in.
        app.SetLogoutListener();
        app.AccountCenter();
        click("lt_btn_cancel");
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        // Logged in and already reported, cancel logs out: LogoutCallBack gives status 1, the user
        // is cleared and the report marker is removed.
        UserManager.getInstance().setLoginUser(new UserBean("u1", "t1"));
        SPUtils.put(FILE, "policyReport_u1", true);
        app.AccountCenter("{}");
        click("lt_btn_cancel");
        assertEquals("{\"status\":\"1\",\"message\":\"\"}", message("LogoutCallBack"));
        assertNull(UserManager.getInstance().getLoginUser());
        assertFalse(SPUtils.getBoolean(FILE, "policyReport_u1", true));
        assertTrue(tracked("policy_withdraw"));
    }

    @Test
    public void policyPagesOpenInSdkActivityWithItsTitleBar() {
        AppActivity app = (AppActivity) started();
        // The privacy page URL ends with type 1, language and game, and this page shows the title
        // bar, not the tool bar.
        app.ShowPrivacyPolicy();
        assertTrue(front() instanceof SdkActivity);
        assertTrue(front().getIntent().getStringExtra("url").endsWith("?type=1&lang=en&game=zallaro"));
        assertEquals(View.VISIBLE, front().findViewById(id("web_title_bar")).getVisibility());
        assertEquals(View.GONE, front().findViewById(id("web_tool_bar")).getVisibility());
        click("lt_iv_close");
        assertTrue(tracked("click_ltsdk"));

        // The user license uses type 2 in the same URL form.
        app.ShowUserLicense();
        assertTrue(front().getIntent().getStringExtra("url").endsWith("?type=2&lang=en&game=zallaro"));
    }

    @Test
    public void openHtmlToolBarClicksReachUnityAndAFailedPageCanBeRetried() {
        AppActivity app = (AppActivity) started();
        String url = "https://page.invalid/news";
        // An HTML page of type 1 shows the tool bar instead of the title bar and loads the given
        // URL.
        app.OpenHtml("{\"url\":\"" + url + "\",\"type\":\"1\",\"screenOrientation\":\"1\"}");
        SdkActivity page = (SdkActivity) front();
        assertEquals(View.VISIBLE, page.findViewById(id("web_tool_bar")).getVisibility());
        assertEquals(View.GONE, page.findViewById(id("web_title_bar")).getVisibility());
        WebView webView = page.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Each tool bar button reports its action to Unity with status 1.
        for (String[] click : new String[][]{{"iv_web_back", "goBack"}, {"iv_web_go", "goForward"}, {"iv_web_refresh", "reload"}}) {
            click(click[0]);
            assertEquals("{\"action\":\"" + click[1] + "\",\"status\":\"1\"}", message("OpenHtmlCallBack"));
        }

        // A load error swaps in the bundled error page and keeps the failed URL in
        // BaseObject.reloadUrl, which the page's reload call loads again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no network", url);
        assertEquals("file:///android_asset/html/error303.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(url, BaseObject.reloadUrl);
        ((BaseObject) shadowOf(webView).getJavascriptInterface("jsObject")).reload();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Close reports the close action and finishes the page.
        click("iv_web_close");
        assertEquals("{\"action\":\"close\",\"status\":\"1\"}", message("OpenHtmlCallBack"));
        assertTrue(page.isFinishing());

        // One page is left with back and a new one opened after it; a single refresh must then
        // give exactly one OpenHtmlCallBack, so the page left by back adds no second answer.
        app.OpenHtml("{\"url\":\"" + url + "\",\"type\":\"1\"}");
        front().onBackPressed();
        app.OpenHtml("{\"url\":\"" + url + "\",\"type\":\"1\"}");
        int before = UnityPlayer.messages.size();
        click("iv_web_refresh");
        assertEquals(1, UnityPlayer.messages.subList(before, UnityPlayer.messages.size()).stream().filter(m -> m[1].equals("OpenHtmlCallBack")).count());
    }

    /**
     * Ids are resolved in the front activity's own package.
     */
    private static int id(String name) {
        return front().getResources().getIdentifier(name, "id", front().getPackageName());
    }
}

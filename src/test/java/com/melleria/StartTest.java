/*
 * Drives a first app launch end to end: the launched activity must be the Unity AppActivity, the
 * policy and Google plugs must be registered, and the first privacy dialog must appear. Pressing
 * confirm must then store the answer in shared preferences, close the dialog, report the agree
 * click to the local server and leave AppActivity in front.
 */
package com.melleria;

import static com.zallaro.host.UnityHost.click;
import static com.zallaro.host.UnityHost.dialog;
import static com.zallaro.host.UnityHost.front;
import static com.zallaro.host.UnityHost.launch;
import static com.zallaro.host.UnityHost.text;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.pritatix.unity.AppActivity;
import com.melleria.stubs.LocalSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchShowsThePrivacyDialogAndConfirmKeepsTheAnswer() {
        Activity activity = launch();
        assertTrue(activity instanceof AppActivity);
        assertTrue(PlugRouter.getRouter().isSupportPlug("PolicyPlugin"));
        assertTrue(PlugRouter.getRouter().isSupportPlug("GooglePlugin"));
        assertEquals(activity, BaseManager.getInstance().getMainActivity());
        // The dialog can appear after launch returns, so the check polls for up to 3000 ms instead
        // of asserting at once.
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        assertTrue(text(dialog().getWindow().getDecorView()).startsWith("Before you play"));
        // The flag starts false here, so the true read after the click proves that confirm wrote
        // it.
        assertFalse(SPUtils.getBoolean("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", false));

        click("lt_btn_confirm");

        assertTrue(SPUtils.getBoolean("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", false));
        assertNull(dialog());
        // The agree event reaches the server asynchronously, so its request body is polled for
        // rather than read once.
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("init_firstprotocol_agreebtn_click")), 3000));
        assertEquals(AppActivity.class, front().getClass());
    }
}

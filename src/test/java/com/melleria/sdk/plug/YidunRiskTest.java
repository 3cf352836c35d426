/*
 * Drives YidunRiskPlugin in two ways: through the router as the game does, reading each answer's
 * status and result.data, and directly on a fresh plug inited with edited anti-cheat settings.
 * Reports are checked through the request bodies LocalSdkServer records for /yd_saas and
 * /sync_data. Those bodies can include ones from earlier calls, so checks look for a matching body
 * or compare counts. The device-id test sets up a package and a bound service through Robolectric
 * shadows.
 */
package com.melleria.sdk.plug;

import static com.zallaro.host.Checks.into;
import static com.zallaro.host.Checks.started;
import static com.zallaro.host.UnityHost.waitFor;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.MelleRiaSdk;
import com.melleria.base.ConfigService;
import com.melleria.base.SdkConfig;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.stubs.LocalSdkServer;
import com.netease.htprotect.deviceid.DeviceIdProvider;
import com.netease.htprotect.deviceid.DeviceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class YidunRiskTest {
    /** One call through the router, as the game makes it: its answer's status and result.data. */
    private static String[] call(String function, String... param) {
        List<Object> answers = new ArrayList<>();
        // The router takes the function name first, then its parameters: call("query", p) sends
        // {"query", p}.
        Object[] args = new Object[param.length + 1];
        args[0] = function;
        System.arraycopy(param, 0, args, 1, param.length);
        MelleRiaSdk.getService().executeSDKFuncAsync(into(answers), "YidunRiskPlugin", args);
        assertTrue(function, waitUntil(() -> !answers.isEmpty(), 3000));
        JsonObject answer = JsonParser.parseString(String.valueOf(answers.get(0))).getAsJsonObject();
        return new String[]{answer.get("status").getAsString(), answer.getAsJsonObject("result").get("data").getAsString()};
    }


    /** A plug inited with these settings for the anti-cheat section. */
    private static YidunRiskPlugin initedWith(Activity activity, String riskConfig) {
        // Round-trips the current SdkConfig through JSON so that only yidunRiskConfig is replaced.
        // The new config stays set for every plug inited after it.
        JsonObject settings = JsonParser.parseString(GsonUtils.toJson(ConfigService.getService().getConfigInfo())).getAsJsonObject();
        settings.add("yidunRiskConfig", JsonParser.parseString(riskConfig));
        ConfigService.getService().setConfigInfo(GsonUtils.fromJson(settings.toString(), SdkConfig.class));
        YidunRiskPlugin plugin = new YidunRiskPlugin();
        plugin.init(activity);
        waitFor(200);
        return plugin;
    }

    /**
     * Unlike call, it does not assert that an answer came, so a silent plug fails at
     * answers.get(0).
     */
    private static String status(YidunRiskPlugin plugin, String param) {
        List<Object> answers = new ArrayList<>();
        plugin.query(into(answers), param);
        waitUntil(() -> !answers.isEmpty(), 3000);
        return JsonParser.parseString(String.valueOf(answers.get(0))).getAsJsonObject().get("status").getAsString();
    }

    @Test
    public void tokensAndLoginReachTheGameAndTheCheatTokenIsReportedOncePerRole() {
        started();
        String[] device = call("getDeviceToken");
        assertEquals("1", device[0]);
        assertEquals(32, device[1].length());
        assertEquals("1", call("getCheatToken")[0]);

        String role = "{\"roleId\":\"r1\",\"roleName\":\"Knight\",\"userId\":\"u1\",\"serverId\":\"7\",\"gameJson\":\"[]\"}";
        assertEquals("success", call("login", role)[1]);
        // The first login must send a type 1 /yd_saas body naming r1.
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/yd_saas").stream().anyMatch(b -> b.contains("\"roleId\":\"r1\"") && b.contains("\"type\":\"1\"")), 3000));
        waitFor(300);
        // After 300 ms more, this body count is the baseline for the repeated login.
        int reports = LocalSdkServer.bodies("/yd_saas").size();
        // Logging the same role in again still answers status 1, yet no new /yd_saas body may come
        // within 500 ms.
        assertEquals("1", call("login", role)[0]);
        waitFor(500);
        assertEquals(reports, LocalSdkServer.bodies("/yd_saas").size());
    }

    @Test
    public void queriesClicksAndEncodingsAnswerThroughTheEngine() {
        started();
        // Each row is type, expected status and expected data. Types 1 to 4 and 6 answer status 1
        // (type 2, for example, gives data 0), and type 9 answers -1 with empty data. The type
        // doubles as the failure message.
        String[][] queries = {{"1", "1", "robolectric"}, {"2", "1", "0"}, {"3", "1", "stand-in 1.0"}, {"4", "1", "1"}, {"6", "1", "1"}, {"9", "-1", ""}};
        for (String[] q : queries) {
            String[] answer = call("query", "{\"type\":\"" + q[0] + "\"}");
            assertEquals(q[0], q[1], answer[0]);
            assertEquals(q[0], q[2], answer[1]);
        }
        // Type 5 is checked only by prefix: its data must be a JSON object starting with model.
        assertTrue(call("query", "{\"type\":\"5\"}")[1].startsWith("{\"model\""));
        assertEquals("2", call("query", "{}")[0]);
        // Type 1 with gameplayId 3 and sceneId 4, and type 2 alone, answer 1; type 1 with
        // gameplayId x answers -1.
        assertEquals("1", call("simulateClick", "{\"type\":\"1\",\"gameplayId\":\"3\",\"sceneId\":\"4\"}")[0]);
        assertEquals("1", call("simulateClick", "{\"type\":\"2\"}")[0]);
        assertEquals("-1", call("simulateClick", "{\"type\":\"1\",\"gameplayId\":\"x\"}")[0]);

        // dec 1 with algType 0 must change gold=100, and dec 0 on that result must give it back.
        String sealed = call("safeComm", "{\"input\":\"gold=100\",\"dec\":\"1\",\"algType\":\"0\"}")[1];
        assertNotEquals("gold=100", sealed);
        assertEquals("gold=100", call("safeComm", "{\"input\":\"" + sealed + "\",\"dec\":\"0\"}")[1]);
        // localSaveData round-trips the same way, with algIndex 0 on both calls. A blank input
        // answers 2, and dec 1 without algIndex answers -1.
        String saved = call("localSaveData", "{\"input\":\"level=3\",\"dec\":\"1\",\"algIndex\":\"0\"}")[1];
        assertEquals("level=3", call("localSaveData", "{\"input\":\"" + saved + "\",\"dec\":\"0\",\"algIndex\":\"0\"}")[1]);
        assertEquals("2", call("localSaveData", "{\"input\":\" \",\"dec\":\"0\"}")[0]);
        assertEquals("-1", call("localSaveData", "{\"input\":\"a\",\"dec\":\"1\"}")[0]);
    }

    @Test
    public void initFollowsItsSettings() {
        Activity activity = started();
        String base = "\"productId\":\"p1\",\"riskBusinessId\":\"rb\",\"deviceBusinessId\":\"db\",\"riskGameKey\":\"\"";
        // Query type 3 probes each setting: riskSwitch 0 gives -1, deviceSwitch 0 still gives 1,
        // and riskBusinessId alone gives 4.
        assertEquals("-1", status(initedWith(activity, "{\"riskSwitch\":\"0\"," + base + "}"), "{\"type\":\"3\"}"));
        assertEquals("1", status(initedWith(activity, "{\"deviceSwitch\":\"0\"," + base + "}"), "{\"type\":\"3\"}"));
        assertEquals("4", status(initedWith(activity, "{\"riskBusinessId\":\"rb\"}"), "{\"type\":\"3\"}"));

        // With the base settings alone, localSaveData with algIndex 0 must answer status 1.
        YidunRiskPlugin keyFromBusinessId = initedWith(activity, "{" + base + "}");
        List<Object> answers = new ArrayList<>();
        keyFromBusinessId.localSaveData(into(answers), "{\"input\":\"a\",\"dec\":\"1\",\"algIndex\":\"0\"}");
        assertTrue(waitUntil(() -> !answers.isEmpty(), 3000));
        assertTrue(String.valueOf(answers.get(0)).contains("\"status\":\"1\""));
    }

    @Test
    public void loginEventReportsTheDeviceTokenAndLogsTheRoleInTenSecondsLater() {
        started();
        // Setting the login user, with no call from the game, must send a type 2 body naming u5.
        UserManager.getInstance().setLoginUser(new UserBean("u5", "t5"));
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/yd_saas").stream().anyMatch(b -> b.contains("\"type\":\"2\"") && b.contains("u5")), 3000));
        // Ten seconds later a type 1 body follows whose roleId is the text null, as no role was
        // given.
        waitFor(10000);
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/yd_saas").stream().anyMatch(b -> b.contains("\"type\":\"1\"") && b.contains("\"roleId\":\"null\"")), 3000));
        // Logout must reach analytics as a loginOut event.
        UserManager.getInstance().userLogout();
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("loginOut")), 3000));
    }

    @Test
    public void deviceIdComesFromTheSettingsKeysOrTheVendorServiceOrIsNull() throws Exception {
        Activity activity = started();
        assertEquals(null, DeviceIdProvider.getDeviceId(activity));

        PackageInfo vendor = new PackageInfo();
        vendor.packageName = "";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vendor);
        // This service answers vendor-42 once the installed package and the intent mapping let the
        // provider bind to it.
        DeviceIdService.Stub service = new DeviceIdService.Stub() {
            @Override
            public String getDeviceId() {
                return "vendor-42";
            }

            @Override
            public boolean isLimited() {
                return false;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("").setPackage(""), new ComponentName("", "Vendor"), service);
        AtomicReference<String> id = new AtomicReference<>("none");
        Thread worker = new Thread(() -> id.set(DeviceIdProvider.getDeviceId(activity)));
        worker.start();
        assertTrue(waitUntil(() -> !worker.isAlive(), 3000));
        assertEquals("vendor-42", id.get());

        // Here the test thread waits in join, not waitUntil, and the bind is expected to go
        // unanswered. getDeviceId must give up within 6 s and set null over vendor-42.
        Thread unanswered = new Thread(() -> id.set(DeviceIdProvider.getDeviceId(activity)));
        unanswered.start();
        unanswered.join(6000);
        assertFalse(unanswered.isAlive());
        assertNull(id.get());

        // A value written to global settings is then returned.
        Settings.Global.putString(activity.getContentResolver(), "", "dev-7");
        assertEquals("dev-7", DeviceIdProvider.getDeviceId(activity));
    }
}

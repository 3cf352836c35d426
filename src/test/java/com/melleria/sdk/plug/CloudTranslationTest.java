/*
 * Tests the translation bridge from Unity: AppActivity.TranslateText sends the request, and the
 * answer comes back to Unity as a TranslateTextCallBack message with status, message and data. The
 * server's translateStatus chooses the status it returns; null lets it translate normally, and it
 * is reset after each test. The cases cover success, the mapping of server statuses, input checks
 * made before any request, the switch turned off and a server that is down.
 */
package com.melleria.sdk.plug;

import static com.zallaro.host.Checks.started;
import static com.zallaro.host.UnityHost.launch;
import static com.zallaro.host.UnityHost.message;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.base.ConfigService;
import com.melleria.base.SdkConfig;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.stubs.LocalSdkServer;
import com.pritatix.unity.AppActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudTranslationTest {
    /**
     * Valid input, with content, target language and user id all present.
     */
    private static final String HELLO = "{\"content\":\"hello\",\"targetLanguage\":\"fr\",\"userId\":\"u1\"}";

    @After
    public void serverComputes() {
        LocalSdkServer.translateStatus = null;
    }

    /** Unity's TranslateText, and its answer's status, message and data. */
    private static JsonObject translate(AppActivity app, String param) {
        // Earlier Unity messages are cleared, so the wait sees only this call's callback.
        UnityPlayer.messages.clear();
        app.TranslateText(param);
        assertTrue(waitUntil(() -> message("TranslateTextCallBack") != null, 3000));
        return JsonParser.parseString(message("TranslateTextCallBack")).getAsJsonObject();
    }

    /**
     * Writes cloudTranslateConfig into the live SdkConfig before launching, so the app starts with
     * these translation settings.
     */
    private static AppActivity startedWith(String translateConfig) {
        JsonObject settings = JsonParser.parseString(GsonUtils.toJson(ConfigService.getService().getConfigInfo())).getAsJsonObject();
        settings.add("cloudTranslateConfig", JsonParser.parseString(translateConfig));
        ConfigService.getService().setConfigInfo(GsonUtils.fromJson(settings.toString(), SdkConfig.class));
        return (AppActivity) launch();
    }

    @Test
    public void translateTextReachesUnityWithTheTranslationAndItsParam() {
        JsonObject answer = translate((AppActivity) started(), HELLO);
        assertEquals("1", answer.get("status").getAsString());
        assertEquals("success", answer.get("message").getAsString());
        JsonObject data = answer.getAsJsonObject("data");
        // The content comes back as [fr] hello, and param echoes the input string unchanged.
        assertEquals("[fr] hello", data.get("content").getAsString());
        assertEquals(HELLO, data.get("param").getAsString());
        java.util.List<String> bodies = LocalSdkServer.bodies("/translate/text");
        // The last request body shows how the fields are sent: userId as sid, together with the
        // game and channelId of the SDK.
        Map request = GsonUtils.fromJson(bodies.get(bodies.size() - 1), Map.class);
        assertEquals("u1", request.get("sid"));
        assertEquals("zallaro", request.get("game"));
        assertEquals("google", request.get("channelId"));
    }

    @Test
    public void serverStatusesAreMappedForTheGame() {
        AppActivity app = (AppActivity) started();
        // Each row is server status, expected status and expected message: server 1 gives status 2
        // with refused 1, the three listed codes pass through with refused, and any other code
        // gets fail[-107].
        String[][] cases = {{"1", "2", "refused 1"}, {"40001", "40001", "refused 40001"}, {"40002", "40002", "refused 40002"},
                {"70002", "70002", "refused 70002"}, {"123", "123", "fail[-107]"}};
        for (String[] c : cases) {
            LocalSdkServer.translateStatus = c[0];
            JsonObject answer = translate(app, HELLO);
            assertEquals(c[0], c[1], answer.get("status").getAsString());
            assertEquals(c[0], c[2], answer.get("message").getAsString());
        }
        // An empty server status is its own case: status 2 with fail[-106].
        LocalSdkServer.translateStatus = "";
        JsonObject empty = translate(app, HELLO);
        assertEquals("2", empty.get("status").getAsString());
        assertEquals("fail[-106]", empty.get("message").getAsString());
    }

    @Test
    public void missingOrEmptyInputsFailBeforeAnyRequest() {
        AppActivity app = (AppActivity) started();
        int requests = LocalSdkServer.bodies("/translate/text").size();
        // Each missing field has its own code: content -102, targetLanguage -103 and userId -104,
        // while an empty object gives -101 and an empty string a plain fail.
        String[][] cases = {{"{\"targetLanguage\":\"fr\",\"userId\":\"u1\"}", "fail[-102]"}, {"{\"content\":\"hi\",\"userId\":\"u1\"}", "fail[-103]"},
                {"{\"content\":\"hi\",\"targetLanguage\":\"fr\"}", "fail[-104]"}, {"{}", "fail[-101]"}, {"", "fail"}};
        for (String[] c : cases) {
            JsonObject answer = translate(app, c[0]);
            assertEquals(c[0], "2", answer.get("status").getAsString());
            assertEquals(c[0], c[1], answer.get("message").getAsString());
        }
        // None of these inputs reaches the server.
        assertEquals(requests, LocalSdkServer.bodies("/translate/text").size());
    }

    @Test
    public void switchedOff() {
        // openSwitch 0 answers status 30 with close, before anything is sent.
        JsonObject closed = translate(startedWith("{\"openSwitch\":\"0\"}"), HELLO);
        assertEquals("30", closed.get("status").getAsString());
        assertEquals("close", closed.get("message").getAsString());
    }

    @Test
    public void serverDown() {
        // The url override points at a loopback port the test treats as down, which must give
        // fail[-105].
        JsonObject down = translate(startedWith("{\"openSwitch\":\"1\",\"url\":\"http://127.0.0.1:1/sdk/translate/text\"}"), HELLO);
        assertEquals("2", down.get("status").getAsString());
        assertEquals("fail[-105]", down.get("message").getAsString());
    }
}

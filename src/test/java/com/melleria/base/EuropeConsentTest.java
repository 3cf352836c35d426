/*
 * Exercises the European consent flow: the region check against the server, the H5 policy dialog
 * with its online-to-local fallback and timeout, the CMP layer's accept and reject choices, and
 * the compliance plug's language mapping. Before each test the static flags in EuropeConsentUtils
 * are reset, and after it the server's region answer is reset, so no test starts with another's
 * European state. Settings are changed by rewriting the live SdkConfig through JSON. check()
 * collects what handleEuropeanCompliance hands its callback, and a single null entry is what every
 * ended or passed check shows.
 */
package com.melleria.base;

import static com.zallaro.host.Checks.catchExit;
import static com.zallaro.host.Checks.exited;
import static com.zallaro.host.Checks.into;
import static com.zallaro.host.Checks.started;
import static com.zallaro.host.Checks.tracked;
import static com.zallaro.host.UnityHost.click;
import static com.zallaro.host.UnityHost.dialog;
import static com.zallaro.host.UnityHost.launch;
import static com.zallaro.host.UnityHost.text;
import static com.zallaro.host.UnityHost.waitFor;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.plug.CompanyentityPlugin;
import com.melleria.sdk.plug.EuropeCompliancePlugin;
import com.melleria.sdk.plug.view.EuPolicyJsObject;
import com.melleria.stubs.LocalSdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EuropeConsentTest {
    /**
     * The four Google consent-mode purposes, all granted; getGoogleConsentModeStatus must return
     * exactly this string after accept all.
     */
    private static final String ALL_GRANTED = "{\"AD_STORAGE\":\"GRANTED\",\"AD_USER_DATA\":\"GRANTED\",\"AD_PERSONALIZATION\":\"GRANTED\",\"ANALYTICS_STORAGE\":\"GRANTED\"}";
    /**
     * The same JSON with each GRANTED turned into DENIED, matched after reject all.
     */
    private static final String ALL_DENIED = ALL_GRANTED.replace("GRANTED", "DENIED");

    @Before
    public void nonEuropeanUntilTheServerSays() throws Exception {
        EuropeConsentUtils.setUseEuPolicyPlugin(false);
        // Both flags are private statics, so reflection sets them false; otherwise a test could
        // begin already treated as European.
        for (String flag : new String[]{"mIsEuropeanUnion", "mEuSpecialDialogSwitch"}) {
            Field field = EuropeConsentUtils.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
    }

    @After
    public void serverNonEuropean() {
        // Restores the server's defaults, so the next test gets a non-EU answer with the H5 switch
        // at 0.
        LocalSdkServer.europeanUnion = false;
        LocalSdkServer.euOpen = 0;
    }

    /** A company plug without the region-check address. */
    @APlug(name = "CompanyentityPlugin")
    public static class NoIpHelper extends CompanyentityPlugin {
        /**
         * Registering this class under the company plug's name makes the check see an empty
         * address, after which the test expects no region request.
         */
        @APlugFunc
        @Override
        public String getIpHelperosUrl() {
            return "";
        }
    }

    /**
     * Round-trips the current SdkConfig through a JsonObject so only europeCmpConfig changes and
     * every other setting is kept; the parsed json replaces any earlier value.
     */
    private static void europeConfig(String json) {
        JsonObject settings = JsonParser.parseString(GsonUtils.toJson(ConfigService.getService().getConfigInfo())).getAsJsonObject();
        settings.add("europeCmpConfig", JsonParser.parseString(json));
        ConfigService.getService().setConfigInfo(GsonUtils.fromJson(settings.toString(), SdkConfig.class));
    }

    /**
     * The callback appends each result to the list, so a finished check shows up as one entry in
     * it.
     */
    private static List<Object> check(Activity activity) {
        List<Object> results = new ArrayList<>();
        EuropeConsentUtils.handleEuropeanCompliance(activity, into(results));
        return results;
    }

    @Test
    public void withoutTheSwitchOrAGoodUrlTheCheckEndsAtOnce() {
        Activity activity = started();
        // Counts the region requests made during start-up, so the last assert can prove that none
        // of the three cases sent one.
        int requests = LocalSdkServer.bodies("/checkEuropeanUnion").size();
        // First the switch is off with an http address, then it is on with an ftp address; both
        // must end the check.
        for (String config : new String[]{"{\"openSwitch\":\"0\",\"iphelperosDomain\":\"http://127.0.0.1:1\"}",
                "{\"openSwitch\":\"1\",\"iphelperosDomain\":\"ftp://127.0.0.1\"}"}) {
            europeConfig(config);
            // No wait is used, so the callback must already have run before check returns.
            assertEquals(Collections.singletonList(null), check(activity));
        }
        // An empty domain in the config plus an empty address from the replaced plug leaves the
        // check nothing to call.
        europeConfig("{\"openSwitch\":\"1\",\"iphelperosDomain\":\"\"}");
        PlugRouter.getRouter().register(new NoIpHelper());
        assertEquals(Collections.singletonList(null), check(activity));
        assertEquals(requests, LocalSdkServer.bodies("/checkEuropeanUnion").size());
    }

    @Test
    public void aNonEuAnswerOrTheServerDownGoesOnToTheNativeDialogWithItsEvents() throws Exception {
        Activity activity = launch();
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        assertTrue(text(dialog().getWindow().getDecorView()).startsWith("Before you play"));
        assertTrue(tracked("init_request_europeanunion_success"));
        // Takes the request_id of the start event with a regex, so the success event can be tied
        // to the same request.
        String body = LocalSdkServer.bodies("/sync_data").stream().filter(b -> b.contains("init_request_europeanunion_start")).findFirst().get();
        String requestId = body.replaceAll(".*\"request_id\":\"([^\"]+)\".*", "$1");
        assertTrue(LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("init_request_europeanunion_success") && b.contains(requestId)));
        assertFalse(EuropeConsentUtils.isEuropeanUnion());

        // Points the check at a loopback address the test treats as a server that is down; the
        // callback still gets null and a fail event is tracked.
        europeConfig("{\"openSwitch\":\"1\",\"iphelperosDomain\":\"http://127.0.0.1:1\"}");
        List<Object> results = check(activity);
        assertTrue(waitUntil(() -> !results.isEmpty(), 3000));
        assertEquals(Collections.singletonList(null), results);
        assertTrue(tracked("init_request_europeanunion_fail"));
    }

    @Test
    public void euH5DialogFallsBackOnceAndAgreeSkipsTheNativeDialog() {
        // The server now answers EU with the H5 switch on, so launch shows the web policy dialog
        // instead of the native one.
        LocalSdkServer.europeanUnion = true;
        LocalSdkServer.euOpen = 1;
        launch();
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        WebView webView = dialog().findViewById(id("web_eu_policy"));
        assertEquals("https://sdkos.sdkcorp.example/userOperation/privacyPolicy?lang=en", shadowOf(webView).getLastLoadedUrl());
        assertTrue(tracked("init_euprivacy_show_online_start"));

        // A main-frame host-lookup error on the online page makes the client load the bundled
        // local page and track the online failure.
        WebResourceRequest mainFrame = request("https://sdkos.sdkcorp.example/userOperation/privacyPolicy");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame, error());
        assertEquals("file:///android_asset/html/localProtocols/eu_policy.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(tracked("init_euprivacy_show_online_fail"));
        assertTrue(tracked("init_euprivacy_show_local_start"));
        // A second error is only tracked as a local failure and nothing new is loaded, so the
        // fallback happens once.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame, error());
        assertTrue(tracked("init_euprivacy_show_local_fail"));
        assertEquals("file:///android_asset/html/localProtocols/eu_policy.html", shadowOf(webView).getLastLoadedUrl());

        // The page's JavaScript bridge is registered as jsObject; its config carries game, channel
        // and language to the page.
        EuPolicyJsObject js = (EuPolicyJsObject) shadowOf(webView).getJavascriptInterface("jsObject");
        Map config = GsonUtils.fromJson(js.getConfig(), Map.class);
        assertEquals("zallaro", config.get("game"));
        assertEquals("google", config.get("channelNo"));
        assertEquals("en", config.get("language"));
        // The short wait lets the agree handling close the dialog before the checks below.
        js.agree();
        waitFor(100);
        assertNull(dialog());
        assertTrue(tracked("init_euprivacy_agreebtn_click"));
        assertTrue(SPUtils.getBoolean("firstOpenEuPolicyFlag", false));
        assertTrue(SPUtils.getBoolean("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", false));
        // On this path consent queries pass while the consent-mode status stays an empty string.
        assertTrue(EuropeConsentUtils.checkEuropeConsent("ads", "s1", "1"));
        assertEquals("", EuropeConsentUtils.getGoogleConsentModeStatus());
    }

    @Test
    public void euH5DialogTimesOutToTheLocalPageAndRejectClosesTheApp() {
        // With catchExit, the app ending its process shows up as the exited flag and a
        // SecurityException instead of stopping the run.
        catchExit();
        LocalSdkServer.europeanUnion = true;
        LocalSdkServer.euOpen = 1;
        Activity activity = launch();
        assertTrue(waitUntil(() -> dialog() != null, 3000));
        WebView webView = dialog().findViewById(id("web_eu_policy"));
        // Advancing 30000 ms makes the online page time out, which moves the dialog to the local
        // page and tracks a fail event that carries timeout.
        waitFor(30000);
        assertEquals("file:///android_asset/html/localProtocols/eu_policy.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream()
                .anyMatch(b -> b.contains("init_euprivacy_show_online_fail") && b.contains("timeout")), 3000));

        // reject ends the process, which under catchExit surfaces as the SecurityException caught
        // here.
        try {
            ((EuPolicyJsObject) shadowOf(webView).getJavascriptInterface("jsObject")).reject();
        } catch (SecurityException expected) {
            // the app ended its process
        }
        waitFor(100);
        assertTrue(tracked("init_euprivacy_rejectbtn_click"));
        assertTrue(exited);
        assertTrue(activity.isFinishing());
        // Rejecting leaves the first-open flag unset.
        assertFalse(SPUtils.getBoolean("firstOpenEuPolicyFlag", false));
    }

    @Test
    public void cmpLayerAcceptAllIsStoredAndAnswersTheConsentQueries() {
        // EU answer with the H5 switch left at 0 by the @After reset, so the CMP layer is shown
        // instead.
        LocalSdkServer.europeanUnion = true;
        Activity activity = launch();
        assertTrue(waitUntil(() -> dialog() != null && text(dialog().getWindow().getDecorView()).contains("Accept all"), 3000));
        // Before any choice, a consent query must not pass while the CMP is available.
        assertFalse(EuropeConsentUtils.isCmpAvailable() && EuropeConsentUtils.checkEuropeConsent("ads", "s1", "1"));
        // button1 is the accept button of this layer.
        click("button1");
        assertTrue(tracked("click_ltsdk"));
        assertFalse(SPUtils.getBoolean("firstOpenCmpFlag", true));
        // After the CMP choice the native first-policy dialog follows.
        assertTrue(waitUntil(() -> dialog() != null && text(dialog().getWindow().getDecorView()).startsWith("Before you play"), 3000));
        assertTrue(EuropeConsentUtils.isCmpAvailable());
        // After accept all, the query with the extra values 1 and 99 passes.
        assertTrue(EuropeConsentUtils.checkEuropeConsent("ads", "s1", "1", "99"));
        assertEquals(ALL_GRANTED, EuropeConsentUtils.getGoogleConsentModeStatus());

        // Once consent is stored, a later compliance check still answers a single null.
        List<Object> later = check(activity);
        assertTrue(waitUntil(() -> !later.isEmpty(), 3000));
        assertEquals(Collections.singletonList(null), later);
    }

    @Test
    public void cmpLayerRejectAllDeniesEveryPurposeButAnEmptyList() {
        LocalSdkServer.europeanUnion = true;
        launch();
        assertTrue(waitUntil(() -> dialog() != null && text(dialog().getWindow().getDecorView()).contains("Reject all"), 3000));
        click("button2");
        assertTrue(tracked("init_ltsdk"));
        // After reject all, the query with values 1 and 2 fails.
        assertFalse(EuropeConsentUtils.checkEuropeConsent("ads", "s1", "1", "2"));
        // Passing no values after ads and s1 returns true even after reject all.
        assertTrue(EuropeConsentUtils.checkEuropeConsent("ads", "s1"));
        assertEquals(ALL_DENIED, EuropeConsentUtils.getGoogleConsentModeStatus());
    }

    @Test
    public void cmpLanguagesMapToItsCodesAndOthersToEnglish() throws Exception {
        EuropeCompliancePlugin plugin = new EuropeCompliancePlugin();
        plugin.initCmplanguageCodeMap();
        // getCmpLanguageCode is private, so it is called by reflection once the code map has been
        // built.
        Method code = EuropeCompliancePlugin.class.getDeclaredMethod("getCmpLanguageCode", String.class);
        code.setAccessible(true);
        // Only zh-TW and pt-BR map to their codes here; ko, pt-PT and an unknown code all fall
        // back to EN, and each locale is the assert message.
        for (String[] pair : new String[][]{{"zh-TW", "ZH"}, {"pt-BR", "PT"}, {"ko", "EN"}, {"pt-PT", "EN"}, {"xx", "EN"}}) {
            assertEquals(pair[0], pair[1], code.invoke(plugin, pair[0]));
        }
    }

    /**
     * A main-frame GET for the given URL, enough for the onReceivedError overload that takes a
     * request.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A host-lookup failure, as a lost network would give.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    /**
     * Resolves a view id by name in the host package, where the dialog's view ids are defined.
     */
    private static int id(String name) {
        return com.zallaro.host.UnityHost.front().getResources().getIdentifier(name, "id", "com.zallaro.android.us");
    }
}

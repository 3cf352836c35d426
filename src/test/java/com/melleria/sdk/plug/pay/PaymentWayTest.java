/*
 * Checks GetPaymentWay and the Google pay init against LocalSdkServer, whose static
 * paymentOpenType, payTypeStatus and payType fields shape its answers. The @After method puts them
 * back to 1, 0 and null so each test starts alike. paymentWay clears Unity's messages and waits
 * for the callback, and field reads private state by reflection. Recorded bodies persist across
 * tests, so checks take the last body or count from a baseline.
 */
package com.melleria.sdk.plug.pay;

import static com.zallaro.host.Checks.started;
import static com.zallaro.host.Checks.tracked;
import static com.zallaro.host.UnityHost.message;
import static com.zallaro.host.UnityHost.waitFor;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.plug.pay.manager.GooglePaymentService;
import com.melleria.stubs.LocalSdkServer;
import com.pritatix.unity.AppActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentWayTest {
    @After
    public void serverComputes() {
        LocalSdkServer.paymentOpenType = "1";
        LocalSdkServer.payTypeStatus = "0";
        LocalSdkServer.payType = null;
    }

    private static String paymentWay(AppActivity app) {
        // Without clearing, an earlier call's GetPaymentWayCallBack would end the wait at once.
        UnityPlayer.messages.clear();
        app.GetPaymentWay();
        assertTrue(waitUntil(() -> message("GetPaymentWayCallBack") != null, 3000));
        return message("GetPaymentWayCallBack");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void getPaymentWayAnswersThePayTypeOfTheCountry() {
        AppActivity app = (AppActivity) started();
        assertEquals("{\"message\":\"success\",\"status\":\"1\",\"data\":{\"paymentWay\":\"4\"}}", paymentWay(app));
        List<String> requests = LocalSdkServer.bodies("/getPayType_android.do");
        // Only the last body belongs to this call; start-up may have sent earlier ones.
        assertTrue(requests.get(requests.size() - 1).contains("\"area\":\"us\""));
        assertTrue(tracked("pay_google_getpaymentway_complete"));
    }

    @Test
    public void payTypesOutOfRangeOrRefusedFallBackToOne() throws Exception {
        AppActivity app = (AppActivity) started();
        // payType 9 falls back to 1 and 0 passes through. Status 11001 turns 0 into 1, and status
        // 500 is a failure even with payType 3.
        LocalSdkServer.payType = 9;
        assertEquals("{\"message\":\"success\",\"status\":\"1\",\"data\":{\"paymentWay\":\"1\"}}", paymentWay(app));
        LocalSdkServer.payType = 0;
        assertEquals("{\"message\":\"success\",\"status\":\"1\",\"data\":{\"paymentWay\":\"0\"}}", paymentWay(app));
        LocalSdkServer.payTypeStatus = "11001";
        assertEquals("{\"message\":\"success\",\"status\":\"1\",\"data\":{\"paymentWay\":\"1\"}}", paymentWay(app));
        LocalSdkServer.payType = 3;
        LocalSdkServer.payTypeStatus = "500";
        assertEquals("{\"message\":\"getPaymentType failed\",\"status\":\"2\"}", paymentWay(app));
        // The cache keeps the 1 from the 11001 answer, not the failed call's 3.
        assertEquals(1, field(GooglePaymentService.getDefault(), "cachedPayType"));

        // A stopped server gives the same failure, and finally restarts it for later tests.
        LocalSdkServer.stop();
        try {
            assertEquals("{\"message\":\"getPaymentType failed\",\"status\":\"2\"}", paymentWay(app));
        } finally {
            LocalSdkServer.start();
        }
    }

    @Test
    public void initAsksForTheProductListAndTheStoreAnswersNoProduct() {
        started();
        assertTrue(tracked("pay_google_getpaymentway_request_success"));
        assertTrue(tracked("pay_google_getpaymentway_queryproductdetails_complete"));
        assertTrue(LocalSdkServer.bodies("/get_google_product.do").get(0).contains("com.zallaro.android.us"));
    }

    @Test
    public void openTypeZeroStopsInit() {
        // Set before started so the first init sees 0. The baseline counts only bodies from
        // earlier tests.
        LocalSdkServer.paymentOpenType = "0";
        int before = LocalSdkServer.bodies("/sync_data").size();
        started();
        assertTrue(tracked("pay_google_getpaymentway_request_success"));
        waitFor(500);
        List<String> bodies = LocalSdkServer.bodies("/sync_data");
        // Within 500 ms, no new body may mention queryproductdetails_start.
        assertFalse(bodies.subList(before, bodies.size()).stream().anyMatch(b -> b.contains("queryproductdetails_start")));
    }

    /** Only this test gives the store a product. */
    @Test
    public void aProductsCurrencyIsKept() throws Exception {
        AppActivity app = (AppActivity) started();
        GooglePlayPay plug = null;
        // The last GooglePlayPay in the router wins. With none, plug stays null and the field
        // lookup below throws.
        for (Object candidate : PlugRouter.getRouter().getPlugs()) {
            if (candidate instanceof GooglePlayPay) {
                plug = (GooglePlayPay) candidate;
            }
        }
        // The private client is replaced by one that answers response code 0 with a single EUR
        // product.
        Field client = plug.getGoogleBillingManager().getClass().getDeclaredField("mBillingClient");
        client.setAccessible(true);
        client.set(plug.getGoogleBillingManager(), new BillingClient((Context) null) {
            @Override
            public void queryProductDetailsAsync(String productId, ProductDetailsResponseListener listener) {
                listener.onProductDetailsResponse(new BillingResult(0, ""),
                        List.of(new ProductDetails(productId, new ProductDetails.OneTimePurchaseOfferDetails("EUR"))));
            }
        });
        // Init runs again so that it queries through the replaced client.
        GooglePaymentService.getDefault().init(app, plug);
        assertTrue(waitUntil(() -> {
            // A failed reflective read counts as not yet, so the wait times out instead of
            // throwing.
            try {
                return "EUR".equals(field(GooglePaymentService.getDefault(), "mPriceCurrencyCode"));
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }
}

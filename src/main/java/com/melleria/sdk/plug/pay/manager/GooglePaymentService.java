/*
 * Works out how Google Play payments are routed by asking the pay server two separate questions
 * and caching the answers in one shared instance. init fetches an AES-encrypted product list;
 * unless its open type is "0", it records the SIM operator and locale, then asks Play Billing for
 * the first product's details and keeps that product's price currency code. getPaymentType asks
 * the server for a numeric pay type and country code, caches both, and reports a Gson-built JSON
 * status string through OptCallBack. Both paths are asynchronous, so the cached fields are written
 * later from network or billing callbacks. Each step reports an analytics event through
 * trackEvent.
 */
package com.melleria.sdk.plug.pay.manager;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.pay.GooglePlayPay;
import com.melleria.sdk.plug.pay.entity.PaymentWayEntity;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GooglePaymentService {

    public static final String TAG = "GooglePaymentService";
    public static final String CURRENCY_USD= "USD";
    public static final String USA_2 = "US";
    public static final String USA_M_2 = "UM";
    /**
     * Values for the "status" field of the JSON handed to OptCallBack: notifySucceed always uses
     * "1", and the failure path of getPaymentType uses "2".
     */
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAILED = "2";

    /**
     * Open-type values from the product-list response; init stops before any billing query when it
     * sees "0".
     */
    public static final String TYPE_CLOSE = "0";
    public static final String TYPE_WEBVIEW = "1";
    public static final String TYPE_BROWSER = "2";

    /**
     * Set by init only after the open type passes; mPriceCurrencyCode stays empty until billing
     * returns a non-blank code.
     */
    private String mSimOperator;
    private String mPriceCurrencyCode = "";


    /**
     * Replaced only when parseProductId decrypts non-blank data, so a later empty response leaves
     * the previous entity in place.
     */
    private PaymentWayEntity mPaymentWayEntity;
    private Locale mLocale;

    private GooglePaymentService() {
    }

    /**
     * Returns at once; each later step runs in a callback. If the HTTP request fails, resultCall
     * is never invoked and nothing past the request happens, so neither the SIM operator nor the
     * currency is set.
     */
    public void init(final Context context, GooglePlayPay googlePlayPay) {
        requestProductList(context, new SingleCall<PaymentWayEntity>() {
            @Override
            public void call(PaymentWayEntity paymentWayEntity) {
                if (paymentWayEntity == null) {
                    MLog.d(TAG, "payment way is null");
                    return;
                }
                if (TYPE_CLOSE.equals(paymentWayEntity.getOpenType())) {
                    MLog.d(TAG, "open type is close");
                    return;
                }
                GooglePaymentService.this.mSimOperator = PhoneUtil.getSimOperator(context);
                GooglePaymentService.this.mLocale = Locale.getDefault();
                // Only the first product id is queried, and a null or empty list ends init without
                // touching the currency.
                List<String> productId = paymentWayEntity.getProductId();
                if (productId == null || productId.isEmpty()) {
                    return;
                }

                String targetProductId = productId.get(0);
                queryProductDetailsAsync(targetProductId, googlePlayPay, new SingleCall<String>() {
                    @Override
                    public void call(String currencyCode) {
                        // A blank code is ignored, so any earlier currency value is kept.
                        if (PreCheck.isAnyBlankOrNull(currencyCode)) {
                            MLog.d(TAG, "price currency code is null");
                            return;
                        }
                        MLog.d(TAG, "price currency code is " + currencyCode);
                        GooglePaymentService.this.mPriceCurrencyCode = currencyCode;
                    }
                });



            }
        });

    }


    /**
     * cachedPayType is reset to 0 here and stays 0 until the request answers. Then it becomes
     * either a value from 0 to 5 or 1.
     */
    public void getPaymentType(Context context, String billingCountry, OptCallBack callback) {
        cachedPayType = 0;
        String simCountry = PhoneUtil.getCellularOperator(context);
        String area = Locale.getDefault().getCountry().toLowerCase();
        Map<String, Object> extra = new HashMap<>();
        extra.put("sim_country", simCountry);
        extra.put("area", area);
        extra.put("billing_country", billingCountry);
        trackEvent("pay_google_getpaymentway_start", extra);

        requestPayType(context, billingCountry, new PayTypeCallback() {
            @Override
            public void onResult(int payType, String countryCode, Exception e) {
                Map<String, Object> resultData = new HashMap<>();
                if (e == null) {
                    // A server value outside 0..5 is replaced. For example, a payType of 7 is
                    // cached and reported as "1", while the raw 7 still appears in the tracked
                    // "result".
                    if (payType >= 0 && payType <= 5) {
                        cachedPayType = payType;
                    } else {
                        // fallback to IAP
                        cachedPayType = 1;
                    }
                    // Stored lower-cased, so "US" becomes "us"; a missing code stays null.
                    cachedCountryCode = countryCode != null ? countryCode.toLowerCase() : null;
                    MLog.d(TAG, "cachedPayType=" + cachedPayType + ", cachedCountryCode=" + cachedCountryCode);
                    resultData.put("result", "{\"payType\":" + payType + ",\"countryCode\":\"" + countryCode + "\"}");
                    // The callback gets the cached pay type as a string, giving a body such as
                    // {"status":"1","message":"success","data":"3"}.
                    notifySucceed(callback, String.valueOf(cachedPayType), resultData);
                } else {
                    // On any error the pay type falls back to 1 and the country is cleared before
                    // the failure is reported with status "2".
                    cachedPayType = 1;
                    cachedCountryCode = null;
                    MLog.e(TAG, "getPaymentType failed, fallback to IAP");
                    resultData.put("fail_reason", e.getMessage());
                    notifyFailed(callback, STATUS_FAILED, "getPaymentType failed", resultData);
                }
            }
        });
    }

    /**
     * resultCall fires only when the list is non-empty and the first product has a one-time
     * purchase offer. Otherwise the caller gets no callback. The extra map is shared with the
     * listener, so the complete event carries both product_id and result.
     */
    private void queryProductDetailsAsync(String productId,
                                          GooglePlayPay googlePlayPay,
                                          SingleCall<String> resultCall) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("product_id", productId);
        trackEvent("pay_google_getpaymentway_queryproductdetails_start", extra);
        googlePlayPay.getGoogleBillingManager()
                .queryProductDetailsAsync(productId, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // The billing result is tracked whatever its response code; a non-OK
                        // answer with no products just returns after tracking.
                        extra.put("result", "billingResult: " + billingResult + " productDetailsList: " + productDetailsList);
                        trackEvent("pay_google_getpaymentway_queryproductdetails_complete", extra);
                        if (productDetailsList == null || productDetailsList.isEmpty()) {
                            return;
                        }
                        ProductDetails productDetails = productDetailsList.get(0);
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails == null) {
                            return;
                        }
                        String priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                        resultCall.call(priceCurrencyCode);
                    }
                });
    }

    /**
     * The caller's callback runs before tracking. The given extra map gains a "result" entry, so
     * the caller's map is changed.
     */
    private void notifyFailed(OptCallBack callBack, String status, String message, Map<String, Object> extra) {
        Map<String, Object> data = new HashMap<>();
        data.put("status", status);
        data.put("message", message);
        String result = GsonUtils.toJson(data);
        callBack.onComplete(result);
        extra.put("result", result);
        trackEvent("pay_google_getpaymentway_complete", extra);
    }

    private void notifySucceed(OptCallBack callBack, Object response, Map<String, Object> extra){
        Map<String, Object> data = new HashMap<>();
        data.put("status", STATUS_SUCCESS);
        data.put("message", "success");
        data.put("data", response);
        String result = GsonUtils.toJson(data);
        callBack.onComplete(result);
        extra.put("result", result);
        trackEvent("pay_google_getpaymentway_complete", extra);
    }

    /**
     * The holder class is loaded on the first getDefault call, so the single instance is created
     * lazily, and JVM class initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final GooglePaymentService INSTANCE = new GooglePaymentService();
    }

    public static GooglePaymentService getDefault(){
        return Holder.INSTANCE;
    }

    /**
     * resultCall is invoked only from parseProductId, and only on success, so the caller cannot
     * tell a failed request from a slow one.
     */
    private void requestProductList(Context context, final SingleCall<PaymentWayEntity> resultCall) {
        String payDomain = UrlManager.getPayDomain();
        String url = payDomain + "/sdk/user/v3/get_google_product.do";

        Map<String, Object> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("game", ConfigService.getService().getGameInfo().getGame());
        String paramsStr =  GsonUtils.toJson(params);
        MLog.d(TAG, "requestForPaymentWay: " + paramsStr);
        // Only the request body is encrypted; the plaintext params go to the log and to analytics.
        String encrypted = AesUtil.encrypt(paramsStr);

        Map<String, Object> data = new HashMap<>();
        data.put("params", paramsStr);
        // The same data map is reused for the start, success and fail events, so later events also
        // carry the params and response.
        trackEvent("pay_google_getpaymentway_request_start", data);

        HttpUtils.postJson()
                .url(url)
                .json(encrypted)
                .enqueue(new StringCallback() {
                    @Override
                    protected void onSuccess(String result) {
                        data.put("response", result);
                        trackEvent("pay_google_getpaymentway_request_success", data);
                        parseProductId(result, resultCall);
                    }

                    @Override
                    protected void onFail(int code, Throwable t) {
                        data.put("code", code);
                        data.put("error", t + "");
                        trackEvent("pay_google_getpaymentway_request_fail", data);
                    }
                });

    }

    /**
     * Only an integer status of 0 with non-blank data yields an entity. A missing status reads as
     * -1 and gives null. If parsing throws, the error is only logged and the callback is never
     * called.
     */
    private void parseProductId(String result, SingleCall<PaymentWayEntity> call){
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status", -1);
            if (status == 0) {
                String data = json.optString("data");
                if (PreCheck.isAnyBlankOrNull(data)) {
                    call.call(null);
                } else {
                    // The data field holds an AES-encrypted JSON string that must be decrypted
                    // before Gson maps it to PaymentWayEntity.
                    data = AesUtil.decrypt(data);
                    MLog.d(TAG, "parse mPaymentWayEntity: " + data);
                    this.mPaymentWayEntity = GsonUtils.fromJson(data, PaymentWayEntity.class);
                    call.call(mPaymentWayEntity);
                }
            } else {
                call.call(null);
            }
        } catch (Exception e) {
            MLog.e(TAG, "parse mPaymentWayEntity failed", e);
        }
    }

    /**
     * extra is serialised twice, once for the log line and once for the report, so changes made
     * between calls show up in both.
     */
    private void trackEvent(String eventKey, Map<String, Object> extra) {
        MLog.d(TAG, "trackEvent: " + eventKey + " : " + GsonUtils.toJson(extra));
        ShushuLogHelper.getInstance()
                .sdkReport(eventKey, GsonUtils.toJson(extra));
    }

    // --- Payment Type API ---

    interface PayTypeCallback {
        /**
         * A non-null e marks failure; payType is then 0 and getPaymentType ignores it in favour of
         * 1.
         */
        void onResult(int payType, String countryCode, Exception e);
    }

    /**
     * Starts at 1 and is rewritten by each getPaymentType result. Because requestPayType itself
     * never writes these fields, calling it directly leaves them unchanged.
     */
    private int cachedPayType = 1;
    private String cachedCountryCode = null;

    /**
     * Optional fields such as userId, token, simCountry, area and billingCountry are sent only
     * when non-blank. The body is plain JSON, unlike the encrypted product-list request.
     */
    public void requestPayType(Context context, String billingCountry, final PayTypeCallback callback) {
        UserBean user = UserManager.getInstance().getLoginUser();
        GameConfig gameConfig = ConfigService.getService().getGameInfo();
        String simCountry = PhoneUtil.getCellularOperator(context);
        String area = Locale.getDefault().getCountry().toLowerCase();
        Map<String, Object> params = new HashMap<>();
        params.put("game", gameConfig.getGame());
        params.put("channelNo", gameConfig.getChannel());
        if (user != null && !PreCheck.isAnyBlankOrNull(user.getUserId())) {
            params.put("userId", user.getUserId());
        }
        if (user != null && !PreCheck.isAnyBlankOrNull(user.getToken())) {
            params.put("token", user.getToken());
        }
        if (!PreCheck.isAnyBlankOrNull(simCountry)) {
            params.put("simCountry", simCountry);
        }
        if (!PreCheck.isAnyBlankOrNull(area)) {
            params.put("area", area);
        }
        if (!PreCheck.isAnyBlankOrNull(billingCountry)) {
            params.put("billingCountry", billingCountry);
        }

        String jsonParams = GsonUtils.toJson(params);
        String payDomain = UrlManager.getPayDomain();
        String url = payDomain + "/sdk/pay/getPayType_android.do";

        HttpUtils.postJson()
                .url(url)
                .json(jsonParams)
                .enqueue(new StringCallback() {
                    @Override
                    protected void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            // status is read as a string, so both "0" and a numeric 0 in the JSON
                            // match.
                            if ("0".equals(status)) {
                                String data = json.optString("data");
                                // data must itself be a JSON object. A missing payType becomes 0,
                                // and a missing countryCode becomes null.
                                JSONObject dataJson = new JSONObject(data);
                                int payType = dataJson.optInt("payType", 0);
                                String countryCode = dataJson.optString("countryCode", null);
                                callback.onResult(payType, countryCode, null);
                            } else if ("11001".equals(status)) {
                                callback.onResult(1, null, null);
                            } else {
                                // Any other status becomes a failure carrying the server's
                                // message.
                                callback.onResult(0, null, new Exception(json.optString("message")));
                            }
                        } catch (Exception e) {
                            MLog.e(TAG, "requestPayType parse error", e);
                            callback.onResult(0, null, e);
                        }
                    }

                    @Override
                    protected void onFail(int code, Throwable t) {
                        MLog.e(TAG, "requestPayType failed, code=" + code);
                        // Network failures reach the callback as an Exception wrapping the
                        // original Throwable, so the HTTP code appears only in the log.
                        callback.onResult(0, null, new Exception(t));
                    }
                });
    }

}

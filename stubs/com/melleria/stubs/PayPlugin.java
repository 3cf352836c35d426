package com.melleria.stubs;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's pay module (not in this code): pay and the product queries ask the
 * billing client, and answer what it gives (with the billing stand-in: unpaid, no products).
 */
@APlug(name = "PayPlugin")
public class PayPlugin extends Plug {
    private BillingClient mBillingClient;

    @Override
    public void init(Context context) {
        mBillingClient = new BillingClient(context);
    }

    @APlugFunc
    public void pay(OptCallBack callBack, String data) throws Exception {
        JSONObject order = new JSONObject(data);
        mBillingClient.queryProductDetailsAsync(order.optString("productId"), (result, products) -> {
            boolean found = products != null && !products.isEmpty();
            try {
                order.put("status", found ? "0" : "3");
                order.put("resultMsg", String.valueOf(result));
                JSONObject answer = new JSONObject();
                answer.put("status", "2");
                answer.put("message", found ? "purchase not completed" : "product unavailable");
                answer.put("data", order);
                callBack.onComplete(answer.toString());
            } catch (Exception e) {
                callBack.onError(e);
            }
        });
    }

    @APlugFunc
    public void fetchProductsByIds(OptCallBack callBack, String data) throws Exception {
        JSONArray ids = new JSONObject(data).optJSONArray("productIds");
        List<String> found = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            mBillingClient.queryProductDetailsAsync(id, (result, products) -> {
                for (ProductDetails product : products) {
                    found.add(String.valueOf(product));
                }
            });
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", found.isEmpty() ? "2" : "1");
        answer.put("message", found.isEmpty() ? "no products" : "success");
        answer.put("data", found);
        callBack.onComplete(GsonUtils.toJson(answer));
    }

    @APlugFunc
    public void queryOutAppProducts(OptCallBack callBack) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "2");
        answer.put("message", "no purchases outside the app");
        answer.put("data", new ArrayList<>());
        callBack.onComplete(GsonUtils.toJson(answer));
    }
}

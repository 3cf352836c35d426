package com.melleria.sdk.plug.pay.entity;

import java.util.List;

/**
 * How the game pays: openType "0" closed, "1" web view, "2" browser; and its store product ids.
 */
public class PaymentWayEntity {
    private String openType;
    private List<String> productId;

    public String getOpenType() {
        return openType;
    }

    public List<String> getProductId() {
        return productId;
    }
}

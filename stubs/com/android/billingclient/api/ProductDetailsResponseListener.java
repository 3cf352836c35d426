package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product answer (billing is not rebuilt). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

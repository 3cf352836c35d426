/*
 * Pairs a product id, read only by toString, with an offer holding just a currency code.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing's product (billing is not rebuilt). */
public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    public ProductDetails(String productId, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        mProductId = productId;
        mOneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + mProductId + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String mPriceCurrencyCode;

        public OneTimePurchaseOfferDetails(String priceCurrencyCode) {
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}

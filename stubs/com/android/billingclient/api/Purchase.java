// Stand-in for the Play Billing library's Purchase. The stand-in store sells nothing; a test
// may make one and hand it to BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final String sku;
    private final int purchaseState;
    private final long purchaseTime;

    /** For tests only: a purchase of the given product in the given PurchaseState. */
    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseTime = System.currentTimeMillis();
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Built from the product id, so purchases of the same product share it; the store issues one
     * per purchase.
     */
    public String getPurchaseToken() {
        return "test-token-" + sku;
    }

    /**
     * Empty here; the library gives the store's signature.
     */
    public String getSignature() {
        return "";
    }

    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

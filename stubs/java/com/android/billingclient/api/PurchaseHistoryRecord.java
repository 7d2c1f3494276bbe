// Stand-in for Google Play Billing: one entry of the purchase history (token and purchase time in
// milliseconds since the epoch). Only tests create them, through BillingClient.testPurchaseHistory.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String purchaseToken;
    private final long purchaseTime;

    public PurchaseHistoryRecord(String purchaseToken, long purchaseTime) {
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

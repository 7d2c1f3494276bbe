// Stand-in for Google Play Billing: one purchase (token, time, acknowledged). The stand-in
// billing client never reports one.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;

    public Purchase(String purchaseToken, long purchaseTime, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}

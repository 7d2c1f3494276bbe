// Stand-in for Google Play Billing: there is no Play Store here, so the app is always unpaid.
// Like the real library it answers on the main thread a moment later (the round trip to the
// store): setup OK, details for each SKU asked, an empty purchase history, and a purchase flow
// that ends USER_CANCELED with no purchase. Only test code may fill
// testPurchaseHistory; nothing in the app writes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Test hook: records that queryPurchaseHistoryAsync reports. Empty unless a test adds some. */
    public static final List<PurchaseHistoryRecord> testPurchaseHistory = new ArrayList<>();
    private static final long ROUND_TRIP_MILLIS = 100;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        answer(() -> listener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        answer(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>(testPurchaseHistory);
        answer(() -> listener.onPurchaseHistoryResponse(ok(), history));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase can be made here.");
        if (purchasesUpdatedListener != null) {
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        answer(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        answer(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, ROUND_TRIP_MILLIS);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

// Stand-in for Play Billing's BillingClient: talks to StandInStore, which answers unpaid and holds
// no product or purchase unless a test's own call adds one. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connection always succeeds at once here and onBillingServiceDisconnected is never called, unlike
 * Play Billing, where setup can fail or the service can drop.
 */
public final class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { purchasesUpdatedListener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
    }

    public void endConnection() { ready = false; }

    public boolean isReady() { return ready; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                ProductDetails d = StandInStore.product(p.getProductId(), p.getProductType());
                if (d != null) found.add(d);
            }
        }
        BillingResult result = status();
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    /** Opens no screen: the store answers USER_CANCELED unless a test approved the next purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return status();
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Purchase bought = StandInStore.buy(details);
        BillingResult result = bought == null
                ? BillingResult.of(BillingResponseCode.USER_CANCELED, "Stand-in store: not paid")
                : BillingResult.of(BillingResponseCode.OK, "");
        List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        if (purchasesUpdatedListener != null) post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        // Returns OK even when the store then posts USER_CANCELED; the activity and offer token
        // are ignored and only the first product is bought, where Play Billing opens its purchase
        // screen.
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = ready ? StandInStore.purchases(params.getProductType()) : new ArrayList<>();
        BillingResult result = status();
        post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = !ready ? status() : StandInStore.acknowledge(params.getPurchaseToken())
                ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult status() {
        return ready ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; no pending purchase can occur, as every Purchase reports PURCHASED.
         */
        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}

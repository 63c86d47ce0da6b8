// Stand-in for Play Billing's Purchase: a purchase the stand-in store holds.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    final String productType;
    private final long purchaseTime;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String productId, String productType, long purchaseTime, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() { return Collections.singletonList(productId); }

    public long getPurchaseTime() { return purchaseTime; }

    /**
     * Always PURCHASED here; Play Billing can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    void acknowledge() { acknowledged = true; }

    public String getPurchaseToken() { return purchaseToken; }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}

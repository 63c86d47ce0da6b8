// Stand-in store behind the Play Billing stand-in (not a real Play Billing class). It holds no
// product and no purchase and grants nothing by itself: only a test's own calls add products,
// approve the next purchase or add an owned purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInStore {
    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    /** Purchase token to purchase. */
    private static final Map<String, Purchase> PURCHASES = new LinkedHashMap<>();
    private static boolean approveNext;

    private StandInStore() {}

    /**
     * Test hook: offers a product. productType is BillingClient.ProductType.INAPP or SUBS;
     * billingPeriod is an ISO 8601 period such as "P1M" (subscriptions) or null.
     */
    public static synchronized void addProduct(String productId, String productType, String name,
            String formattedPrice, long priceAmountMicros, String billingPeriod) {
        PRODUCTS.put(productId, new ProductDetails(productId, productType, name, formattedPrice, priceAmountMicros, billingPeriod));
    }

    /** Test hook: the next launched billing flow completes with a purchase of its product (once). */
    public static synchronized void approveNextPurchase() { approveNext = true; }

    /** Test hook: the user already owns this product, bought at purchaseTime (epoch ms). */
    public static synchronized Purchase addPurchase(String productId, String productType, long purchaseTime) {
        Purchase p = new Purchase(productId, productType, purchaseTime, UUID.randomUUID().toString());
        PURCHASES.put(p.getPurchaseToken(), p);
        return p;
    }

    /** Test hook: no products, no purchases, nothing approved. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        PURCHASES.clear();
        approveNext = false;
    }

    static synchronized ProductDetails product(String productId, String productType) {
        ProductDetails d = PRODUCTS.get(productId);
        return d != null && d.getProductType().equals(productType) ? d : null;
    }

    static synchronized Purchase buy(ProductDetails details) {
        if (!approveNext || product(details.getProductId(), details.getProductType()) == null) return null;
        approveNext = false;
        return addPurchase(details.getProductId(), details.getProductType(), System.currentTimeMillis());
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : PURCHASES.values()) if (p.productType.equals(productType)) list.add(p);
        return list;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase p = PURCHASES.get(purchaseToken);
        if (p != null) p.acknowledge();
        return p != null;
    }
}

// Stand-in for Play Billing's ProductDetails: a product the stand-in store offers, with one price.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType, String name, String formattedPrice, long priceMicros,
            String billingPeriod) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        PricingPhase phase = new PricingPhase(formattedPrice, priceMicros, billingPeriod);
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        oneTime = subs ? null : new OneTimePurchaseOfferDetails(phase);
        // Each subscription gets a single offer with a single pricing phase, its token built as
        // productId plus ":offer"; Play Billing can list several offers and phases.
        offers = subs ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer", phase)) : null;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public String getName() { return name; }

    public String getTitle() { return name; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    public static final class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) { this.price = price; }

        public String getFormattedPrice() { return price.getFormattedPrice(); }

        public long getPriceAmountMicros() { return price.getPriceAmountMicros(); }

        public String getPriceCurrencyCode() { return price.getPriceCurrencyCode(); }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceMicros;
        private final String billingPeriod;

        PricingPhase(String formattedPrice, long priceMicros, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceMicros; }

        /**
         * Always USD here, whatever the formatted price shows; Play Billing gives the product's
         * own currency code.
         */
        public String getPriceCurrencyCode() { return "USD"; }

        public String getBillingPeriod() { return billingPeriod; }
    }
}

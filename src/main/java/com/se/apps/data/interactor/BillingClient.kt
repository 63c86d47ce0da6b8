package com.se.apps.data.interactor

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.BillingClient as PlayBillingClient

/**
 * The app's connection to the store: one Play Billing client, connected on demand. Purchases the
 * store reports as completed go to onPurchased; failed or cancelled ones are dropped.
 */
class BillingClient(val activity: Activity, onPurchased: (Purchase) -> Unit) {

    private val client = PlayBillingClient.newBuilder(activity)
        .setListener { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) purchases?.forEach(onPurchased)
        }
        .enablePendingPurchases()
        .build()

    /** Runs onReady once connected; a failed setup runs nothing. */
    fun connect(onReady: () -> Unit) {
        if (client.isReady) return onReady()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) onReady()
            }

            override fun onBillingServiceDisconnected() = Unit
        })
    }

    /** The store's details of the given products of one type; blank ids are left out. */
    fun queryProductDetails(productIds: List<String?>, productType: String, onResult: (List<ProductDetails>) -> Unit) {
        val products = productIds.filterNotNull().filter { it.isNotBlank() }.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        if (products.isEmpty()) return onResult(emptyList())
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, list ->
            onResult(if (result.responseCode == BillingResponseCode.OK) list else emptyList())
        }
    }

    /** The purchases of one type that the user owns; a failed query answers nothing. */
    fun queryPurchases(productType: String, onResult: (List<Purchase>) -> Unit) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, list ->
            if (result.responseCode == BillingResponseCode.OK) onResult(list)
        }
    }

    /** Opens the store's purchase flow; a subscription is bought through its first offer. */
    fun launchBillingFlow(details: ProductDetails) {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build())
    }

    /** The store refunds a purchase that is never acknowledged. */
    fun acknowledge(purchase: Purchase) {
        if (purchase.isAcknowledged) return
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { }
    }

    fun endConnection() = client.endConnection()
}

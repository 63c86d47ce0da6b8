package com.se.apps.data.interactor

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.Purchase
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.postEvent
import com.se.apps.util.extension.showToast

class IapInteractor(ctx: BaseActivity<*, *, *>, val onProductsLoaded: () -> Unit = {}) : BaseInteractor() {

    val activity: BaseActivity<*, *, *> = ctx
    val productDetails by lazy { getInstance<BillingProductDetails>() }
    val purchaseHistory by lazy { getInstance<BillingPurchaseHistory>() }
    /**
     * Held as a Lazy rather than delegated, so callers read billingClient.value, which builds the
     * client once.
     */
    val billingClient = lazy { BillingClient(activity) { grant(it) } }

    /** removeAdsOption1..3 are subscriptions (weekly, monthly, yearly), removeAdsOption4 is lifetime. */
    private val planIds
        get() = MyApplication.instance.adsConfig.run { listOf(removeAdsOption1, removeAdsOption2, removeAdsOption3, removeAdsOption4) }

    /**
     * Connects, stores the plans' prices and posts get_sku_details_success when the store offers
     * any, then re-reads the owned purchases. With unsubscribe (the main screen's last call), the
     * connection ends once they are read.
     */
    fun checkIapState(unsubscribe: Boolean = false) = billingClient.value.run {
        connect {
            queryProductDetails(planIds.take(3), ProductType.SUBS) { subs ->
                queryProductDetails(planIds.drop(3), ProductType.INAPP) { inapp ->
                    productDetails.save(subs + inapp)
                    if ((subs + inapp).isNotEmpty()) {
                        activity.postEvent("get_sku_details_success")
                        onProductsLoaded()
                    }
                }
            }
            queryPurchases(ProductType.SUBS) { subs ->
                queryPurchases(ProductType.INAPP) { inapp ->
                    (subs + inapp).forEach { grant(it) }
                    if (unsubscribe) endConnection()
                }
            }
        }
    }

    /** Starts the store's purchase flow for the product; one the store doesn't offer shows the error toast. */
    fun subscribe(productId: String?) = billingClient.value.run {
        connect {
            val type = if (productId == planIds[3]) ProductType.INAPP else ProductType.SUBS
            queryProductDetails(listOf(productId), type) { list ->
                list.firstOrNull()?.let { launchBillingFlow(it) } ?: activity.showToast(R.string.msg_error_occur, false)
            }
        }
    }

    fun revokePurchase() = purchaseHistory.clear()

    fun disconnectBillingClient() {
        if (billingClient.isInitialized()) billingClient.value.endConnection()
    }

    /** A completed purchase of a plan is saved and acknowledged. */
    private fun grant(purchase: Purchase): Boolean = purchaseHistory.save(purchase).also { if (it) billingClient.value.acknowledge(purchase) }

    companion object
}

package com.se.apps.data.interactor

import com.se.apps.ui.base.BaseActivity

class IapInteractor(ctx: BaseActivity) : BaseInteractor() {

    val activity: BaseActivity = ctx
    val productDetails by lazy { getInstance<BillingProductDetails>() }
    val purchaseHistory by lazy { getInstance<BillingPurchaseHistory>() }
    /**
     * Held as a Lazy rather than delegated, so callers read billingClient.value, which builds the
     * client once.
     */
    val billingClient = lazy { BillingClient(activity) }

    companion object
}

package com.se.apps.data.interactor

import com.android.billingclient.api.Purchase
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.postEvent

/**
 * The owned plan. A completed purchase of a configured plan saves its number (0 weekly, 1 monthly,
 * 2 yearly, 3 lifetime: removeAdsOption1..4) and time, turns the ads off and posts remove_ad.
 */
class BillingPurchaseHistory {

    /** False when the purchase is pending or of no configured plan: nothing is saved. */
    fun save(purchase: Purchase): Boolean {
        val config = MyApplication.instance.adsConfig
        val plan = listOf(config.removeAdsOption1, config.removeAdsOption2, config.removeAdsOption3, config.removeAdsOption4)
            .indexOfFirst { it != null && it in purchase.products }
        if (plan < 0 || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return false
        val settings = MyApplication.instance.settings
        settings.currentSubPlan = plan
        settings.purchaseTime = purchase.purchaseTime
        CommonUtil.saveAppSettings(MyApplication.instance, settings)
        config.adsEnabled = false
        MyApplication.instance.postEvent("remove_ad")
        return true
    }

    fun clear() {
        val settings = MyApplication.instance.settings
        settings.currentSubPlan = null
        settings.purchaseTime = 0
        CommonUtil.saveAppSettings(MyApplication.instance, settings)
    }
}

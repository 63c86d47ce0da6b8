package com.se.apps.data.interactor

import com.android.billingclient.api.ProductDetails
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication

/**
 * Stores the formatted prices of the plans the store offers where the screens read them: the ads
 * config's (premium screen) and the settings' (premium menu item).
 */
class BillingProductDetails {

    fun save(list: List<ProductDetails>) {
        val config = MyApplication.instance.adsConfig
        val settings = MyApplication.instance.settings
        list.forEach { details ->
            val price = details.oneTimePurchaseOfferDetails?.formattedPrice
                ?: details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            when (details.productId) {
                config.removeAdsOption1 -> { config.weeklyPrice = price; settings.subWeeklyFormattedPrice = price }
                config.removeAdsOption2 -> { config.monthlyPrice = price; settings.subMonthlyFormattedPrice = price }
                config.removeAdsOption3 -> { config.yearlyPrice = price; settings.subYearlyFormattedPrice = price }
                config.removeAdsOption4 -> { config.lifetimePrice = price; settings.lifetimeFormattedPrice = price }
            }
        }
        CommonUtil.saveAppSettings(MyApplication.instance, settings)
    }
}

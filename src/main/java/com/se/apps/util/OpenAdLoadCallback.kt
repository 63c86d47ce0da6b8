/*
 * Subclasses the app-open ad load callback and overrides both of its outcomes, the loaded and the
 * failed-to-load hooks.
 */
package com.se.apps.util

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class OpenAdLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        throw NullPointerException()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        throw NullPointerException()
    }

}

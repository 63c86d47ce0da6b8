/*
 * Subclasses FullScreenContentCallback and overrides the four event hooks below: ad clicked,
 * failed to show full-screen content, shown and dismissed.
 */
package com.se.apps.util

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OpenAdShowCallback : FullScreenContentCallback() {
    override fun onAdClicked() {
        throw NullPointerException()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        throw NullPointerException()
    }

    override fun onAdShowedFullScreenContent() {
        throw NullPointerException()
    }

    override fun onAdDismissedFullScreenContent() {
        throw NullPointerException()
    }

}

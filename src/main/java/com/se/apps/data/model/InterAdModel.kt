/*
 * Wraps a nullable interstitial ad with its loaded flag and loadedAtSeconds.
 */
package com.se.apps.data.model

import com.google.android.gms.ads.interstitial.InterstitialAd

class InterAdModel : BaseModel() {

    var interstitialAd: InterstitialAd? = null
    var loaded = false
    var loadedAtSeconds = 0
}

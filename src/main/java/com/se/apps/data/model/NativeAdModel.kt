/*
 * Wraps a nullable native ad with its loaded flag and loadedAtSeconds.
 */
package com.se.apps.data.model

import com.google.android.gms.ads.nativead.NativeAd

class NativeAdModel : BaseModel() {

    var nativeAd: NativeAd? = null
    var loaded = false
    var loadedAtSeconds = 0
}

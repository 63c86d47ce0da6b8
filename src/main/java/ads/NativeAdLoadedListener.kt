package ads

import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAd
import com.se.apps.util.AdsManager

/**
 * The native-ad loaded listener of AdsManager.loadNativeAd: fills the slot (when there is one) with
 * the placement's layout, then hands the ad to the handler that stores it in its model.
 */
class NativeAdLoadedListener(
    private val container: ViewGroup?,
    private val adLoadedHandler: NativeAdLoadedHandler,
    private val layoutId: Int?
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        AdsManager.populateUnifiedNativeAdView(nativeAd, container, layoutId)
        adLoadedHandler(nativeAd)
    }
}

package ads

import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.BannerAdListener

/**
 * Posted by AdsManager.showBannerAdaptive once the slot is laid out: builds an anchored adaptive
 * banner as wide as the slot and loads it; BannerAdListener moves it into frl_banner when it loads.
 * The enableCountdown flag is accepted but not used.
 */
class BannerAdBuilder(
    private val adLayout: ViewGroup,
    private val activity: BaseActivity<*, *, *>,
    private val bannerId: String,
    @Suppress("UNUSED_PARAMETER") enableCountdown: Boolean,
    private val callback: (() -> Unit)?,
    private val loadingView: LottieAnimationView?,
    private val manager: AdsManager
) : Runnable {

    override fun run() {
        val metrics = activity.resources.displayMetrics
        // The slot's width once laid out, else the screen's.
        val widthPixels = if (adLayout.width > 0) adLayout.width else metrics.widthPixels
        val adView = AdView(activity)
        adView.setAdUnitId(bannerId)
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (widthPixels / metrics.density).toInt())
        )
        adView.adListener = BannerAdListener(adLayout, adView, callback, loadingView, manager)
        adView.loadAd(AdRequest.Builder().build())
    }
}

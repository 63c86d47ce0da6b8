/*
 * Handles one banner AdView's load events. On success the view is moved into the container's
 * frl_banner frame, replacing earlier content. On success or failure the optional callback runs
 * and the loading animation stops, so callers are notified either way. Clicks are passed to
 * AdsManager.recordAdImpression with the given manager, so banner clicks count toward the same
 * pause as other ad clicks.
 */
package com.se.apps.util

import android.widget.FrameLayout
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.phone.touchalarm.antitheft.R
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.show

class BannerAdListener(
    private val bannerContainer: ViewGroup,
    private val adView: AdView,
    private val callback: (() -> Unit)?,
    private val loadingView: LottieAnimationView?,
    private val manager: AdsManager
) : AdListener() {
    override fun onAdLoaded() {
        val adLayout = bannerContainer.findViewById<FrameLayout>(R.id.frl_banner)
        adLayout.show()
        // Clearing first keeps a reloaded banner from stacking on top of the previous one.
        adLayout.removeAllViews()
        adLayout.addView(adView)
        callback?.invoke()
        loadingView?.apply {
            cancelAnimation()
            hide()
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        callback?.invoke()
        loadingView?.apply {
            cancelAnimation()
            hide()
        }
    }

    override fun onAdClicked() {
        AdsManager.recordAdImpression(manager)
    }
}

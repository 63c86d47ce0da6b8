/*
 * Runs one of four ad actions chosen by adActionRunnerKind, casting target and payload to the
 * types that kind expects, so a mismatched pair throws ClassCastException at the cast. Kinds 0 and
 * 1 show the native ad stored under the countdown or help key in that screen's native ad layout.
 * Kind 2 opens the preview and requests an interstitial, and any other kind resets an interstitial
 * model.
 */
package com.se.apps.ui.countdown

import app.main.MainActivityAction
import ads.AdAction
import com.se.apps.data.model.InterAdModel
import com.se.apps.ui.help.HelpActivity
import com.se.apps.ui.main.MainActivity
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.MyApplication

// Ad related callbacks shared by several screens, selected by kind.
class AdActionRunner(
    private val target: Any,
    private val adActionRunnerKind: Int,
    private val payload: Any?
) : () -> Unit {
    override fun invoke() {
        when (adActionRunnerKind) {
            0 -> {
                val adsManager = target as AdsManager
                val activity = payload as CountdownActivity
                adsManager.showNativeAd(activity = activity, nativeAdModel = adsManager.findNativeAdModel(adsManager.countdownKey), adLayout = activity.binding.layoutNativeAd.root)
            }
            1 -> {
                val adsManager = target as AdsManager
                val activity = payload as HelpActivity
                adsManager.showNativeAd(activity = activity, nativeAdModel = adsManager.findNativeAdModel(adsManager.helpKey), adLayout = activity.binding.layoutNativeAd.root)
            }
            2 -> {
                // The preview is started for the sound name in payload before the interstitial is
                // requested, so it opens no matter what showInterstitialAd does.
                val activity = target as MainActivity
                PreviewActivity.start(activity, soundName = payload as String)
                activity.scheduleDismiss(500L)

                val adsManager = MyApplication.instance.adsManager
                adsManager.showInterstitialAd(activity = activity, interAdModel = adsManager.findInterAdModel("click_sound_item_home"), onAdDismissed = AdAction(activity, MainActivityAction(activity, 6), adsManager, 0))
            }
            else -> {
                // Clears the used ad and its loaded flag before running the optional dismiss
                // callback; a null callback is simply skipped.
                val interAdModel = target as InterAdModel
                val dismissCallback = payload as (() -> Unit)?
                interAdModel.apply {
                    interstitialAd = null
                    loaded = false
                }
                dismissCallback?.invoke()
            }
        }
    }
}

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
    /**
     * Each kind casts target and payload to fixed types, and a mismatched pair throws
     * ClassCastException. Kinds 0 and 1 need an AdsManager with a CountdownActivity or
     * HelpActivity.
     */
    override fun invoke() {
        when (adActionRunnerKind) {
            0 -> {
                val _adsObj = target as AdsManager
                val _activity = payload as CountdownActivity
                val _activity1 = _activity.self
                val _showNativeView = _activity.binding.layoutNativeAd.root
                _adsObj.showNativeAd(activity = _activity1, nativeAdModel = _adsObj.findNativeAdModel(_adsObj.countdownKey), showNativeView = _showNativeView)
            }
            1 -> {
                val _adsObj = target as AdsManager
                val _activity = payload as HelpActivity
                val _activity1 = _activity.self
                val _showNativeView = _activity.binding.layoutNativeAd.root
                _adsObj.showNativeAd(activity = _activity1, nativeAdModel = _adsObj.findNativeAdModel(_adsObj.helpKey), showNativeView = _showNativeView)
            }
            2 -> {
                val _activity = target as MainActivity
                val _path = payload as String
                val _activity1 = _activity.self
                PreviewActivity.start(_activity1, soundName = _path)
                // Opens the preview and schedules dismissal after 500 ms, then shows the
                // interstitial for the home item click key.
                _activity.scheduleDismiss(500L)

                val _adsObj = MyApplication.instance.adsManager
                val _activity2 = _activity.self
                val _mainAction = MainActivityAction(_activity, 6)
                val _inter = _adsObj.findInterAdModel("click_sound_item_home")
                val _action = AdAction(_activity2, _mainAction, _adsObj, 0)
                _adsObj.showInterstitialAd(activity = _activity2, interAdModel = _inter, onAdDismissed = _action)
            }
            else -> {
                val _inter = target as InterAdModel
                // A null payload is allowed, and the callback is then skipped.
                val _dismissCallback = payload as (() -> Unit)?
                _inter.apply {
                    // Clears the ad and its loaded flag before the callback runs, so the model
                    // already reads as not loaded inside it.
                    interstitialAd = null
                    loaded = false
                }
                _dismissCallback?.invoke()
            }
        }
    }
}

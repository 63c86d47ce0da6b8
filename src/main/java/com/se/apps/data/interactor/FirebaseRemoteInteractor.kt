package com.se.apps.data.interactor

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.se.apps.data.response.BannerAdResponse
import com.se.apps.data.response.InterstitialAdResponse
import com.se.apps.data.response.NativeAdResponse
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.base.ProviderFunction
import com.se.apps.util.MyApplication

/**
 * Construction does not touch Remote Config; the instance is fetched lazily on first use.
 */
class FirebaseRemoteInteractor(ctx: BaseActivity<*, *, *>) : BaseInteractor() {

    /**
     * ProviderFunction(1) sets the 12-hour fetch interval and the in-app defaults.
     */
    val remoteConfig by lazy { ProviderFunction(1).invoke() as FirebaseRemoteConfig }

    fun fetchRemoteConfig(activity: BaseActivity<*, *, *>, onComplete: () -> Unit) {
        remoteConfig.run {
            // onComplete runs on success and failure alike, and the listener is scoped to activity
            // and dropped when it stops. The activated values (or the defaults) are read first.
            fetchAndActivate().addOnCompleteListener(activity) { readAdsConfig(); onComplete() }
                .addOnSuccessListener {}.addOnFailureListener {}
        }
    }

    /**
     * Reads the Remote Config values into the session's ads config and marks it fetched. A JSON
     * value that is blank leaves the ids of its placements unset.
     */
    private fun readAdsConfig() = remoteConfig.run {
        MyApplication.instance.adsConfig.apply {
            adsEnabled = getBoolean("ads_enabled")
            language = getString("language")
            Gson().fromJson(getString("interstitial_ads"), InterstitialAdResponse::class.java)?.let {
                splashAdId = it.splash
                clickSoundAdId = it.clickSoundItemHome
                cancelCountdownAdId = it.cancelCountdown
                backPreviewAdId = it.backPreview
                backSettingsAdId = it.backSettings
                interstitialLimit = it.maxNumberAdsPerSession ?: interstitialLimit
                interstitialCooldownSeconds = it.timeInterval
                dialogTimeout = it.preShowingTime.toLong()
            }
            Gson().fromJson(getString("native_ads"), NativeAdResponse::class.java)?.let {
                languageAdId = it.language
                homeAdId = it.home
                previewAdId = it.preview
                countdownAdId = it.countdown
                helpAdId = it.help
            }
            Gson().fromJson(getString("banner_ads"), BannerAdResponse::class.java)?.let {
                homeBannerAdId = it.home
                previewBannerAdId = it.preview
                settingsBannerAdId = it.settings
            }
            impressionsBeforePause = getLong("impressions_before_pause").toInt()
            impressionWindowSeconds = getLong("impression_window_seconds").toInt()
            removeAdsOption1 = getString("remove_ads_option_1")
            removeAdsOption2 = getString("remove_ads_option_2")
            removeAdsOption3 = getString("remove_ads_option_3")
            removeAdsOption4 = getString("remove_ads_option_4")
            isRemoteConfigFetched = true
        }
    }

}

package com.se.apps.data.model

/**
 * The ads configuration of the session: what Remote Config gives (ads on or off, the ad unit id of
 * each placement, the caps and times, the language-screen value, the plans) and the counters that
 * AdsManager keeps. Times are epoch seconds stored as Int.
 */
class AdsConfigModel : BaseModel() {

    var adsEnabled = false
    var isRemoteConfigFetched = false
    var adLoadState = 0

    /** Non-blank when the first run opens the language screen. */
    var language: String? = null

    // Interstitial ad unit ids
    var splashAdId: String? = null
    var clickSoundAdId: String? = null
    var cancelCountdownAdId: String? = null
    var backPreviewAdId: String? = null
    var backSettingsAdId: String? = null

    // Native ad unit ids
    var languageAdId: String? = null
    var homeAdId: String? = null
    var previewAdId: String? = null
    var countdownAdId: String? = null
    var helpAdId: String? = null

    // Banner ad unit ids
    var homeBannerAdId: String? = null
    var previewBannerAdId: String? = null
    var settingsBannerAdId: String? = null

    /** Interstitials shown per session at most. */
    var interstitialLimit = 0
    var interstitialCooldownSeconds = 0

    /** How long the loading dialog shows before an interstitial, in milliseconds. */
    var dialogTimeout = 0L
    var interstitialShownCount = 0
    var lastInterstitialShownTime = 0

    /** Ad clicks within impressionWindowSeconds that pause the ads for a day. */
    var impressionsBeforePause = 0
    var impressionWindowSeconds = 0

    // Plans of the premium screen
    var removeAdsOption1: String? = null
    var removeAdsOption2: String? = null
    var removeAdsOption3: String? = null
    var removeAdsOption4: String? = null
    var weeklyPrice: String? = null
    var monthlyPrice: String? = null
    var yearlyPrice: String? = null
    var lifetimePrice: String? = null
}

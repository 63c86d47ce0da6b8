/*
 * Gson parses the interstitial_ads Remote Config JSON into this, giving the placement ids, the
 * session limit, the cooldown and the pre-show time.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class InterstitialAdResponse : BaseResponse() {

    @SerializedName("back_preview")
    val backPreview: String? = null

    @SerializedName("back_settings")
    val backSettings: String? = null

    @SerializedName("cancel_countdown")
    val cancelCountdown: String? = null

    @SerializedName("click_sound_item_home")
    val clickSoundItemHome: String? = null

    /**
     * When this is null, readAdsConfig keeps the current interstitialLimit.
     */
    @SerializedName("max_number_ads_per_session")
    val maxNumberAdsPerSession: Int? = null

    /**
     * This defaults to 0, so a missing key gives a dialogTimeout of 0.
     */
    @SerializedName("pre_showing_time")
    val preShowingTime = 0

    @SerializedName("splash")
    val splash: String? = null

    @SerializedName("time_interval")
    val timeInterval = 0

}

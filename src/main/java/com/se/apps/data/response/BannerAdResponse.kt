/*
 * Gson parses the banner_ads Remote Config string into this, giving the home, preview and settings
 * banner ids.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class BannerAdResponse : BaseResponse() {

    @SerializedName("home")
    val home: String? = null

    @SerializedName("preview")
    val preview: String? = null

    @SerializedName("settings")
    val settings: String? = null

}

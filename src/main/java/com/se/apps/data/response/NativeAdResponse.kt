/*
 * Gson parses the native_ads Remote Config JSON into five native ad ids. Any key absent from the
 * JSON leaves its id null.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class NativeAdResponse : BaseResponse() {

    @SerializedName("countdown")
    val countdown: String? = null

    @SerializedName("help")
    val help: String? = null

    @SerializedName("home")
    val home: String? = null

    @SerializedName("language")
    val language: String? = null

    @SerializedName("preview")
    val preview: String? = null

}

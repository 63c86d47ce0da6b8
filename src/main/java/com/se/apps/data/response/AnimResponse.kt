/*
 * Gson fills these private fields by reflection from the annotated keys. Absent keys leave the
 * strings null and isPremium false.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class AnimResponse : BaseResponse() {

    @SerializedName("category")
    private var categoryId: String? = null

    @SerializedName("is_premium")
    private var isPremium = false

    @SerializedName("thumbnail")
    private var thumbnail: String? = null

    @SerializedName("type")
    private var type: String? = null

    @SerializedName("url")
    private var url: String? = null

}

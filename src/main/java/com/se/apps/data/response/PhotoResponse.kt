/*
 * Gson fills category, the premium flag, thumbnail and url from the annotated keys. Absent keys
 * keep null or false.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class PhotoResponse : BaseResponse() {

    @SerializedName("category")
    private var categoryId: String? = null

    @SerializedName("is_premium")
    private var isPremium = false

    @SerializedName("thumbnail")
    private var thumbnail: String? = null

    @SerializedName("url")
    private var url: String? = null

}

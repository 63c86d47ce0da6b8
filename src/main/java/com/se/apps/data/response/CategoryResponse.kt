/*
 * Gson maps the id, is_enabled and name keys. isEnabled is nullable, so an absent key stays null,
 * not false.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class CategoryResponse : BaseResponse() {

    @SerializedName("id")
    private var id: String? = null

    @SerializedName("is_enabled")
    private var isEnabled: Boolean? = null

    @SerializedName("name")
    private var name: String? = null

}

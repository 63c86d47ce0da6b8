/*
 * Gson maps the category and photos arrays into CategoryResponse and PhotoResponse lists.
 */
package com.se.apps.data.response

import com.google.gson.annotations.SerializedName

class WallpaperResponse : BaseResponse() {

    @SerializedName("category")
    private var categoryList: List<CategoryResponse>? = null

    @SerializedName("photos")
    private var photoList: List<PhotoResponse>? = null

}

package com.se.apps.util.extension

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener

class ImageLoadListener : RequestListener<Drawable> {

    /**
     * Returning false lets Glide continue its normal failure handling, such as showing the error
     * placeholder.
     */
    override fun onLoadFailed(e: GlideException?): Boolean {
        return false
    }

    override fun onResourceReady(resource: Any?): Boolean {
        val drawable = resource as Drawable

        throw NullPointerException()
    }
}

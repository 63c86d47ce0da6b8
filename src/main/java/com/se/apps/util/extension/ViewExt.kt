/*
 * View helpers for throttled clicks and visibility. Safe clicks drop repeat clicks within 300 ms,
 * and hide uses GONE, which removes the view from layout.
 */
package com.se.apps.util.extension

import android.view.View
import com.se.apps.util.SafeOnClickListener

fun View.setSafeOnClickListener(onSafeClick: (View?) -> Unit) {
    setOnClickListener(SafeOnClickListener(300) { onSafeClick(it) })
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

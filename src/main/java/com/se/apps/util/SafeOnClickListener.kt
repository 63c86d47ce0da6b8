/*
 * Wraps a click action so that clicks arriving within minimumInterval milliseconds of the last
 * accepted one, measured on elapsedRealtime, are dropped.
 */
package com.se.apps.util

import android.os.SystemClock
import android.view.View

class SafeOnClickListener(
    private val minimumInterval: Long,
    private val clickAction: (View?) -> Unit
) : View.OnClickListener {

    companion object {
        /**
         * Lives in the companion, so one timestamp is shared by every listener, and a click on any
         * view blocks all other views for the interval.
         */
        private var lastClickTime: Long = 0
    }

    override fun onClick(v: View?) {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < minimumInterval) {
            return
        }

        lastClickTime = SystemClock.elapsedRealtime()
        clickAction(v)
    }

}

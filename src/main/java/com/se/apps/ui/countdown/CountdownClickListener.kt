/*
 * Handles the countdown screen's buttons by kind. Kind 0 posts cancel_activating_alarm and closes.
 * Any other kind destroys the countdown native ad and cancels the pending tick so it cannot fire
 * after closing, then posts exit_app and closes.
 */
package com.se.apps.ui.countdown

import android.view.View

import com.se.apps.util.MyApplication
import com.se.apps.util.extension.postEvent

// Click handlers of the countdown screen: 0 cancels, any other kind exits the app.
class CountdownClickListener(
    private val activity: CountdownActivity,
    private val viewListenerKind: Int
) : (View?) -> Unit {
    override fun invoke(v: View?) {
        when (viewListenerKind) {
            0 -> {
                activity.postEvent("cancel_activating_alarm")
                activity.finish()
            }
            else -> {
                val adsManager = MyApplication.instance.adsManager
                adsManager.destroyNativeAd(adsManager.countdownKey)
                activity.countdownJob?.cancel()
                activity.countdownJob = null

                activity.postEvent("exit_app")
                activity.finish()
            }
        }
    }
}

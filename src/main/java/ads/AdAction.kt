/*
 * Wraps one of two ad follow-up routines as a no-argument function, chosen by index: branch 0
 * loads the click-sound interstitial for the activity target and then runs the callback, and any
 * other index clears the interstitial, runs the callback and then the optional payload.
 */
package ads

import app.main.MainActivityAction
import com.se.apps.data.model.InterAdModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.AdsManager

class AdAction(
    private val target: Any?,
    private val callback: () -> Any?,
    private val payload: Any?,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            // Requires callback to be a MainActivityAction and payload an AdsManager, or the casts
            // throw.
            0 -> {
                (this.target as BaseActivity<*, *, *>?)?.let {
                    (this.payload as AdsManager).loadClickSoundInterAd(it)
                }
                (this.callback as MainActivityAction).invoke()
            }

            else -> {
                (this.target as InterAdModel).apply {
                    // Dropped before the callback runs.
                    interstitialAd = null
                    callback.invoke()
                }
                (this.payload as (() -> Any?)?)?.invoke()
            }
        }
    }
}

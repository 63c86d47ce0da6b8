/*
 * Receives a freshly loaded interstitial, stores it in the model with its load time, then runs the
 * optional callback and calls setup on the manager's ctx.
 */
package ads

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.se.apps.data.model.InterAdModel
import com.se.apps.util.AdsManager
import com.se.apps.util.extension.setup

class InterAdLoadedHandler(
    private val model: InterAdModel,
    private val manager: AdsManager,
    private val onLoaded: (() -> Any?)?
) : (InterstitialAd) -> Unit {

    override fun invoke(interstitialAd: InterstitialAd) {
        model.apply {
            this.interstitialAd = interstitialAd
            loaded = false
            // Whole seconds since the epoch, truncated to Int; for example, 5,999 ms gives 5.
            loadedAtSeconds = (System.currentTimeMillis() / 1000L).toInt()
        }
        onLoaded?.invoke()
        manager.ctx.setup()
    }
}

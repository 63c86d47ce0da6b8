/*
 * Receives a freshly loaded native ad for the ad unit adKey and stores it in the model. Before
 * storing it, adKey is matched against the five native ad ids in the app's ads config. The manager
 * destroys the native ad held under the matching slot key. An unmatched or null key destroys
 * nothing. It then stamps the load time, runs the optional callback and calls setup on the
 * manager's ctx.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd
import com.se.apps.data.model.NativeAdModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.setup

class NativeAdLoadedHandler(
    private val adKey: String?,
    private val activity: BaseActivity<*, *, *>,
    private val manager: AdsManager,
    private val model: NativeAdModel,
    private val onLoaded: (() -> Any?)?
) : (NativeAd) -> Unit {

    override fun invoke(nativeAd: NativeAd) {
        // The ids are read from the config on each call. If two ids are equal, only the first
        // matching branch runs.
        when (adKey) {
            MyApplication.getInstance().adsConfig.languageAdId -> {
                manager.destroyNativeAd(manager.languageKey)
            }

            MyApplication.getInstance().adsConfig.homeAdId -> {
                manager.destroyNativeAd(manager.homeKey)
            }

            MyApplication.getInstance().adsConfig.previewAdId -> {
                manager.destroyNativeAd(manager.previewKey)
            }

            MyApplication.getInstance().adsConfig.countdownAdId -> {
                manager.destroyNativeAd(manager.countdownKey)
            }

            MyApplication.getInstance().adsConfig.helpAdId -> {
                manager.destroyNativeAd(manager.helpKey)
            }
        }

        model.apply {
            this.nativeAd = nativeAd
            // Whole seconds since the epoch, truncated to Int.
            loadedAtSeconds = (System.currentTimeMillis() / 1000L).toInt()
            loaded = false
        }

        // Runs only after the model holds the new ad, so the callback can use it.
        onLoaded?.invoke()
        manager.ctx.setup()
    }
}

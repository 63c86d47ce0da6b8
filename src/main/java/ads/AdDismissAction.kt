/*
 * Bundles the cleanup for one dismissed ad as a no-argument function. Each constructor fixes index
 * and the type held in each field, and invoke casts the fields back by index. Index 0 serves
 * interstitials: it drops the ad, runs onLoaded or else payload, then the optional extra. Index 1
 * serves native ads: it marks the model unloaded, runs onLoaded, and stops and hides an optional
 * animation view.
 */
package ads

import com.airbnb.lottie.LottieAnimationView
import com.se.apps.data.model.InterAdModel
import com.se.apps.data.model.NativeAdModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.extension.hide

class AdDismissAction : () -> Unit {

    /**
     * 0 from the interstitial constructor, 1 from the native one; invoke depends on it to cast
     * target, payload and extra correctly.
     */
    private val index: Int
    private val target: Any?
    private val onLoaded: (() -> Any?)?
    private val payload: Any?
    private val extra: Any?

    constructor(
        target: InterAdModel,
        onLoaded: (() -> Any?)?,
        payload: () -> Any?,
        extra: (() -> Any?)?
    ) {
        this.index = 0
        this.target = target
        this.onLoaded = onLoaded
        this.payload = payload
        this.extra = extra
    }

    constructor(
        target: BaseActivity<*, *, *>,
        @Suppress("UNUSED_PARAMETER") key: String?,
        payload: NativeAdModel,
        onLoaded: (() -> Any?)?,
        extra: LottieAnimationView?
    ) {
        this.index = 1
        this.target = target
        this.onLoaded = onLoaded
        this.payload = payload
        this.extra = extra
    }

    override fun invoke() {
        when (index) {
            0 -> {
                (this.target as InterAdModel).apply {
                    interstitialAd = null
                    val onLoaded = this@AdDismissAction.onLoaded
                    // payload is a fallback, so exactly one of onLoaded and payload runs, never
                    // both.
                    if (onLoaded != null) {
                        onLoaded.invoke()
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        (this@AdDismissAction.payload as () -> Any?).invoke()
                    }
                }
                // extra runs after whichever of the two ran, and is skipped when null.
                @Suppress("UNCHECKED_CAST")
                (this.extra as (() -> Any?)?)?.invoke()
            }

            else -> {
                (this.payload as NativeAdModel).apply {
                    // Marked unloaded before onLoaded runs, so the callback sees the cleared
                    // state.
                    loaded = false
                    onLoaded?.invoke()
                }
                (this.extra as LottieAnimationView?)?.apply {
                    // The animation is cancelled before the view is hidden, so no frames keep
                    // running off screen.
                    cancelAnimation()
                    hide()
                }
            }
        }
    }
}

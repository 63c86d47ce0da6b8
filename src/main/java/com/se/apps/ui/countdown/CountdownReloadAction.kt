package com.se.apps.ui.countdown

// Kind 0 schedules a native ad reload after a delay, any other kind reloads it at once.
class CountdownActivityReloadActionKinds(
    private val activity: CountdownActivity,
    private val reloadActionKind: Int
) : () -> Unit {
    override fun invoke() {
        when (reloadActionKind) {
            0 -> {
                // Kind 1 is the immediate reload, so kind 0 runs loadNativeAd once after 500 ms.
                val _reloadAction = CountdownActivityReloadActionKinds(activity, 1)
                activity.presenter.delayBeforeDoSomething(delayMillis = 500, doWithDelay = _reloadAction)
            }
            else -> activity.loadNativeAd()
        }
    }
}

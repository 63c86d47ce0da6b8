package com.se.apps.ui.countdown

// Kind 0 schedules a native ad reload after a delay, any other kind reloads it at once.
class CountdownReloadAction(
    private val activity: CountdownActivity,
    private val reloadActionKind: Int
) : () -> Unit {
    override fun invoke() {
        when (reloadActionKind) {
            0 -> {
                // Kind 1 is the immediate reload, so kind 0 runs loadNativeAd once after 500 ms.
                activity.presenter.delayBeforeDoSomething(delayMillis = 500, doWithDelay = CountdownReloadAction(activity, 1))
            }
            else -> activity.loadNativeAd()
        }
    }
}

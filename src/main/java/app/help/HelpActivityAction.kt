/*
 * Runs one of three help-screen steps chosen by caseIndex: 0 closes the activity, 1 waits 500 ms
 * through the presenter and then runs case 2, and any other index loads ads.
 */
package app.help

import com.se.apps.ui.help.HelpActivity

class HelpActivityAction(val activity: HelpActivity, val caseIndex: Int) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                activity.finish()
                return Unit
            }

            1 -> {
                // A new action with case 2 is passed in, so ad loading starts only after the delay
                // has elapsed.
                activity.presenter.delayBeforeDoSomething(delayMillis = 500L, doWithDelay = HelpActivityAction(activity, 2))
                return Unit
            }

            else -> {
                activity.loadAds()
                return Unit
            }
        }
    }
}

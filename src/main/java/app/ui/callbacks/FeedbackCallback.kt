/*
 * Zero-argument callback chosen by kind: 0 finishes the feedback activity and returns Unit, and
 * any other kind returns a new FeedbackTextWatcher for it.
 */
package app.ui.callbacks

import com.se.apps.ui.feedback.FeedbackActivity
import com.se.apps.ui.feedback.FeedbackTextWatcher

class FeedbackCallback(val activity: FeedbackActivity, val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> { activity.finish(); Unit }
            else -> FeedbackTextWatcher(activity)
        }
    }
}

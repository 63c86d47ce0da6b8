/*
 * One-argument callback chosen by kind. Kind 0 closes the presenter's progress dialog and then
 * shows the thanks message on the stored view. Any other kind passes the stored menu item to the
 * main activity's options handler.
 */
package app.ui.callbacks

import android.view.MenuItem
import com.se.apps.ui.feedback.FeedbackPresenterImp
import com.se.apps.ui.feedback.FeedbackView
import com.se.apps.ui.main.MainActivity

class ResultHandler(val target: Any, val kind: Int, val argument: Any) : Function1<Any?, Unit> {

    /**
     * The invoke parameter is never read; each branch uses the constructor's argument through
     * this.
     */
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> {
                val presenter = target as FeedbackPresenterImp
                val view = this.argument as FeedbackView
                presenter.dismissProgressDialog()
                view.showThanksAndFinish()
            }

            else -> {
                // Options Item Selected
                val activity = target as MainActivity
                activity.onOptionsItemSelected(this.argument as MenuItem)
            }
        }
    }
}

package app.ui.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.feedback.FeedbackPresenterImp
import com.se.apps.util.extension.showToast

/**
 * A feedback write that failed: the progress dialog closes and the error toast shows.
 */
class FeedbackFailureListener(val presenter: FeedbackPresenterImp) : OnFailureListener {
    override fun onFailure(e: Exception) {
        presenter.dismissProgressDialog()
        presenter.context.showToast(R.string.msg_error_occur, false)
    }
}

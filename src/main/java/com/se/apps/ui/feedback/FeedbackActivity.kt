/*
 * Collects written feedback and hands it to the presenter. On open, the field takes focus and the
 * keyboard is raised. Submit passes the trimmed text to presenter.sendFeedBack, and
 * showThanksAndFinish, the FeedbackView callback, shows a thank-you toast and closes the screen. A
 * FeedbackTextWatcher is attached only between onStart and onStop, so it recolours the button
 * while the screen is visible.
 */
package com.se.apps.ui.feedback

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivityFeedbackBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.extension.setSafeOnClickListener
import com.se.apps.util.extension.showToast

class FeedbackActivity : BaseActivity<FeedbackView, FeedbackPresenterImp, ActivityFeedbackBinding>(),
    FeedbackView {
    companion object {
        val initialValue = 0
    }

    override fun createBinding() = ActivityFeedbackBinding.inflate(layoutInflater)
    override fun createPresenter() = FeedbackPresenterImp(this)
    override fun createView() = this

    override fun initViews() = binding.run {
        setupToolbar(
            toolbarFeedback,
            R.string.feedback_and_suggestion,
            onBack = {
                finish()
            }
        )

        txtFeedback.run {
            requestFocus()
            // Bring up the soft keyboard for the feedback field
            ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())

            btnSubmit.run {
                setSafeOnClickListener {
                    // Trimming makes spaces or line breaks alone count as empty, so they give the
                    // warning toast and nothing is sent.
                    val message = txtFeedback.text.toString().trim()
                    if (message.isEmpty()) {
                        showToast(R.string.msg_sorry_but_you_have_not_entered_any_feedback, false)
                    } else {
                        presenter.sendFeedBack(message)
                    }
                }
            }
        }
    }

    override fun showThanksAndFinish() {
        showToast(R.string.feedback_thanks, false)
        finish()
    }

    override fun onDestroy() {
        // This runs before super.onDestroy so that any progress dialog the presenter still holds
        // is dismissed while the window exists.
        presenter.dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * The watcher is lazy so that onStart and onStop add and remove the very same instance.
     */
    val textWatcher by lazy {
        FeedbackTextWatcher(this)
    }

    override fun onStart() {
        super.onStart()
        binding.txtFeedback.addTextChangedListener(textWatcher)
    }

    override fun onStop() {
        super.onStop()
        binding.txtFeedback.removeTextChangedListener(textWatcher)
    }
}

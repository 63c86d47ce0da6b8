package com.se.apps.ui.feedback

import com.se.apps.ui.base.BaseView

/**
 * Feedback screen contract: told when the feedback has been stored.
 */
interface FeedbackView : BaseView {
    fun showThanksAndFinish()
}

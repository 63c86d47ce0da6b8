package com.se.apps.ui.feedback

import app.ui.callbacks.UiActionHandler
import com.se.apps.ui.base.BasePresenterImp

class FeedbackPresenterImp(val activity: FeedbackActivity) : BasePresenterImp<FeedbackView>(activity) {

    /**
     * UiActionHandler kind 0 holds the send step: it reads the same trimmed text from the field,
     * checks the network and stores the document.
     */
    fun sendFeedBack(message: String) = UiActionHandler(0, activity).invoke(message)
}

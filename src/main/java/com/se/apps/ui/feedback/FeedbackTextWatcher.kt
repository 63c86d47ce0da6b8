/*
 * Switches the submit button between a grey and an accent round background whenever the feedback
 * field becomes empty or non-empty. It reads the field through the activity's binding rather than
 * through the Editable it is passed.
 */
package com.se.apps.ui.feedback

import android.text.Editable
import android.text.TextWatcher
import com.phone.touchalarm.antitheft.R

class FeedbackTextWatcher(private val activity: FeedbackActivity) :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) = with(activity.binding) {
        // The check uses the untrimmed text, so spaces alone give the accent background.
        if (txtFeedback.text.toString().isEmpty()) {
            btnSubmit.setBackgroundResource(R.drawable.btn_grey_round)
        } else {
            btnSubmit.setBackgroundResource(R.drawable.btn_accent_round)
        }
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit
}

package com.se.apps.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import com.phone.touchalarm.antitheft.R

/**
 * Full-screen loading dialog with an optional message (lbl_msg). handler and dismissRunnable hold
 * the one pending timeout callback that BasePresenterImp.showProgressDialog schedules.
 */
class MyProgressDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    var handler: Handler? = null
    var dismissRunnable: Runnable? = null

    init {
        setContentView(R.layout.dialog_progress)
    }
}

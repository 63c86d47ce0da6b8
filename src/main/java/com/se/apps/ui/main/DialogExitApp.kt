/*
 * Bottom sheet that offers to leave the app, with an optional block asking the user to rate it.
 * onCreate inflates dialog_exit_app, binds the four views and wires both buttons to
 * ExitDialogAction, which tells them apart by the codes 0 and 1. The rating block and its Lottie
 * animation appear only while the settings flag dontShowRateDialogAgain is false.
 */
package com.se.apps.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.setSafeOnClickListener
import com.se.apps.util.extension.show
import app.main.ExitDialogAction
import app.main.MainActivityAction

class DialogExitApp(ctx: BaseActivity<*, *, *>, val exitCallback: MainActivityAction) : BottomSheetDialog(ctx, R.style.BottomSheetDialogTheme) {
    // region Variables & Components
    val activity: BaseActivity<*, *, *> = ctx


    /**
     * Assigned only in onCreate, so reading any of these before the dialog is created throws.
     */
    lateinit var btnExit: TextView
    lateinit var btnRate: TextView
    lateinit var ltRating: LottieAnimationView
    lateinit var layoutRating: LinearLayout
    // endregion

    // region Lifecycle
    override fun onBackPressed() {
        // The dialog's default back handling runs first, and exitCallback is invoked after it.
        super.onBackPressed()
        exitCallback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_app, null)
        layoutRating = view.findViewById(R.id.layout_rating)
        btnRate = view.findViewById(R.id.btn_rate)
        ltRating = view.findViewById(R.id.lt_rating)
        btnExit = view.findViewById(R.id.btn_exit)
        setContentView(view)
        val settings = MyApplication.instance.settings
        if (!settings.dontShowRateDialogAgain) {
            layoutRating.show()
            ltRating.setMaxFrame(193)
            ltRating.playAnimation()
        }
        btnExit.setSafeOnClickListener(ExitDialogAction(this, 0))
        btnRate.setSafeOnClickListener(ExitDialogAction(this, 1))
    }

    // endregion
}

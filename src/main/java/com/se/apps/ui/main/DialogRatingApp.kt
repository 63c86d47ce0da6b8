/*
 * Bottom sheet with a single rate button over a Lottie animation. onCreate inflates
 * dialog_rating_2, binds both views, caps the animation at frame 193 and passes rate taps to
 * UiActionHandler with code 1 and this dialog.
 */
package com.se.apps.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import app.ui.callbacks.UiActionHandler
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.extension.setSafeOnClickListener

class DialogRatingApp(ctx: BaseActivity<*, *, *>) : BottomSheetDialog(ctx, R.style.BottomSheetDialogTheme) {
    // region Variables & Components
    val activity: BaseActivity<*, *, *> = ctx


    /**
     * Both stay unset until onCreate runs, so using them earlier throws.
     */
    lateinit var btnRate: TextView
    lateinit var ltRating: LottieAnimationView
    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rating_2, null)
        btnRate = view.findViewById(R.id.btn_rate)
        ltRating = view.findViewById(R.id.lt_rating)
        setContentView(view)
        ltRating.setMaxFrame(193)
        btnRate.setSafeOnClickListener(UiActionHandler(1, this))
    }


    // endregion
}

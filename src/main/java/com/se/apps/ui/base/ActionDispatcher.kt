/*
 * Maps an integer case to one fixed action on a target passed in untyped, so one Function0 class
 * can stand in for many small lambdas. Each case casts the target to the type that case needs, and
 * a target of the wrong type throws ClassCastException when invoke runs. Some cases build or look
 * up a value and return it. The rest run side effects and return Unit.
 */
package com.se.apps.ui.base

import android.view.LayoutInflater
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.language.LanguageActivity
import com.se.apps.ui.language.LanguageAdapter
import com.se.apps.ui.removeads.RemoveAdsActivity
import com.se.apps.ui.removeads.RemoveAdsPresenterImp
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.extension.getCountryCode
import com.se.apps.util.extension.postEvent
import com.se.apps.widget.MyProgressDialog

class ActionDispatcher(private val caseId: Int, private val target: Any?) : Function0<Any?> {

    override fun invoke(): Any? {

        // Only the case decides the cast, so the same target gives different results under
        // different cases.
        return when (caseId) {
            0 -> {
                // Cases 0 and 1 return the target itself, unchanged, after checking its type with
                // the cast.
                val activity = target as BaseActivity<*, *, *>

                activity
            }

            1 -> {
                val fragment = target as BaseFragment<*, *, *>

                fragment
            }

            2 -> {
                val presenter = target as BasePresenterImp<*>

                // Builds a new dialog on each call, with the same style as the presenter's own
                // lazy progressDialog, so it is a separate instance from that one.
                MyProgressDialog(presenter.context, R.style.Dialog_FullScreen)
            }

            3 -> {
                val interactor = target as IapInteractor

                interactor.activity.getCountryCode()
            }

            4 -> {
                val activity = target as LanguageActivity

                activity.finish()
                Unit
            }

            5 -> {
                val adapter = target as LanguageAdapter

                LayoutInflater.from(adapter.activity)
            }

            6 -> {
                val activity = target as RemoveAdsActivity

                // The presenter's dialog is dismissed before finish, so it is not left showing
                // over a finishing activity.
                activity.presenter.dismissProgressDialog()
                activity.finish()
                Unit
            }

            7 -> {
                val presenter = target as RemoveAdsPresenterImp

                IapInteractor(presenter.activity)
            }

            8 -> {
                val activity = target as SettingsActivity

                // The event is posted before finish.
                activity.postEvent("back_settings")
                activity.finish()
                Unit
            }

            9 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            10 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            11 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            12 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            13 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            else -> {
                (target as Function0<*>).invoke()
                Unit
            }
        }


    }
}

/*
 * Handles the exit dialog's buttons by caseIndex. Case 0 closes the dialog if it is showing and
 * runs its exit callback. Any other index opens the store page, records that the rate dialog is
 * not to be shown again, and then runs the same callback without dismissing the dialog.
 */
package app.main

import android.view.View
import com.se.apps.ui.main.DialogExitApp
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication

class ExitDialogAction(val dialog: DialogExitApp, val caseIndex: Int) : (View?) -> Unit {
    override fun invoke(view: View?) {
        when (caseIndex) {
            0 -> {
                if (dialog.isShowing) dialog.dismiss()
                dialog.exitCallback()
                return Unit
            }

            else -> {
                val activity = dialog.activity
                CommonUtil.openPlayStore(activity)
                val settings = MyApplication.instance.settings
                // The flag is set on the shared settings object and then written out, so the
                // change is both in memory and saved.
                settings.dontShowRateDialogAgain = true
                CommonUtil.saveAppSettings(activity, settings)
                dialog.exitCallback()
                return Unit
            }
        }
    }
}

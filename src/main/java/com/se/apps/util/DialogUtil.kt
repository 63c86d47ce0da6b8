/*
 * Builds the app's dialogs: a shared factory makes a dialog with no title, a transparent
 * background, a fixed width and a chosen cancelable flag, and the help dialog is built on it.
 * Showing the help dialog records a preference flag that CommonUtil.didShowHelpDialog reads.
 */
package com.se.apps.util

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import com.phone.touchalarm.antitheft.R
import android.widget.TextView
import com.se.apps.util.extension.setSafeOnClickListener

object DialogUtil {
    fun createDialog(context: Context?, layoutId: Int, autoDismiss: Boolean): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.setContentView(layoutId)
        // Width comes from dimen_340 and height wraps the content.
        dialog.window?.setLayout(
            context?.resources?.getDimension(R.dimen.dimen_340)?.toInt() ?: 0,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(autoDismiss)
        return dialog
    }

    /**
     * Returns null and shows nothing when the context is null.
     */
    fun showHelpDialog(context: Context?, dismissAction: () -> Unit) = context?.run {
        val helpDialog = createDialog(this, R.layout.dialog_help, false)
        val lblFaq2Msg = helpDialog.findViewById<TextView>(R.id.lbl_faq2_msg)!!
        val btnOk = helpDialog.findViewById<TextView>(R.id.btn_ok)!!
        // Both placeholders in the FAQ message take the same tap_to_deactivate text.
        lblFaq2Msg.text = String.format(
            getString(R.string.faq_2_msg),
            getString(R.string.tap_to_deactivate),
            getString(R.string.tap_to_deactivate)
        )

        btnOk.setSafeOnClickListener {
            if (helpDialog.isShowing) helpDialog.dismiss()
            dismissAction()
        }

        // The flag is saved only when the dialog is actually shown here.
        if (helpDialog.isShowing.not()) {
            helpDialog.show()
            "did_show_help_dialog".let {
                SharedPreferencesUtil.putValue(
                    MyApplication.instance.preferences,
                    it,
                    true
                )
            }
        }
    }
}

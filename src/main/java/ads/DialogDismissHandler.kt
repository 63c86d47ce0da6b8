/*
 * Click handler that closes a dialog if it is still showing and then runs an optional callback;
 * both index branches do the same.
 */
package ads

import android.app.Dialog
import android.view.View

class DialogDismissHandler(
    private val dialog: Dialog,
    private val onDismissed: (() -> Any?)?,
    private val index: Int
) : (View) -> Unit {

    override fun invoke(v: View) {
        when (index) {
            0 -> {
                // dismiss is called only while showing; the callback runs either way.
                if (dialog.isShowing) dialog.dismiss()
                onDismissed?.invoke()
            }

            else -> {
                if (dialog.isShowing) dialog.dismiss()
                onDismissed?.invoke()
            }
        }
    }
}

/*
 * Passes the consent form's dismissal to an optional callback, which runs whatever the outcome.
 */
package app.consent

import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentDismissCallback(
    val activity: AppCompatActivity,
    val onDismissed: (() -> Unit)?
) : ConsentForm.OnConsentFormDismissedListener {
  override fun onConsentFormDismissed(formError: FormError?) {
    // Runs even when formError is non-null; a null callback does nothing.
    onDismissed?.invoke()
  }
}

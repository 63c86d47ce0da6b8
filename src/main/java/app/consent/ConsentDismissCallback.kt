package app.consent

import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentForm

/**
 * Relays consent form dismissal to an optional callback.
 */
class ConsentDismissCallback(
    val activity: AppCompatActivity,
    val onDismissed: (() -> Unit)?
) : ConsentForm.OnConsentFormDismissedListener {
  override fun a() {
    // With no callback given, dismissal does nothing.
    onDismissed?.invoke()
  }
}

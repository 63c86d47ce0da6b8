/*
 * Listens for a UMP consent form being dismissed and does nothing, whether or not a FormError is
 * passed.
 */
package app.settings;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError formError) {
    }
}

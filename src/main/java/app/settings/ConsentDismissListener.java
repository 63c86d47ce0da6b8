package app.settings;

import com.google.android.ump.ConsentForm;
import com.se.apps.ui.settings.SettingsActivity;

/**
 * Dismissing the consent form changes no state in this listener.
 */
public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void a() {
        int i = SettingsActivity.consentState;
    }
}

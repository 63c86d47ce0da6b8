// Stand-in for UMP's UserMessagingPlatform: consent info and forms, answered at once with no network.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return StandInConsentInformation.INSTANCE;
    }

    /** Shows the form only while consent is required; otherwise dismisses at once with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StandInConsentInformation info = StandInConsentInformation.INSTANCE;
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) info.showForm(listener);
        else new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    /** Shows the privacy options form where it is required; elsewhere answers with a FormError. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StandInConsentInformation info = StandInConsentInformation.INSTANCE;
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            info.showForm(listener);
        } else {
            FormError error = new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
        }
    }
}

// Stand-in for UMP's consent information store (not a real UMP class). By default the user is
// outside consent regions: no form, privacy options not required. A test may call
// setRequireConsent(true) to be a user who must consent (form available, privacy options required).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class StandInConsentInformation implements ConsentInformation {
    static final StandInConsentInformation INSTANCE = new StandInConsentInformation();
    private static boolean requireConsent;

    private int status = ConsentStatus.UNKNOWN;
    private boolean updated;

    private StandInConsentInformation() {}

    /** Test switch: true makes this device's user one who must consent. Takes effect on the next update. */
    public static void setRequireConsent(boolean required) { requireConsent = required; }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        if (!requireConsent) status = ConsentStatus.NOT_REQUIRED;
        else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    @Override
    public void reset() {
        status = ConsentStatus.UNKNOWN;
        updated = false;
    }

    @Override
    public int getConsentStatus() { return status; }

    @Override
    public boolean isConsentFormAvailable() { return updated && requireConsent; }

    @Override
    public boolean canRequestAds() {
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return requireConsent ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** A shown form is answered at once: consent obtained, dismissed with no error. */
    void showForm(ConsentForm.OnConsentFormDismissedListener listener) {
        status = ConsentStatus.OBTAINED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}

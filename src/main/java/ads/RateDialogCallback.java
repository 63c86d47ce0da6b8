/*
 * Acts as the positive action of a rate-app dialog, as a Kotlin one-argument function. It opens
 * the Play Store for the activity and closes the dialog if it is still showing. Outside the first
 * run, it stores a setting so the prompt stays hidden. It then runs an optional dismissal
 * callback. The argument given to invoke is ignored, and Unit is returned.
 */
package ads;

import android.app.Dialog;

import com.se.apps.data.model.AppSettingsModel;
import com.se.apps.ui.base.BaseActivity;
import com.se.apps.util.CommonUtil;
import com.se.apps.util.MyApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RateDialogCallback implements Function1 {
    public final BaseActivity activity;
    public final Dialog dialog;
    public final boolean firstTime;
    public final Function0 onDismiss;

    public RateDialogCallback(BaseActivity activity, Dialog dialog, boolean firstTime, BaseActivity baseActivity, Function0 onDismiss) {
        this.activity = activity;
        this.dialog = dialog;
        this.firstTime = firstTime;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object obj) {
        Dialog dialog = this.dialog;
        BaseActivity activity = this.activity;
        CommonUtil.INSTANCE.openPlayStore(activity);
        // The dismiss call is guarded by isShowing, so the callback still works when the dialog
        // was already closed before it ran.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Except on the first run, the choice is saved so the rating prompt stays hidden.
        // Settings are written only when the flag is not already set.
        if (!this.firstTime) {
            if (!MyApplication.Companion.getInstance().getSettings().getDontShowRateDialogAgain()) {
                // The settings model taken from the application gets the flag set and is then
                // passed to CommonUtil.saveAppSettings with the activity.
                AppSettingsModel model = MyApplication.Companion.getInstance().getSettings();
                model.setDontShowRateDialogAgain(true);
                CommonUtil.INSTANCE.saveAppSettings(activity, model);
            }
        }
        MyApplication.Companion.getInstance().getAdsManager().getClass();
        Function0 onDismiss = this.onDismiss;
        // onDismiss is optional; when it is null, the step is skipped and invoke still returns
        // Unit.
        if (onDismiss != null) {
            onDismiss.invoke();
        }
        return Unit.INSTANCE;
    }
}

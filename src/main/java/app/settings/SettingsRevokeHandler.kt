package app.settings

import android.view.View
import com.google.android.ump.UserMessagingPlatform
import com.se.apps.databinding.ActivitySettingsBinding
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.CommonUtil

/**
 * Case 0 checks for an update on the store page; any other index resets the user's consent.
 */
class SettingsRevokeHandler(
    val caseIndex: Int,
    val binding: ActivitySettingsBinding,
    val activity: SettingsActivity,
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        when (caseIndex) {
            0 -> CommonUtil.openPlayStore(activity)

            else -> {
                val consentInfo = activity.consentInfo ?: UserMessagingPlatform.getConsentInformation(activity)
                activity.consentInfo = consentInfo
                consentInfo.reset()
            }
        }
    }
}

/*
 * Saves a settings switch the moment it is toggled: the shared settings object from MyApplication
 * is changed in place, then handed to saveAppSettings.
 */
package app.settings

import android.widget.CompoundButton
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication

/**
 * Case 0 saves the flash switch and any other index the vibration switch.
 */
class SettingsCheckListener(val activity: SettingsActivity, val caseIndex: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val settings = MyApplication.getInstance().settings
        when (caseIndex) {
            0 -> settings.isFlashEnabled = isChecked
            else -> settings.isVibrationEnabled = isChecked
        }
        // Both cases reach this call, so every toggle is saved at once and nothing waits for the
        // screen to close.
        CommonUtil.saveAppSettings(activity, settings)
    }
}

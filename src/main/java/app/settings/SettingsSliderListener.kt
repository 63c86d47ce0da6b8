package app.settings

import com.google.android.material.slider.RangeSlider
import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivitySettingsBinding
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.getDurationLabel
import com.se.apps.util.extension.getIntervalLabel
import com.se.apps.util.extension.getSensitivityLabel

/**
 * Case 0 is the activation delay, 1 the volume, 2 the duration and any other index the
 * sensitivity. Each change relabels its slider and saves the settings.
 */
class SettingsSliderListener(
    val caseIndex: Int,
    val binding: ActivitySettingsBinding,
    val activity: SettingsActivity,
) : RangeSlider.OnChangeListener {

    constructor(activity: SettingsActivity, binding: ActivitySettingsBinding) : this(3, binding, activity)

    override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
        val settings = MyApplication.getInstance().settings
        when (caseIndex) {
            0 -> {
                settings.activationDelay = value
                binding.lblDelay.text = activity.getDurationLabel(value)
            }

            1 -> {
                // Slider steps are tens of percent: step 7 saves 70.
                settings.alarmVolume = value.toInt() * 10
                binding.lblVolume.text = String.format(activity.getString(R.string.value_percent), settings.alarmVolume)
            }

            2 -> {
                settings.duration = value
                binding.lblDuration.text = activity.getIntervalLabel(value)
            }

            else -> {
                settings.motionThreshold = toMotionThreshold(value)
                binding.lblSensitive.text = activity.getSensitivityLabel(settings.motionThreshold)
            }
        }
        CommonUtil.saveAppSettings(activity, settings)
    }

    companion object {
        /**
         * Slider steps 1 to 6 give the thresholds 10, 8, 6, 4, 2 and 0.45: a higher step is a
         * lower threshold, so a lighter jolt rings.
         */
        fun toMotionThreshold(step: Float) = when (step) {
            1f -> 10f
            2f -> 8f
            3f -> 6f
            4f -> 4f
            5f -> 2f
            else -> 0.45f
        }
    }
}

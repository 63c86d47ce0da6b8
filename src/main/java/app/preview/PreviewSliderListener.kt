/*
 * Updates the preview screen's labels as a range slider moves. Case 0 writes the volume as a
 * percentage, and any other index writes the interval text from getIntervalLabel.
 */
package app.preview

import com.google.android.material.slider.RangeSlider
import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivityPreviewBinding
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.util.extension.getIntervalLabel

class PreviewSliderListener(
    val caseIndex: Int,
    val binding: ActivityPreviewBinding,
    val activity: PreviewActivity,
) : RangeSlider.OnChangeListener {
    override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
        when (caseIndex) {
            0 -> {
                val string = activity.getString(R.string.value_percent)
                // The value is truncated before scaling, so each whole step is 10 percent: 7.9
                // becomes 7 and then 70, formatted through the value_percent string.
                val text = String.format(string, value.toInt() * 10)
                binding.lblVolume.setText(text)
                return
            }

            else -> {
                // Runs on every change, whether or not fromUser is set.
                val text = activity.getIntervalLabel(value)
                binding.lblDuration.setText(text)
                return
            }
        }
    }
}

/*
 * Handles the preview screen's controls by caseIndex. Case 0 is the play/pause button: it flips
 * playback through the activity, shows or hides the sound-effect animation, and swaps the button
 * icon to match the new state. Cases 1 to 11 and the fallback each pass one sound button and its
 * sound name to updateSelection.
 */
package app.preview

import android.view.View
import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivityPreviewBinding
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.show

class PreviewControlAction(
    val caseIndex: Int,
    val binding: ActivityPreviewBinding,
    val activity: PreviewActivity,
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        when (caseIndex) {
            0 -> {
                // isPlaying is read before the change, so this branch stops running playback. The
                // icon then shows play for the next tap.
                if (activity.isPlaying) {
                    activity.stopPlayback()

                    val animationView = activity.binding.ltSoundEffect
                    // The check skips cancel and hide when the view is already not visible, so a
                    // stop with no visible animation only changes the icon.
                    if (animationView.visibility == View.VISIBLE) {
                        // stop the animation before hiding it
                        animationView.cancelAnimation()
                        animationView.hide()
                    }
                    binding.imgPlay.setImageResource(R.drawable.ic_play)
                } else {
                    activity.startPlayback()

                    val animationView = activity.binding.ltSoundEffect
                    // Only a view that is GONE gets shown and started. An INVISIBLE view stays as
                    // it is, and its animation does not start.
                    if (animationView.visibility == View.GONE) {
                        animationView.show()
                        animationView.playAnimation()
                    }
                    binding.imgPlay.setImageResource(R.drawable.ic_pause)
                }
                return Unit
            }

            1 -> {
                activity.updateSelection(binding.btnSoundPolice, "police")
                return Unit
            }

            2 -> {
                activity.updateSelection(binding.btnSoundAlarm, "alarm")
                return Unit
            }

            3 -> {
                activity.updateSelection(binding.btnSoundBuzz, "buzz")
                return Unit
            }

            4 -> {
                activity.updateSelection(binding.btnSoundDog, "dog")
                return Unit
            }

            5 -> {
                activity.updateSelection(binding.btnSoundClock, "clock")
                return Unit
            }

            6 -> {
                activity.updateSelection(binding.btnSoundYahoo, "yahoo")
                return Unit
            }

            7 -> {
                activity.updateSelection(binding.btnSoundBroken, "broken")
                return Unit
            }

            8 -> {
                activity.updateSelection(binding.btnSoundAircraft, "aircraft")
                return Unit
            }

            9 -> {
                activity.updateSelection(binding.btnSoundSpeaker, "speaker")
                return Unit
            }

            10 -> {
                activity.updateSelection(binding.btnSoundBeep, "beep")
                return Unit
            }

            11 -> {
                activity.updateSelection(binding.btnSoundThunder, "thunder")
                return Unit
            }

            else -> {
                activity.updateSelection(binding.btnSoundGame, "game")
                return Unit
            }
        }
    }
}

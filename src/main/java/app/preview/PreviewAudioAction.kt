/*
 * Supplies preview-screen pieces by caseIndex. Case 0 fetches the AudioManager system service and
 * case 1 reads the music stream's maximum volume. Any other index stops playback, posts the
 * "back_preview" event and closes the screen.
 */
package app.preview

import android.content.Context
import android.media.AudioManager
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.util.extension.postEvent

class PreviewAudioAction(val activity: PreviewActivity, val caseIndex: Int) : () -> Any {
    override fun invoke(): Any {
        when (caseIndex) {
            0 -> {
                return activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }

            1 -> {
                // The Int comes back boxed as Any, so callers cast it.
                return activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            }

            else -> {
                activity.stopPlayback()
                activity.postEvent("back_preview")
                activity.finish()
                return Unit
            }
        }
    }
}

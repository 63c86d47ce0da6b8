/*
 * Lets the user pick one of twelve alarm sounds, hear it looping on the music stream, and adjust
 * volume, duration, vibration and flash before saving. initViews reads the sound name from the
 * launch extra, fills the controls from the stored settings, hides options the hardware lacks,
 * loads ads and wires the buttons. updateSelection keeps the highlighted button, icon, toolbar
 * title and soundName in step, and restarts a running preview with the new sound. startPlayback
 * saves the current music volume before raising it to the stored alarm level, and stopPlayback
 * puts it back, so the two calls must pair up; onDestroy calls stopPlayback before the activity
 * goes away.
 */
package com.se.apps.ui.preview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.ImageView
import app.preview.PreviewAudioAction
import app.preview.PreviewControlAction
import app.ui.callbacks.UiActionHandler
import androidx.core.view.isVisible
import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivityPreviewBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.getIntervalLabel
import com.se.apps.util.extension.getSoundResId
import com.se.apps.util.extension.getVibrator
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.setSafeOnClickListener

class PreviewActivity : BaseActivity<PreviewView, PreviewPresenterImp, ActivityPreviewBinding>(), PreviewView {

    companion object {
        /**
         * The sound name travels as the "param_sound" extra and may be null; initViews then leaves
         * soundName null, which shows the police icon, highlights the police button and gives an
         * empty title.
         */
        fun start(ctx: BaseActivity<*, *, *>, soundName: String?) {
            val intent = Intent(ctx, PreviewActivity::class.java)
            intent.putExtra("param_sound", soundName)
            ctx.startActivity(intent)
        }

        /**
         * Any name not listed, including null and "police" itself, falls through to the police
         * icon.
         */
        fun getSoundIcon(soundName: String?) = when (soundName) {
            "speaker" -> R.drawable.ic_sound_speaker
            "broken" -> R.drawable.ic_sound_broken
            "thunder" -> R.drawable.ic_sound_electrical
            "aircraft" -> R.drawable.ic_sound_aircraft
            "dog" -> R.drawable.ic_sound_dog
            "beep" -> R.drawable.ic_sound_beep
            "buzz" -> R.drawable.ic_sound_buzz
            "game" -> R.drawable.ic_sound_game
            "alarm" -> R.drawable.ic_sound_alarm
            "clock" -> R.drawable.ic_sound_clock
            "yahoo" -> R.drawable.ic_sound_yahoo
            else -> R.drawable.ic_sound_police
        }
    }

    /**
     * Key of the selected sound; it picks the icon, the title, the highlighted button and the
     * resource that startPlayback plays.
     */
    var soundName: String? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Stays -1 until the first startPlayback; stopPlayback only writes it back when a player
     * exists, so -1 is not sent to the AudioManager by that path.
     */
    private var savedVolume = -1

    val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val maxVolume by lazy { audioManager.getStreamMaxVolume(
        AudioManager.STREAM_MUSIC) }

    /**
     * Set by startPlayback and cleared by stopPlayback; updateSelection reads it to decide whether
     * to restart with the new sound.
     */
    var isPlaying = false

    override fun createPresenter() = PreviewPresenterImp(this)

    override fun createView() = this

    override fun createBinding() = ActivityPreviewBinding.inflate(layoutInflater)

    override fun initViews() {
        intent.extras?.let {
            if (it.containsKey("param_sound")) {
                soundName = it.getString("param_sound")
            }
        }

        binding.apply {
            setupToolbar(toolbarPreview, getSoundLabel(soundName)) {
                onBackPressed()
            }

            if (MyApplication.instance.settings.isNavBarHidden) {
                hideSystemBars()
            }

            imgSound.setImageResource(getSoundIcon(soundName))
            // newSelected equals soundName here, so updateSelection takes its else branch and only
            // highlights the button of the launched sound.
            updateSelection(null, soundName)

            // init alarm volume
            val settings = MyApplication.instance.settings
            // The stored volume is a percent and the slider counts tenths, with integer division:
            // a stored 75 sets the slider to 7 while the label still shows 75%.
            slVolume.setValues((settings.alarmVolume / 10).toFloat())
            lblVolume.text = String.format(getString(R.string.value_percent), settings.alarmVolume)

            // init alarm duration
            slDuration.setValues(settings.duration)
            lblDuration.text = getIntervalLabel(settings.duration)

            // enable/ disable vibration mode
            swVibration.isChecked = settings.isVibrationEnabled

            // enable/ disable flash mode
            swFlash.isChecked = settings.isFlashEnabled

            // hide flash options if the device has no camera flash
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                vwDividerFlash.hide()
                labelFlash.hide()
                swFlash.hide()
            }
            // hide vibration options if the device has no vibrator
            if (!getVibrator().hasVibrator()) {
                vwDividerVibration.hide()
                labelVibration.hide()
                swVibration.hide()
            }

            // ads
            MyApplication.instance.adsManager.apply {
                // The native ad is registered under previewKey, the same key onDestroy passes to
                // destroyNativeAd.
                loadNativeAd(self, findNativeAdModel(previewKey), MyApplication.instance.adsConfig.previewAdId,
                    layoutNativeAd.root, R.layout.layout_native_ad_small)

                showBannerAdaptive(self, layoutAdBanner.root, MyApplication.instance.adsConfig.previewBannerAdId)
                // Loaded under the back_preview key that the save and back handlers post.
                loadInterstitialAd(self, findInterAdModel("back_preview"), MyApplication.instance.adsConfig.backPreviewAdId)
            }

            // Each button passes itself and its key; updateSelection highlights the view and uses
            // the key for the icon, title and sound.
            btnSoundPolice.setSafeOnClickListener {
                updateSelection(it as ImageView, "police")
            }
            btnSoundBroken.setSafeOnClickListener {
                updateSelection(it as ImageView, "broken")
            }
            btnSoundSpeaker.setSafeOnClickListener {
                updateSelection(it as ImageView, "speaker")
            }
            btnSoundThunder.setSafeOnClickListener {
                updateSelection(it as ImageView, "thunder")
            }
            btnSoundYahoo.setSafeOnClickListener {
                updateSelection(it as ImageView, "yahoo")
            }
            btnSoundAircraft.setSafeOnClickListener {
                updateSelection(it as ImageView, "aircraft")
            }
            btnSoundDog.setSafeOnClickListener {
                updateSelection(it as ImageView, "dog")
            }
            btnSoundGame.setSafeOnClickListener {
                updateSelection(it as ImageView, "game")
            }
            btnSoundAlarm.setSafeOnClickListener {
                updateSelection(it as ImageView, "alarm")
            }
            btnSoundBeep.setSafeOnClickListener {
                updateSelection(it as ImageView, "beep")
            }
            btnSoundBuzz.setSafeOnClickListener {
                updateSelection(it as ImageView, "buzz")
            }
            btnSoundClock.setSafeOnClickListener {
                updateSelection(it as ImageView, "clock")
            }

            imgPlay.setSafeOnClickListener(PreviewControlAction(0, binding, this@PreviewActivity))

            // Saves the sound, volume, duration, vibration and flash, stops playback, posts
            // back_preview and closes.
            btnSave.setSafeOnClickListener(UiActionHandler(3, this@PreviewActivity))

            slVolume.addOnChangeListener { _, value, _ ->
                lblVolume.text = String.format(getString(R.string.value_percent), value.toInt() * 10)
                // While a preview plays, moving the slider changes the system music volume right
                // away and shows the system volume UI; stopPlayback restores the level it saved.
                // For example, with a max of 15 and step 7, 15 × 0.7 = 10.5, which becomes 10.
                if (mediaPlayer != null) audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                        maxVolume.times(value.div(10)).toInt(),
                    AudioManager.FLAG_SHOW_UI
                )
            }
            // Only the label follows the slider; the duration is stored by the save handler.
            slDuration.addOnChangeListener { _, value, _ ->
                lblDuration.text = getIntervalLabel(value)
            }
        }
    }

    /**
     * Unlike getSoundIcon, an unknown or null name gives an empty title rather than falling back
     * to police.
     */
    private fun getSoundLabel(soundName: String?) = when (soundName) {
        "speaker" -> getString(R.string.speaker)
        "broken" -> getString(R.string.broken)
        "thunder" -> getString(R.string.thunder)
        "police" -> getString(R.string.police)
        "aircraft" -> getString(R.string.aircraft)
        "dog" -> getString(R.string.dog)
        "beep" -> getString(R.string.beep)
        "buzz" -> getString(R.string.buzz)
        "game" -> getString(R.string.game)
        "alarm" -> getString(R.string.alarm)
        "clock" -> getString(R.string.clock)
        "yahoo" -> getString(R.string.yahoo)
        else -> ""
    }

    /**
     * The guard makes a second call while a player exists only set isPlaying, so savedVolume keeps
     * the level from before the preview instead of the already raised one.
     */
    fun startPlayback() {
        if (mediaPlayer == null) {
            // Must be read before the volume is raised below, because stopPlayback restores
            // exactly this value.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val settings = MyApplication.instance.settings
            // For example, with a max of 15 and a stored volume of 40, 15 × 0.4 = 6.0, so the
            // stream is set to 6.
            val targetVolume =
                maxVolume.times(settings.alarmVolume / 100F)
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC, targetVolume.toInt(), 0
            )
            mediaPlayer = MediaPlayer.create(this, getSoundResId(soundName))
            mediaPlayer?.apply {
                // Looping keeps the sound going until stopPlayback is called.
                isLooping = true
                // Hardware volume keys adjust the music stream while this screen is shown.
                volumeControlStream = AudioManager.STREAM_MUSIC
                start()
            }
        }

        isPlaying = true
    }

    /**
     * With no player it neither releases nor restores anything, only clears the state, so
     * onDestroy and updateSelection can call it at any time.
     */
    fun stopPlayback() {
        mediaPlayer?.apply {
            stop()
            reset()
            release()

            // The volume is restored only after the player is released, so the preview does not
            // briefly play at the user's old level.
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC, savedVolume, 0
            )
        }
        // Clearing the field lets the next startPlayback create a fresh player and save the volume
        // again.
        mediaPlayer = null
        isPlaying = false
    }

    /**
     * currentView is the button of the old soundName, with police for null or unknown names. For
     * example, while police plays and dog is tapped: police loses its highlight, dog gains it,
     * icon and title become dog, and playback stops (restoring the saved volume) and restarts with
     * dog (saving that same level again).
     */
    fun updateSelection(currentSelectedView: ImageView?, newSelected: String?) {
        val currentView = when (soundName) {
            "speaker" -> binding.btnSoundSpeaker
            "broken" -> binding.btnSoundBroken
            "thunder" -> binding.btnSoundThunder
            "police" -> binding.btnSoundPolice
            "aircraft" -> binding.btnSoundAircraft
            "dog" -> binding.btnSoundDog
            "beep" -> binding.btnSoundBeep
            "buzz" -> binding.btnSoundBuzz
            "game" -> binding.btnSoundGame
            "alarm" -> binding.btnSoundAlarm
            "clock" -> binding.btnSoundClock
            "yahoo" -> binding.btnSoundYahoo
            else -> binding.btnSoundPolice
        }

        // Tapping the already selected sound skips the restart and only reasserts its highlight.
        if (newSelected != soundName) {
            currentView.setBackgroundResource(R.drawable.btn_item_sound)
            currentSelectedView?.setBackgroundResource(R.drawable.btn_item_sound_selected)

            // Change sound icon
            binding.imgSound.setImageResource(getSoundIcon(newSelected))
            binding.toolbarPreview.title = getSoundLabel(newSelected)
            soundName = newSelected
            if (isPlaying) {
                stopPlayback()
                startPlayback()
            }
        } else {
            currentView.setBackgroundResource(R.drawable.btn_item_sound_selected)
        }

    }

    override fun onBackPressed() {
        // Stops any looping sound and restores the music volume the user had before previewing,
        // then posts back_preview and closes.
        PreviewAudioAction(this, 2).invoke()
    }

    /**
     * The native ad is freed by the key used when it was loaded, and stopPlayback runs so a
     * looping preview and the raised volume do not outlive the screen.
     */
    override fun onDestroy() {
        MyApplication.instance.adsManager.apply {
            destroyNativeAd(previewKey)
        }
        stopPlayback()
        // The animation is cancelled and hidden only when visible, before super.onDestroy tears
        // the views down.
        if (binding.ltSoundEffect.isVisible) {
            binding.ltSoundEffect.cancelAnimation()
            binding.ltSoundEffect.hide()
        }
        super.onDestroy()
    }
}

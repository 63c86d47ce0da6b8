/*
 * Robolectric tests for PreviewActivity and SettingsActivity that set sliders, switches and sound
 * buttons and read the results back from the views, the music stream volume, the intents started,
 * the app events on RxBus and the settings model returned by saved(). setUp subscribes to the bus
 * to collect event names and makes ShadowMediaPlayer accept every source with a 5000 ms duration.
 * It also keeps the newest player and its shadow, turns on flash and vibrator support, and
 * registers a browser activity for market and https links. tearDown disposes of the subscription
 * and resets the RxJava hooks, so events from one test do not reach the next test's list.
 */
package com.se.apps

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.view.KeyEvent
import android.view.View
import ads.ServiceFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.StandInConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.data.model.AppSettingsModel
import com.se.apps.ui.feedback.FeedbackActivity
import com.se.apps.ui.language.LanguageActivity
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The sound preview screen and the settings screen. */
@RunWith(RobolectricTestRunner::class)
class PreviewSettingsTest {
    private lateinit var app: Application
    private lateinit var audio: AudioManager
    private val events = mutableListOf<String?>()
    private var bus: Disposable? = null
    private var player: ShadowMediaPlayer? = null
    private var media: MediaPlayer? = null

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        startHost(app, lastClickTime = -1000L)
        // Records the name of every bus event. Tests look for back_preview and back_settings.
        bus = RxBus.listen().subscribe { events.add(it.eventName) }
        // Every sound resource plays; the last created player is kept.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        // player and media always point at the newest player, so a test that switches sounds keeps
        // its own reference (first) to check the earlier one.
        ShadowMediaPlayer.setCreateListener { p, shadow -> media = p; player = shadow }
        // Both are on by default; switchesAreHiddenWithoutVibratorOrFlash turns them off before
        // building its screens.
        hardware(flash = true, vibrator = true)
        // A phone has a store and a browser for the store and web links.
        val pm = shadowOf(app.packageManager)
        val browser = ComponentName("store.browser", "store.browser.View")
        pm.addActivityIfNotPresent(browser)
        // The DEFAULT category is needed for implicit VIEW intents with a market or https URI to
        // resolve to this activity.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market"); addDataScheme("https")
        })
    }

    @After
    fun tearDown() {
        // Disposes of the subscription so that the static bus no longer adds to this test's list.
        bus?.dispose()
        RxJavaPlugins.reset()
    }

    private fun idle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun hardware(flash: Boolean, vibrator: Boolean) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash)
        // The vibrator is reached through VibratorManager, a service from API 31 on.
        val vib: Vibrator = (app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        shadowOf(vib).setHasVibrator(vibrator)
    }

    private val settings get() = MyApplication.instance.settings
    /**
     * Returns the AppSettingsModel that the tests compare with what was saved.
     */
    private fun saved() = ServiceFactory(MyApplication.instance, 1).invoke() as AppSettingsModel

    private fun preview(sound: String?) = Robolectric.buildActivity(PreviewActivity::class.java,
        Intent(app, PreviewActivity::class.java).apply { if (sound != null) putExtra("param_sound", sound) }).setup().get()

    private fun settingsScreen() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Unlike MainScreenTest, this click idles only after the click.
     */
    private fun click(v: View) { v.performClick(); idle() }

    @Test
    fun previewPlaysAtSavedVolumeAndSaveStoresChangedSettings() {
        // A saved duration of 2f shows as duration_30s, and a volume of 60 shows as 60%.
        settings.apply { alarmVolume = 60; duration = 2f; isVibrationEnabled = false; isFlashEnabled = false }
        val a = preview("dog")
        // The screen's own AudioManager holds the stream state under Robolectric.
        audio = a.audioManager
        // The music stream starts at 3, and Save must bring it back to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val b = a.binding
        assertEquals(app.getString(R.string.dog), b.toolbarPreview.title.toString())
        assertEquals("60%", b.lblVolume.text.toString())
        assertEquals(app.getString(R.string.duration_30s), b.lblDuration.text.toString())

        click(b.imgPlay)
        assertEquals(R.raw.sound_dog, player!!.sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertTrue(media!!.isLooping)
        // Playing sets the music stream to the saved percentage of its maximum, truncated: a
        // maximum of 15 would give (15 × 0.6f).toInt() = 9.
        assertEquals((max * 0.6f).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(View.VISIBLE, b.ltSoundEffect.visibility)
        // Waits up to 50 × 20 ms = 1 s for the animation to load, and stops early once it has.
        repeat(50) { if (b.ltSoundEffect.composition == null) idle(20) }
        assertNotNull(b.ltSoundEffect.composition)
        // The host keeps its windows GONE; once the drawable shows, as on a phone, it plays.
        b.ltSoundEffect.drawable.setVisible(true, false)
        assertTrue(b.ltSoundEffect.isAnimating)
        assertEquals(R.drawable.ic_pause, shadowOf(b.imgPlay.drawable).createdFromResId)

        // Slider step 9 means 90%. While a sound is playing, the stream moves to 90% of its
        // maximum at once.
        b.slVolume.values = listOf(9f)
        assertEquals("90%", b.lblVolume.text.toString())
        assertEquals((max * 0.9f).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Slider step 5 shows duration_5m and is saved as 5f.
        b.slDuration.values = listOf(5f)
        assertEquals(app.getString(R.string.duration_5m), b.lblDuration.text.toString())
        // Both switches start off (set above), so one click turns each on.
        b.swVibration.performClick()
        b.swFlash.performClick()
        click(b.btnSoundBuzz)
        // Save stores volume, duration, sound and switches, puts the stream back to 3, publishes
        // back_preview and finishes.
        click(b.btnSave)

        val s = saved()
        assertEquals(90, s.alarmVolume)
        assertEquals(5f, s.duration)
        assertEquals("buzz", s.alarmName)
        assertTrue(s.isVibrationEnabled && s.isFlashEnabled)
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(events.contains("back_preview"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun settingsSlidersSaveValueAndLabelAndButtonsStartTheirIntents() {
        val a = settingsScreen()
        val b = a.binding
        // No save button is pressed, so each slider and switch change is stored as it happens.
        b.slSensitive.values = listOf(5f)
        b.slDelay.values = listOf(2f)
        b.slVolume.values = listOf(3f)
        b.slDuration.values = listOf(1f)
        b.swFlash.isChecked = true
        b.swVibration.isChecked = true
        var s = saved()
        // Sensitivity step 5 maps to a threshold of 2f, as in the table in
        // sensitivityStepsAndThresholdsMapBothWays.
        assertEquals(2f, s.motionThreshold)
        assertEquals(2f, s.activationDelay)
        // Volume step 3 is saved as 30, and duration step 1 is saved as 1f and shown as
        // duration_15s.
        assertEquals(30, s.alarmVolume)
        assertEquals(1f, s.duration)
        assertTrue(s.isFlashEnabled && s.isVibrationEnabled)
        assertEquals(app.getString(R.string.sensitive_very_high), b.lblSensitive.text.toString())
        assertEquals(app.getString(R.string.duration_2s), b.lblDelay.text.toString())
        assertEquals("30%", b.lblVolume.text.toString())
        assertEquals(app.getString(R.string.duration_15s), b.lblDuration.text.toString())

        val started = shadowOf(a)
        // Clicks the view and then takes the intent it started from the screen's shadow.
        fun next(v: View): Intent { click(v); return started.nextStartedActivity }
        // More apps, check update and rate all open the store page of this package.
        assertEquals("market://details?id=${app.packageName}", next(b.btnMoreApps).dataString)
        assertEquals("market://details?id=${app.packageName}", next(b.btnCheckUpdate).dataString)
        assertEquals(LanguageActivity::class.java.name, next(b.btnChangeLanguage).component!!.className)
        assertEquals("market://details?id=${app.packageName}", next(b.btnRateApp).dataString)
        // Rating from settings also turns off the rating prompt.
        assertTrue(saved().dontShowRateDialogAgain)
        // The share button starts a chooser whose wrapped intent is an ACTION_SEND with text
        // ending in the package id.
        val share = next(b.btnShareApp).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=${app.packageName}"))
        assertEquals("https://play.google.com/store/account/subscriptions?package=${app.packageName}",
            next(b.btnManageSubs).dataString)
        assertEquals(FeedbackActivity::class.java.name, next(b.btnFeedback).component!!.className)
        // Terms opens the privacy-policy page over https.
        assertEquals("https://apps.example/dont-touch-it/privacy-policy", next(b.btnTerms).dataString)
        assertEquals(app.getString(R.string.version_value, "1.2"), b.lblVersion.text.toString())
        b.btnFeedback.text = ""
        // A change_language event relabels the screen, which restores the blanked feedback text.
        RxBus.publish(AppEventModel().apply { eventName = "change_language"; resources = app.resources })
        idle()
        assertEquals(app.getString(R.string.feedback_and_suggestion), b.btnFeedback.text.toString())

        // Back publishes back_settings and finishes the screen.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(events.contains("back_settings"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun privacyOptionsAndRevokeConsentWhereAConsentFormWasLoaded() {
        // Consent is made required, and the consent info is refreshed with no-op callbacks before
        // the screen is built.
        StandInConsentInformation.setRequireConsent(true)
        val consent = UserMessagingPlatform.getConsentInformation(app)
        consent.reset()
        consent.requestConsentInfoUpdate(null, null, {}, {})
        // The privacy options and consent form flags show both consent buttons, and
        // newestVersionCode 5 shows the new-version mark.
        settings.apply { isPrivacyOptionsRequired = true; hasConsentForm = true; newestVersionCode = 5 }
        try {
            val b = settingsScreen().binding
            assertEquals(View.VISIBLE, b.vwNewVersion.visibility)
            assertEquals(View.VISIBLE, b.btnPrivacyConsent.visibility)
            assertEquals(View.VISIBLE, b.btnRevokeConsent.visibility)
            click(b.btnPrivacyConsent)
            // The privacy button ends with consent obtained, and revoke returns it to UNKNOWN.
            assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.consentStatus)
            click(b.btnRevokeConsent)
            assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, consent.consentStatus)
        } finally {
            // The finally block switches consent requirement off and resets the info even after a
            // failure, so other tests start without it.
            StandInConsentInformation.setRequireConsent(false)
            consent.reset()
        }
    }

    @Test
    fun sensitivityStepsAndThresholdsMapBothWays() {
        // Steps 1 to 6 map in order to these thresholds and labels. For example, a threshold of 4f
        // opens at step 4, labelled sensitive_high, and step 6 saves 0.45f.
        val thresholds = listOf(10f, 8f, 6f, 4f, 2f, 0.45f)
        val labels = listOf(R.string.sensitive_very_low, R.string.sensitive_low, R.string.sensitive_medium,
            R.string.sensitive_high, R.string.sensitive_very_high, R.string.sensitive_max)
        thresholds.forEachIndexed { i, t ->
            settings.motionThreshold = t
            // A new screen is built for each threshold, because the slider position is read from
            // the saved threshold.
            val b = settingsScreen().binding
            assertEquals("threshold $t", i + 1f, b.slSensitive.values[0])
            assertEquals(app.getString(labels[i]), b.lblSensitive.text.toString())
        }
        val b = settingsScreen().binding
        // One screen is reused to check the reverse direction, from slider step to saved
        // threshold.
        thresholds.forEachIndexed { i, t ->
            b.slSensitive.values = listOf(i + 1f)
            assertEquals("step ${i + 1}", t, saved().motionThreshold)
        }
    }

    @Test
    fun switchesAreHiddenWithoutVibratorOrFlash() {
        // Hardware is turned off before either screen is built, so all eight switch and label
        // views are hidden.
        hardware(flash = false, vibrator = false)
        val p = preview("police").binding
        val s = settingsScreen().binding
        for (v in listOf(p.swFlash, p.labelFlash, p.swVibration, p.labelVibration,
                s.swFlash, s.labelFlash, s.swVibration, s.labelVibration)) {
            assertEquals(View.GONE, v.visibility)
        }
    }

    @Test
    fun soundSwitchWhilePlayingPlaysTheNewSoundAndBackStopsIt() {
        val a = preview(null)
        val b = a.binding
        audio = a.audioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        // With nothing playing, the slider leaves the music volume alone.
        b.slVolume.values = listOf(9f)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.ic_sound_police, shadowOf(b.imgSound.drawable).createdFromResId)
        assertEquals(R.drawable.btn_item_sound_selected, shadowOf(b.btnSoundPolice.background).createdFromResId)
        click(b.imgPlay)
        // The second tap stops playback: the player ends, the effect hides, the icon returns to
        // play and the stream stays at 4.
        click(b.imgPlay)
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        assertEquals(View.GONE, b.ltSoundEffect.visibility)
        assertEquals(R.drawable.ic_play, shadowOf(b.imgPlay.drawable).createdFromResId)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        click(b.imgPlay)
        val first = player!!
        assertEquals(R.raw.sound_police, first.sourceResId)
        // Switching to thunder while playing updates the title, the icon and the selection, ends
        // the police player and starts a new thunder player.
        click(b.btnSoundThunder)
        assertEquals(app.getString(R.string.thunder), b.toolbarPreview.title.toString())
        assertEquals(R.drawable.ic_sound_electrical, shadowOf(b.imgSound.drawable).createdFromResId)
        assertEquals(R.drawable.btn_item_sound_selected, shadowOf(b.btnSoundThunder.background).createdFromResId)
        assertEquals(R.drawable.btn_item_sound, shadowOf(b.btnSoundPolice.background).createdFromResId)
        assertEquals(ShadowMediaPlayer.State.END, first.state)
        assertEquals(R.raw.sound_thunder, player!!.sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)

        // Back is sent as a down and up pair. It ends the player, keeps the stream at 4, publishes
        // back_preview and finishes the screen.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(events.contains("back_preview"))
        assertTrue(a.isFinishing)
    }
}

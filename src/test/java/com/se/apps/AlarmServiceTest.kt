/*
 * Drives the motion-alarm service under Robolectric. Each test starts the service through the
 * app's own start call, builds it with an accelerometer and a torch camera added, feeds it
 * accelerometer readings, then polls with real sleeps and main-looper idling until the service's
 * coroutines reach the state under test. setUp clears the service's static running and alarm
 * fields, installs WorkManager's test instance and fixes the alarm settings, and tearDown destroys
 * every controller built. The tests cover triggering and stopping, the notification's double tap,
 * the duration steps, and restarts through boot, an alarm, WorkManager and task removal.
 */
package com.se.apps

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.service.RestarterDirectReceiver
import com.se.apps.ui.service.RestarterReceiver
import com.se.apps.ui.service.RestarterService
import com.se.apps.ui.service.RestarterServiceTask
import com.se.apps.ui.service.RestarterWorker
import com.se.apps.util.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowVibrator
import java.time.Duration

/** The motion alarm and keep-alive. The service's coroutines run on real time. */
@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {
    /**
     * A getter rather than a stored value, so every use reads the application instance of the
     * running test.
     */
    private val app get() = MyApplication.instance
    /**
     * Also a getter: the main looper's shadow, used both to run posted work and to advance
     * Robolectric's clock.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    /**
     * Every controller that startService built, so tearDown can destroy each one; JUnit makes a
     * new test instance per test, so the list starts empty each time.
     */
    private val started = mutableListOf<ServiceController<RestarterService>>()

    /** The coroutines outlive a test: destroy every service so none reacts in the next one. */
    @After
    fun tearDown() {
        // The last test shows that destroying a service while this is true schedules a restart
        // alarm and starts the service again; clearing it first keeps teardown from doing either.
        app.isForeground = false
        // runCatching keeps a destroy that throws from skipping the remaining controllers.
        started.forEach { runCatching { it.destroy() } }
    }

    @Before
    fun setUp() {
        // These live on the service class and outlive a test; clearing them makes each start
        // behave as the first.
        RestarterService.serviceRunning = false
        RestarterService.alarmManager = null
        RestarterService.alarmIntent = null
        // Installs WorkManager's test instance for this application, which the boot and alarm
        // paths and restarterWork then use.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Every media source reports a 60 000 ms length and no preparation delay, so the alarm's
        // player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Cleared so the contains checks on logged events see only this test's events.
        FirebaseAnalytics.clearLoggedEvents()
        // isLocked turns true when a jolt triggers the alarm and false when it is stopped, so it
        // starts false.
        app.isForeground = true
        app.isLocked = false
        app.settings.apply {
            // Threshold 4 lies between the x offsets of 3 and 15 fed below; activation delay 0
            // ends the countdown at once; alarmVolume 60 is the share checked below as max * 0.6.
            motionThreshold = 4f; activationDelay = 0f; alarmVolume = 60; alarmName = "dog"
            // Duration step 1 is the one that stops on its own after about 15 s, as
            // durationStepOneStopsAfter15sOthersKeepRinging checks.
            duration = 1f; isVibrationEnabled = true; isFlashEnabled = true
        }
        // A phone has an uptime; Robolectric's clock starts near zero.
        main.idleFor(Duration.ofSeconds(5))
    }

    /** Started the app's way; the service as Android creates it, on a phone with an accelerometer and a torch. */
    private fun startService(given: Intent? = null): ServiceController<RestarterService> {
        // With no intent given, the app's start call runs and its intent is taken from the
        // application's started-services queue; a given intent is used as it is.
        if (given == null) RestarterService.start(app)
        val intent = given ?: shadowOf(app).nextStartedService
        assertEquals(RestarterService::class.java.name, intent.component?.className)
        // create() runs onCreate only; the sensor and camera are added to the created service's
        // managers before startCommand.
        val controller = Robolectric.buildService(RestarterService::class.java, intent).create().also { started.add(it) }
        val s = controller.get()
        shadowOf(s.sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val camera = s.getSystemService(CameraManager::class.java)
        // Added only when no camera is listed, so a later service in the same test does not add id
        // "0" a second time.
        if (camera.cameraIdList.isEmpty()) shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Flags 0 and start id 1; the call returns the same controller.
        return controller.startCommand(0, 1)
    }

    /**
     * Polls on wall-clock time because the service's coroutines run on real time: each round runs
     * due main-looper work, checks cond, then sleeps 20 ms. Returns true as soon as cond holds,
     * else the result of one last check after the deadline.
     */
    private fun waitFor(ms: Long, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            main.idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        main.idle()
        return cond()
    }

    /** The restarter requests WorkManager holds. */
    private fun restarterWork() = WorkManager.getInstance(app).getWorkInfosByTag(RestarterWorker::class.java.name).get()

    /** Readings with x on top of gravity; a phone at rest gives x = 0. */
    private fun feed(s: RestarterService, x: Float, times: Int = 1) = repeat(times) {
        // z = 9.81 stands for gravity, so x alone is the jolt; the event reaches the service only
        // while its listener is registered.
        val sensor = s.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shadowOf(s.sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(x, 0f, 9.81f)).setTimestamp(1).build()
        )
    }

    private fun listening(s: RestarterService) = shadowOf(s.sensorManager).hasListener(s.sensorListener)

    /** The countdown's step (mode 0) run at once, then the settle time. */
    private fun armedNow(): ServiceController<RestarterService> {
        val controller = startService()
        val s = controller.get()
        RestarterServiceTask(s, 0)()
        // Twenty resting readings, then the wait for sensorReady, which the service sets once its
        // settle time has passed.
        feed(s, 0f, 20)
        assertTrue(waitFor(4000) { s.sensorReady })
        return controller
    }

    /**
     * True once the alarm's player is playing, checked for up to 3 s.
     */
    private fun ringing(s: RestarterService) = waitFor(3000) { s.mediaPlayer?.isPlaying == true }

    @Test
    fun joltAfterSettleRingsWithSavedSoundVolumeVibrationAndFlash() {
        val s = startService().get()
        val notification = shadowOf(s).lastForegroundNotification
        // The foreground notification's first action is the deactivate tap, and its channel is
        // registered.
        assertEquals(app.getString(R.string.tap_to_deactivate), notification.actions[0].title)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        // No countdown step is run by hand here, so the listener appears only after the service's
        // own delay; 9 s covers the 7 s.
        assertTrue("listener after 7 s", waitFor(9000) { listening(s) })
        feed(s, 0f, 20)
        assertTrue(waitFor(4000) { s.sensorReady })
        val audio = s.getSystemService(AudioManager::class.java)
        // The volume before the alarm, to check that stopping restores it.
        val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // x = 15 is far above threshold 4: the trigger locks the app, unregisters the listener and
        // starts the sound.
        feed(s, 15f)
        assertTrue(app.isLocked)
        assertFalse(listening(s))
        assertTrue(ringing(s))
        val player = shadowOf(s.mediaPlayer)
        assertEquals(R.raw.sound_dog, player.sourceResId)
        assertTrue(s.mediaPlayer!!.isLooping)
        // alarmVolume 60 as a share of the maximum, truncated: with a maximum of 15, 15 * 0.6 =
        // 9.0 gives 9.
        val target = (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f).toInt()
        assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The volume keys cannot lower it while ringing.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        // Sends the change notice Android sends for the music volume setting; the service answers
        // it by setting the target again.
        app.contentResolver.notifyChange(Settings.System.getUriFor("volume_music"), null); main.idle()
        assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The shadow records the last vibration's length, which reaches 200 ms once the vibration
        // loop has run.
        val vibrator = Shadow.extract<ShadowVibrator>(s.vibrator)
        assertTrue(waitFor(2000) { vibrator.milliseconds == 200L })
        val camera = shadowOf(s.getSystemService(CameraManager::class.java))
        // The shadow throws until the torch was first switched: poll until the flash loop has run.
        assertTrue(waitFor(2000) { runCatching { camera.getTorchMode("0") }.getOrDefault(false) })
        assertTrue(s.alarmJob!!.isActive)

        // Stopping undoes each effect checked above: player released, volume restored, torch off,
        // vibration cancelled, app unlocked and the service stopped.
        s.stopMonitoring()
        assertNull(s.mediaPlayer)
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertFalse(camera.getTorchMode("0"))
        assertTrue(vibrator.isCancelled)
        assertFalse(app.isLocked)
        assertEquals(RestarterService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun doubleTapOnNotificationActionStopsRingingAndServiceComesBack() {
        val controller = armedNow()
        val s = controller.get()
        feed(s, 15f)
        assertTrue(ringing(s))
        // Android hands the action's explicit intent to SnoozeReceiver alone (Robolectric's
        // sendBroadcast would also show it to the dynamic receiver and count each tap twice).
        val action = shadowOf(shadowOf(s).lastForegroundNotification.actions[0].actionIntent).savedIntent
        assertEquals(RestarterService.SnoozeReceiver::class.java.name, action.component?.className)
        // Each tap calls the receiver directly, then runs the work it posted.
        val tap = { RestarterService.SnoozeReceiver().onReceive(app, action); main.idle() }
        tap()
        assertTrue("one tap does not stop", app.isLocked)
        // Taps 600 ms apart do not count as a double tap; the third tap, 300 ms after the second,
        // does.
        main.idleFor(Duration.ofMillis(600))
        tap()
        assertTrue("taps 600 ms apart do not stop", app.isLocked)
        main.idleFor(Duration.ofMillis(300))
        tap()
        assertFalse(app.isLocked)
        assertNull(s.mediaPlayer)
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("deactivate_by_notification"))
        // Android then destroys the stopped service; still armed, it is started again.
        shadowOf(app).clearStartedServices()
        controller.destroy(); main.idle()
        assertEquals(RestarterService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    @Test
    fun bootEnqueuesWorkerAndWorkerStartsServiceWhileArmed() {
        // One boot broadcast enqueues exactly one request tagged with RestarterWorker's class
        // name.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); main.idle()
        val work = restarterWork()
        assertEquals(1, work.size)
        // A periodic request's first run is due at once, on WorkManager's own thread.
        assertTrue(waitFor(3000) { shadowOf(app).peekNextStartedService() != null })
        assertEquals(RestarterService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun readingsBelowThresholdOrDuringSettleDoNothing() {
        val s = startService().get()
        // The countdown step runs but sensorReady is not awaited, so the first jolt falls in the
        // settle time and is ignored.
        RestarterServiceTask(s, 0)()
        feed(s, 0f, 20)
        feed(s, 15f)
        assertFalse("settle time", app.isLocked)
        assertTrue(waitFor(4000) { s.sensorReady })
        // Resting readings again before the offset of 3, which is below threshold 4 and leaves the
        // listener registered.
        feed(s, 0f, 20)
        feed(s, 3f)
        assertFalse("below threshold", app.isLocked)
        assertTrue(listening(s))
        feed(s, 15f)
        assertTrue(app.isLocked)
    }

    @Test
    fun secondTriggerCannotStartSecondRinging() {
        val s = armedNow().get()
        feed(s, 15f)
        assertTrue(ringing(s))
        val first = s.mediaPlayer
        // A restart while ringing registers the listener again; the ringing state blocks a trigger.
        RestarterServiceTask(s, 0)()
        // Set by hand so the second jolt is not dropped for the settle time; only the ringing
        // state can then block it.
        s.sensorReady = true
        feed(s, 0f, 20)
        feed(s, 15f)
        assertTrue(listening(s))
        // Gives a second trigger time to start a new player; the same instance afterwards shows
        // none did.
        Thread.sleep(300); main.idle()
        assertTrue(first === s.mediaPlayer)
    }

    @Test
    fun durationStepOneStopsAfter15sOthersKeepRinging() {
        // One service per duration step 1, 2, 5 and 0; mode 1 starts the alarm at once, as the
        // player checks below show.
        val services = listOf(1f, 2f, 5f, 0f).map { step ->
            app.settings.duration = step
            // Cleared before each start so a new service is not treated as already running.
            RestarterService.serviceRunning = false
            startService().get().also { RestarterServiceTask(it, 1)() }
        }
        // At 14 s all four still hold a player; step 1's is gone within 2.5 s more, while steps 2,
        // 5 and 0 keep ringing.
        Thread.sleep(14_000); main.idle()
        assertTrue(services.all { it.mediaPlayer != null })
        assertTrue(waitFor(2500) { services[0].mediaPlayer == null })
        assertTrue(services.drop(1).all { it.alarmJob!!.isActive && it.mediaPlayer != null })
        // Stopped by hand, since their jobs would otherwise keep running.
        services.drop(1).forEach { it.stopMonitoring() }
    }

    @Test
    fun restartRulesArmedDisarmedAndTaskRemoved() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Armed, because setUp left isForeground true.
        val armed = startService()
        shadowOf(app).clearStartedServices()
        armed.destroy(); main.idle()
        // Destroying an armed service schedules exactly one alarm, for RestarterReceiver, 15
        // minutes ahead on the elapsed-realtime clock, and also starts the service again at once.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(RestarterReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        assertEquals(15 * 60 * 1000L, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime())
        val restarted = shadowOf(app).nextStartedService
        assertNotNull(restarted)
        // The alarm's receiver enqueues the worker.
        alarm.operation!!.send(); main.idle()
        assertEquals(1, restarterWork().size)
        // Its first run is due at once, on WorkManager's own thread. Once it is done the next run is a
        // period away; waiting for that keeps its start from racing the restarts below.
        assertTrue(waitFor(3000) { restarterWork().single().nextScheduleTimeMillis > System.currentTimeMillis() + 60_000 })

        // Built from the restart intent queued by the destroy above.
        val removed = startService(restarted)
        removed.get().onTaskRemoved(null); main.idle()
        // Removing the task leaves a single alarm, 5 s ahead.
        assertEquals(5000L, alarms.scheduledAlarms.single().triggerAtTime - android.os.SystemClock.elapsedRealtime())

        // Cancelled through the PendingIntent the service stored, so the disarmed check starts
        // with no alarm.
        app.getSystemService(AlarmManager::class.java).cancel(RestarterService.alarmIntent!!)
        val disarmed = startService(shadowOf(app).nextStartedService)
        // isForeground false is the disarmed state: destroying then schedules nothing, starts
        // nothing and cancels the restart work.
        app.isForeground = false
        disarmed.destroy(); main.idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(shadowOf(app).nextStartedService)
        val states = restarterWork().map { it.state }
        assertTrue(states.isNotEmpty() && states.all { it == WorkInfo.State.CANCELLED })
        // The direct receiver, sent by explicit intent, also starts nothing while disarmed.
        app.sendBroadcast(Intent(app, RestarterDirectReceiver::class.java)); main.idle()
        assertNull("disarmed: no start", shadowOf(app).nextStartedService)
    }
}

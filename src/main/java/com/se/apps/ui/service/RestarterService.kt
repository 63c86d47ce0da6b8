/*
 * Runs a foreground service that reacts to motion by arming an alarm that can be snoozed from its
 * notification. onStartCommand waits 7 seconds and then runs RestarterServiceTask with index 0.
 * sensorListener filters each reading; once sensorReady is true and linear acceleration exceeds
 * the motion threshold, it sets the app-wide lock, registers snoozeReceiver and schedules
 * activation. stopMonitoring is the teardown shared by snooze, the alarm timeout, onDestroy and
 * onTaskRemoved. If isForeground() still holds when the service ends, it schedules a broadcast to
 * RestarterReceiver and sends one to RestarterDirectReceiver.
 */
package com.se.apps.ui.service

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager

import com.phone.touchalarm.antitheft.R
import com.se.apps.util.Constant
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.isForeground
import com.se.apps.util.extension.isLocked
import com.se.apps.util.extension.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.sqrt

class RestarterService : Service() {
    var flashJob: Job? = null
    val vibrator: Vibrator by lazy { RestarterServiceTask(this, 4)() as Vibrator }
    var vibrationJob: Job? = null
    var alarmJob: Job? = null
    private var countdownJob: Job? = null
    private var activationJob: Job? = null
    /**
     * Elapsed-realtime milliseconds of the last snooze broadcast; DoubleTapSnoozeReceiver reads
     * and overwrites it to detect two taps within 500 ms.
     */
    var lastSnoozeTime = 0L
    /**
     * Checked by sensorListener after the filter update: while false, readings still refine
     * gravity but can never trigger.
     */
    var sensorReady = false
    var volumeObserver: SettingsContentObserver? = null
    var mediaPlayer: MediaPlayer? = null
    var cameraManager: CameraManager? = null
    var torchId: String? = null
    val audioManager by lazy { RestarterServiceTask(this, 2)() as AudioManager }
    val maxVolume: Int by lazy { RestarterServiceTask(this, 3)() as Int }
    var savedVolume = -1
    val sensorManager by lazy { RestarterServiceTask(this, 5)() as SensorManager }
    /**
     * Share of the previous gravity estimate kept for each reading, so each new sample contributes
     * 20%.
     */
    private val filterAlpha = 0.8f
    private val gravity = FloatArray(3)

    val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                // Low-pass filter keeps the gravity part; the remainder is the linear acceleration
                gravity[0] = filterAlpha * gravity[0] + (1 - filterAlpha) * it.values[0]
                gravity[1] = filterAlpha * gravity[1] + (1 - filterAlpha) * it.values[1]
                gravity[2] = filterAlpha * gravity[2] + (1 - filterAlpha) * it.values[2]

                // Starting from zero with a steady z reading of 9.8, gravity z becomes 1.96, 3.53
                // and 4.78 after three events, so linear z is 7.84, 6.27 and 5.02 while the
                // estimate settles.
                val linearAcceleration = floatArrayOf(
                    it.values[0] - gravity[0],
                    it.values[1] - gravity[1],
                    it.values[2] - gravity[2]
                )

                val accel = sqrt(
                    linearAcceleration[0] * linearAcceleration[0] +
                            linearAcceleration[1] * linearAcceleration[1] +
                            linearAcceleration[2] * linearAcceleration[2]
                )
                // The gate sits after the filter update so gravity keeps converging while it is
                // closed, and the start-up transient above does not count once it opens.
                if (!sensorReady) return
                // Fires only when the magnitude exceeds the threshold and isLocked() is false; the
                // listener then unregisters itself, so one motion leads to a single activation
                // from this listener.
                if (accel > MyApplication.instance.settings.motionThreshold && !this@RestarterService.isLocked()) {
                    MyApplication.instance.isLocked = true
                    sensorManager.unregisterListener(this)
                    try {
                        // RECEIVER_NOT_EXPORTED admits only broadcasts from this app, which is why
                        // SnoozeReceiver re-sends the notification action with its own package
                        // set.
                        ContextCompat.registerReceiver(
                            this@RestarterService,
                            snoozeReceiver,
                            IntentFilter("action_snooze"),
                            ContextCompat.RECEIVER_NOT_EXPORTED
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The ringing (volume lock, sound, flash, vibration, stop after the duration)
                    // starts after activationDelay seconds and is cancelled by stopMonitoring if
                    // snoozed first.
                    registerActivationDelayJob {
                        RestarterServiceTask(this@RestarterService, 1)()
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

    }

    /**
     * Lazy, so the same instance is handed to registerReceiver and to every unregisterReceiver
     * call; unregistering a receiver that is not registered throws IllegalArgumentException, which
     * the callers catch.
     */
    val snoozeReceiver by lazy { RestarterServiceTask(this, 6)() as DoubleTapSnoozeReceiver }

    companion object {
        var alarmManager: AlarmManager? = null
        var alarmIntent: PendingIntent? = null
        var serviceRunning = false
        fun start(ctx: Context) {
            // Does nothing when serviceRunning is already true or isForeground() is false; on O
            // and above a failed startForegroundService is swallowed and leaves serviceRunning
            // false, so a later call can try again.
            if (!serviceRunning && ctx.isForeground()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ContextCompat.startForegroundService(
                            ctx.applicationContext,
                            Intent(ctx.applicationContext, RestarterService::class.java)
                        )
                        serviceRunning = true
                    } catch (e: Exception) {
                    }
                } else {
                    ctx.applicationContext.startService(
                        Intent(
                            ctx.applicationContext,
                            RestarterService::class.java
                        )
                    )
                    serviceRunning = true
                }
            }
        }

        fun stop(ctx: Context) {
            try {
                serviceRunning = false
                ctx.stopService(Intent(ctx, RestarterService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Jobs and the observer are cancelled and nulled, and the player is touched only when
     * non-null, so a second call finds little left to release; countdownJob is cancelled by
     * onDestroy and onTaskRemoved, not here.
     */
    fun stopMonitoring() {
        sensorManager.unregisterListener(sensorListener)
        volumeObserver?.let {
            applicationContext.contentResolver.unregisterContentObserver(it)
        }
        volumeObserver = null
        // When reached from alarmJob itself, this cancels the running coroutine, yet the rest of
        // this method still runs because it has no suspension point.
        alarmJob?.cancel()
        alarmJob = null
        activationJob?.cancel()
        activationJob = null
        stopMediaPlayer()
        stopFlashlight()
        vibrationJob?.cancel()
        vibrator.cancel()
        MyApplication.instance.isLocked = false
        stop(this)
    }

    /**
     * Target of the notification action's explicit PendingIntent; it re-broadcasts action_snooze
     * limited to this package so the non-exported DoubleTapSnoozeReceiver can receive it.
     */
    class SnoozeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let { ctx ->
                if (intent?.action == "action_snooze") {
                    val i = Intent("action_snooze")
                    i.setPackage(ctx.packageName)
                    ctx.sendBroadcast(i)
                }
            }
        }
    }

    /**
     * stop and reset run only while playing, release runs even if they threw, and the saved volume
     * is written back only when a player existed.
     */
    fun stopMediaPlayer() {
        mediaPlayer?.apply {
            try {
                if (isPlaying) {
                    stop()
                    reset()
                }
            } catch (e: Exception) {
                MyApplication.instance.eventTracking.logEvent("err_release_media_player")
            }
            release()
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        }
        mediaPlayer = null
    }

    /**
     * Cancels any pending alarm on the shared alarmIntent first, so only the latest call fires;
     * seconds = 900 sets it 900,000 ms of elapsed realtime ahead, and ELAPSED_REALTIME does not
     * wake a sleeping device.
     */
    fun scheduleAlarm(seconds: Int) {
        alarmManager?.let { manager ->
            alarmIntent?.let { manager.cancel(it) }
        }
        if (alarmManager == null) {
            alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        if (alarmIntent == null) {
            val intent = Intent(this, RestarterReceiver::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            alarmIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_IMMUTABLE)
        }
        alarmManager?.let { manager ->
            alarmIntent?.let {
                manager.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + seconds * 1000,
                    it
                )
            }
        }
    }

    /**
     * On any observed change it calls setup() on the service and forces STREAM_MUSIC back to
     * alarmVolume percent of maxVolume, truncated: alarmVolume 75 with a maximum of 15 gives
     * 11.25, set as 11.
     */
    class SettingsContentObserver(
        private val service: RestarterService,
        handler: Handler
    ) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            with(this.service) {
                setup()
                val max = maxVolume.toFloat()
                val target = (MyApplication.instance.settings.alarmVolume.toFloat() / 100 * max).toInt()
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
            }
        }
    }

    /**
     * For each entry but the last: wait, torch on, wait the same again, torch off; [100, 300, 0]
     * gives 100 ms dark, 100 lit, 300 dark, 300 lit. Nothing runs when torchId is null.
     */
    fun turnOnFlash(patterns: LongArray, torchId: String?) {
        torchId?.let { id ->
            flashJob = CoroutineScope(Dispatchers.Default).launch {
                for (i in patterns.indices) {
                    if (i < patterns.size - 1) {
                        val pattern = patterns[i]
                        delay(pattern)
                        try {
                            cameraManager?.setTorchMode(id, true)
                            MyApplication.instance.isStarted = true
                        } catch (ignored: Exception) {
                        }
                        delay(pattern)
                        try {
                            if (MyApplication.instance.isStarted) {
                                MyApplication.instance.isStarted = false
                                cameraManager?.setTorchMode(id, false)
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses indices below both 16 and pattern.size - 1; each waits the entry in milliseconds,
     * vibrates that long, waits again and cancels, so a five-entry pattern gives four pulses.
     */
    fun turnOnVibration() {
        vibrator.let { v ->
            vibrationJob = CoroutineScope(Dispatchers.Default).launch {
                val pattern = Constant.vibrationPattern
                for (i in 0 until 16) {
                    if (i < pattern.size - 1) {
                        val pattern = pattern[i]
                        delay(pattern)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(pattern, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            v.vibrate(pattern)
                        }
                        delay(pattern)
                        vibrator.cancel()
                    }
                }
            }
        }
    }

    fun registerAlarmJob(durationMillis: Long) {
        alarmJob = CoroutineScope(Dispatchers.Default).launch {
            // Monitoring ends once durationMillis has elapsed.
            delay(durationMillis)
            stopMonitoring()
        }
    }

    /**
     * Cancels any pending activation first so at most one is queued; activationDelay 3 gives a
     * 3,000 ms wait, and onActivated then runs on a Dispatchers.Default thread rather than the
     * main thread.
     */
    private fun registerActivationDelayJob(onActivated: () -> Unit) {
        activationJob?.cancel()
        activationJob = null
        activationJob = CoroutineScope(Dispatchers.Default).launch {
            delay((MyApplication.instance.settings.activationDelay * 1000L).toLong())
            onActivated()
        }
    }

    /**
     * Every call restarts the 7,000 ms wait, so repeated start commands delay onFinished rather
     * than run it more than once.
     */
    private fun countdownToRegisteringSensor(onFinished: () -> Unit) {
        countdownJob?.cancel()
        countdownJob = null
        countdownJob = CoroutineScope(Dispatchers.Default).launch {
            delay(7_000L)
            onFinished()
        }
    }

    /**
     * On O and above the channel must exist before startForeground posts on it; a service started
     * with startForegroundService has to enter the foreground promptly.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "channel_com.phone.touchalarm.antitheft",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        val snoozeIntent = Intent(this, SnoozeReceiver::class.java)
        snoozeIntent.action = "action_snooze"
        val snoozePending = PendingIntent.getBroadcast(
            this, 2,
            snoozeIntent, PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, "channel_com.phone.touchalarm.antitheft").apply {
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle("")
            setSilent(true)
            setOnlyAlertOnce(true)
            addAction(
                R.drawable.ic_snooze, getString(R.string.tap_to_deactivate),
                snoozePending
            )
        }.build()
        startForeground(1, notification)
    }

    /**
     * Releases the sensor, receiver and monitoring first; while isForeground() holds, a
     * RestarterReceiver alarm is set 15 minutes out and RestarterDirectReceiver gets an immediate
     * broadcast, otherwise all WorkManager work is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceRunning = false
        sensorManager.unregisterListener(sensorListener)
        try {
            unregisterReceiver(snoozeReceiver)
        } catch (_: IllegalArgumentException) {
        }
        stopMonitoring()
        countdownJob?.cancel()
        countdownJob = null
        if (isForeground()) {
            scheduleAlarm(15 * 60)
            val intent = Intent(
                applicationContext,
                RestarterDirectReceiver::class.java
            )
            intent.setPackage(packageName)
            sendBroadcast(intent)
        } else {
            try {
                WorkManager.getInstance(this).cancelAllWork()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        countdownToRegisteringSensor {
            RestarterServiceTask(this, 0)()
        }
        return START_STICKY
    }


    /**
     * Same teardown as onDestroy, but the follow-up alarm is 5 seconds away and no WorkManager
     * work is cancelled when not in the foreground.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        serviceRunning = false
        sensorManager.unregisterListener(sensorListener)
        try {
            unregisterReceiver(snoozeReceiver)
        } catch (_: IllegalArgumentException) {
        }
        stopMonitoring()
        countdownJob?.cancel()
        countdownJob = null
        if (isForeground()) {
            scheduleAlarm(5)
            val intent = Intent(
                applicationContext,
                RestarterDirectReceiver::class.java
            )
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Reads the torchId field, not the id passed to turnOnFlash, so the torch is switched off here
     * only when that field is set and isStarted is true.
     */
    fun stopFlashlight() {
        flashJob?.cancel()
        cameraManager?.let {
            try {
                if (torchId != null && MyApplication.instance.isStarted) {
                    MyApplication.instance.isStarted = false
                    cameraManager?.setTorchMode(torchId!!, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}

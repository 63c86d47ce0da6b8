/*
 * Acts as a function object for RestarterService whose mode picks the work: mode 0 restarts
 * accelerometer listening, mode 1 arms the alarm (volume observer, repeat job, sound, flash,
 * vibration), and the remaining modes return system handles, the max music volume or a
 * DoubleTapSnoozeReceiver. The result type is Any, so callers cast it, and modes 0 and 1 return
 * Unit. The task reads and writes the service's fields directly, so mode 3 depends on
 * service.audioManager already being available.
 */
package com.se.apps.ui.service

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.provider.Settings
import com.se.apps.util.Constant
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.getSoundResId
import com.se.apps.util.extension.getVibrator
import com.se.apps.util.extension.isForeground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs one of RestarterService's deferred tasks or lazy initializers, chosen by mode
class RestarterServiceTask(private val service: RestarterService, private val mode: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // RESTART SENSOR LISTENING
                service.sensorManager.unregisterListener(service.sensorListener)
                // Unregistering before registering means repeated calls leave one registration; if
                // the device has no accelerometer, getDefaultSensor returns null and listening is
                // not restarted.
                service.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                    ?.let {
                        service.sensorManager.registerListener(
                            service.sensorListener,
                            it,
                            SensorManager.SENSOR_DELAY_NORMAL
                        )
                    }
                // markSensorReadyAfterSettling runs in a fresh IO scope that is not stored, so
                // nothing here can cancel it.
                CoroutineScope(Dispatchers.IO).launch { markSensorReadyAfterSettling(service) }
                Unit
            }
            1 -> {
                // REGISTER OBSERVER
                service.volumeObserver = RestarterService.SettingsContentObserver(service, Handler(service.mainLooper))
                // The observer watches every Settings.System URI, including descendants, and
                // receives callbacks on the main looper's handler.
                service.applicationContext.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, service.volumeObserver!!
                )
                // Any earlier alarm job is cancelled and cleared so that a new interval replaces
                // it; a new job starts only while the service is in the foreground.
                service.alarmJob?.cancel()
                service.alarmJob = null
                if(service.isForeground()){
                    // Maps the duration setting to a repeat interval in milliseconds: 1 gives 15 s
                    // and 5 gives 5 min, while any other value, such as 0 or 2.5, falls back to
                    // one hour.
                    val alarmInterval = when (MyApplication.getInstance().settings.duration) {
                        1.0F -> 15000L
                        2.0F -> 30000L
                        3.0F -> 60000L
                        4.0F -> 120000L
                        5.0F -> 300000L
                        else -> 3600000L
                    }
                    service.registerAlarmJob(alarmInterval)
                }
                // START AUDIO
                service.stopMediaPlayer()
                if (service.mediaPlayer == null) {
                    // The current music volume is saved before it is overwritten.
                    service.savedVolume = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // alarmVolume is a percentage of maxVolume, truncated toward zero: with
                    // maxVolume 15 and alarmVolume 50, 15 × 0.5 = 7.5 sets volume 7.
                    val setVolume =
                        (service.maxVolume * (MyApplication.getInstance().settings.alarmVolume.toFloat() / 100)).toInt()
                    service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0)
                    // MediaPlayer.create returns null on failure, and the safe calls then skip
                    // looping and start.
                    service.mediaPlayer = MediaPlayer.create(service, service.getSoundResId(MyApplication.getInstance().settings.alarmName))
                    service.mediaPlayer?.isLooping = true
                    service.mediaPlayer?.start()
                }

                // START FLASH LIGHT
                if (MyApplication.getInstance().settings.isFlashEnabled) {
                    service.stopFlashlight()
                    if (service.cameraManager == null) {
                        service.cameraManager =
                            service.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    }
                    try {
                        // The torch camera id is looked up once and cached; an empty camera list
                        // throws on index 0, which is caught as null, so no flash starts.
                        if (service.torchId == null) {
                            service.torchId = service.cameraManager?.let {
                                try {
                                    service.cameraManager?.cameraIdList!![0]
                                } catch (err: Exception) {
                                    null
                                }
                            }
                        }
                        service.torchId?.let {
                            // start flash
                            service.flashJob?.cancel()
                            // Any previous flash job is cancelled just before turnOnFlash, which
                            // receives Constant.vibrationPattern and the torch id.
                            service.turnOnFlash(Constant.vibrationPattern, it)
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }
                // START VIBRATION
                if (MyApplication.getInstance().settings.isVibrationEnabled) {
                    // Both the system vibrator and the vibration job are stopped before
                    // turnOnVibration, so a new pattern does not run alongside an old one.
                    service.vibrator.cancel()
                    service.vibrationJob?.cancel()
                    service.turnOnVibration()
                }
                Unit
            }
            // Modes 2 to 5 each return a single value for the service to keep, casting
            // getSystemService results directly.
            2 -> service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            3 -> service.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            4 -> service.getVibrator()
            5 -> service.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            else -> DoubleTapSnoozeReceiver(service)
        }
    }
}

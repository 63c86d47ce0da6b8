package com.se.apps.ui.service

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.se.apps.util.Constant
import com.se.apps.util.MyApplication
import kotlinx.coroutines.delay

// The deferred steps that RestarterServiceTask runs in its coroutines

/** Readings count only once the sensor has settled, 3 s after the listener is registered. */
suspend fun onStartCommandWork(service: RestarterService) {
    delay(3_000L)
    service.sensorReady = true
}

/** The ringing stops, and monitoring with it, once the duration in milliseconds has passed. */
suspend fun registerAlarmJobWork(alarmInterval: Long, service: RestarterService) {
    delay(alarmInterval)
    service.stopMonitoring()
}

/** Each entry but the last is both the off and the on time of the torch. */
suspend fun turnOnFlash(patterns: LongArray, service: RestarterService, torchId: String) {
    for (i in 0 until patterns.size - 1) {
        delay(patterns[i])
        try {
            service.cameraManager?.setTorchMode(torchId, true)
            MyApplication.instance.isStarted = true
        } catch (ignored: Exception) {
        }
        delay(patterns[i])
        try {
            if (MyApplication.instance.isStarted) {
                MyApplication.instance.isStarted = false
                service.cameraManager?.setTorchMode(torchId, false)
            }
        } catch (ignored: Exception) {
        }
    }
}

/** At most 16 entries, never the last: each waits, vibrates for as long, then cancels. */
suspend fun turnOnVibration(vibrator: Vibrator, service: RestarterService) {
    val pattern = Constant.vibrationPattern
    for (i in 0 until minOf(16, pattern.size - 1)) {
        delay(pattern[i])
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(pattern[i], VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern[i])
        }
        delay(pattern[i])
        service.vibrator.cancel()
    }
}

fun createSnoozeReceiver(service: RestarterService) = DoubleTapSnoozeReceiver(service)

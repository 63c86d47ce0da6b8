/*
 * Treats snooze broadcasts as a double tap. Every broadcast stamps service.lastSnoozeTime, and one
 * that arrives at most 500 ms after the previous stamp unregisters the snooze receiver, stops
 * monitoring and stops the service.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.se.apps.util.MyApplication

// Two taps on the notification action within 500 ms deactivate the alarm
class DoubleTapSnoozeReceiver(private val service: RestarterService) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "action_snooze") {
            context?.let { ctx ->
                if (SystemClock.elapsedRealtime() - service.lastSnoozeTime <= 500L) {
                    MyApplication.instance.eventTracking.logEvent("deactivate_by_notification")
                    try {
                        service.unregisterReceiver(service.snoozeReceiver)
                    } catch (e: IllegalArgumentException) {
                    }
                    service.stopMonitoring()
                    RestarterService.stop(ctx)
                }
                service.lastSnoozeTime = SystemClock.elapsedRealtime()
            }
        }
    }
}

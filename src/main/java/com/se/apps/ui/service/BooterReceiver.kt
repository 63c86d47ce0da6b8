/*
 * Reschedules the restarter via scheduleRestarter once the device finishes booting, reacting to
 * both the normal and the locked (direct boot) completion broadcasts and ignoring every other
 * action.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.se.apps.util.extension.scheduleRestarter

class BooterReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            if (intent?.action == Intent.ACTION_BOOT_COMPLETED ||
                intent?.action == Intent.ACTION_LOCKED_BOOT_COMPLETED
            ) {
                context.scheduleRestarter()
            }
        }
    }
}

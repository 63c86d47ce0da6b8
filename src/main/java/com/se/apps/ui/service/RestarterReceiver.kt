/*
 * Reschedules the restarter on every broadcast it receives, whatever the action, unlike the update
 * and boot receivers, which filter by action.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.se.apps.util.extension.scheduleRestarter

class RestarterReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            context.scheduleRestarter()
        }
    }
}

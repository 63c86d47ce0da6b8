/*
 * Reschedules the restarter through scheduleRestarter only when the system reports that this app's
 * own package was replaced; a null context or any other action does nothing.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.se.apps.util.extension.scheduleRestarter

class AppUpdatedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
                context.scheduleRestarter()
            }
        }
    }
}

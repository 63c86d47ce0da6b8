/*
 * Holds an empty listener interface and an inner receiver that acts only on the
 * close-system-dialogs broadcast, reading the string extra stored under a null key and throwing
 * when that extra is present.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HomeWatcher {
    interface OnHomePressedListener {

    }

    internal inner class InnerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent?.getStringExtra(null)
                if (reason != null) {
                    // No home-pressed listener is attached to be notified
                    throw NullPointerException()
                }
            }
        }
    }
}

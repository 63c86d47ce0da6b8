/*
 * Starts RestarterService on any broadcast it receives, without checking the action, whenever a
 * context is supplied.
 */
package com.se.apps.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RestarterDirectReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            RestarterService.start(context)
        }
    }
}

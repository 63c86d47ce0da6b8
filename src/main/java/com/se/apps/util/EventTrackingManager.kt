/*
 * Sends named analytics events with no parameters through a shared FirebaseAnalytics instance;
 * while it is null, logEvent does nothing.
 */
package com.se.apps.util

import com.google.firebase.analytics.FirebaseAnalytics

class EventTrackingManager {
    companion object {
        var analytics: FirebaseAnalytics? = null
        var instance: EventTrackingManager? = null
    }

        fun logEvent(eventName: String) {
            analytics?.logEvent(eventName, null)
        }
}

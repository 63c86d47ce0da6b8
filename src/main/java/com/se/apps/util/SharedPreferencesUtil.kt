/*
 * Writes a single typed value to SharedPreferences, choosing the setter from the value's runtime
 * type.
 */
package com.se.apps.util

import android.content.SharedPreferences
import androidx.core.content.edit

object SharedPreferencesUtil {
    fun putValue(prefs: SharedPreferences, key: String, value: Any?) = prefs.run {
        // Each branch runs its own androidx edit block, which applies asynchronously by default; a
        // null or unsupported type throws UnsupportedOperationException.
        when(value) {
            is String -> edit { putString(key, value) }
            is Int -> edit { putInt(key, value) }
            is Boolean -> edit { putBoolean(key, value) }
            is Float -> edit { putFloat(key, value) }
            is Long -> edit { putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
}

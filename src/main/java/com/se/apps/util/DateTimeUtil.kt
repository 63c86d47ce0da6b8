/*
 * Shared date and time formatters; each is built on first access with the device's default locale
 * and then reused.
 */
package com.se.apps.util

import java.text.SimpleDateFormat
import java.util.Locale

object DateTimeUtil {

    val dateFormat by lazy { SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()) }
    val timeFormat by lazy { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    val dateTimeFormat by lazy { SimpleDateFormat("MMMM dd, yyyy - HH:mm:ss", Locale.getDefault()) }
    val shortDateFormat by lazy { SimpleDateFormat("yyyyMMdd", Locale.getDefault()) }
}

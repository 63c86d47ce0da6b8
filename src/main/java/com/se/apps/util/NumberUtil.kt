/*
 * Holds one shared constant, the English Locale, in a singleton object.
 */
package com.se.apps.util

import java.util.Locale

object NumberUtil {
    val EN_LOCALE = Locale.ENGLISH
}

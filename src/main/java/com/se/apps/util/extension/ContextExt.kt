/*
 * Context and activity helpers covering several areas: flags read from the application singleton,
 * mappings from stored names and slider values to sound resources and label strings, and device
 * queries for the vibrator, country and network. They also handle locale wrapping, the
 * ad-eligibility check, periodic work scheduling, event publishing and toasts. Helpers that read
 * MyApplication.instance require the application's onCreate to have run first.
 */
package com.se.apps.util.extension

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.LocaleList
import android.os.Vibrator
import android.os.VibratorManager
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.service.RestarterWorker
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import java.util.Locale
import java.util.concurrent.TimeUnit

fun Context.isLocked(): Boolean {
    return MyApplication.instance.isLocked
}

fun Context.isForeground(): Boolean {
    return MyApplication.instance.isForeground
}

/**
 * A null or unknown name falls back to the police sound, the same result as "police".
 */
fun Context.getSoundResId(soundName: String?): Int {
    return when(soundName) {
        "aircraft" -> R.raw.sound_aircraft
        "alarm" -> R.raw.sound_alarm
        "beep" -> R.raw.sound_beep
        "buzz" -> R.raw.sound_buzz
        "clock" -> R.raw.sound_clock
        "dog" -> R.raw.sound_dog
        "game" -> R.raw.sound_game
        "speaker" -> R.raw.sound_speaker
        "police" -> R.raw.sound_police
        "thunder" -> R.raw.sound_thunder
        "yahoo" -> R.raw.sound_yahoo
        "broken" -> R.raw.sound_broken
        else -> R.raw.sound_police
    }
}

fun Context.getVibrator(): Vibrator {

    // API 31 and later take the default vibrator from VibratorManager, while older versions use
    // the deprecated VIBRATOR_SERVICE.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        vibratorManager.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    }

}

fun Context.setup() {
}

/**
 * Tries sources in order until a two-letter code is found: the SIM country, then the network
 * country on non-CDMA phones, then a CDMA home-operator lookup, and finally the configuration
 * locale. The result is lowercased and can be null or empty.
 */
fun BaseActivity<*, *, *>.getCountryCode(): String? {
    val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    var code: String? = null

    if (telephonyManager != null) {
        code = if (telephonyManager.simCountryIso != null && telephonyManager.simCountryIso.length == 2) {
            // SIM country code is available
            telephonyManager.simCountryIso
        } else {
            // networkCountryIso is taken without a length check here; the check further down
            // replaces it if it is not two letters.
            if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                // Device is not CDMA phone
                telephonyManager.networkCountryIso
            } else {
                // Device is CDMA, then get code from `android.os.SystemProperties`
                try {
                    var mcc: Int? = null
                    // Read through reflection; any reflection failure reaches the outer catch and
                    // yields null.
                    val homeOperator = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                        .invoke(null, "ro.cdma.home.operator.numeric") as String?
                    if (homeOperator != null) {
                        try {
                            // The first three digits are parsed as the MCC, e.g. "310260" gives
                            // 310, which maps to "US". A shorter or non-numeric string leaves mcc
                            // null.
                            mcc = homeOperator.substring(0, 3).toInt()
                        } catch (e: Exception) {
                        }
                    }
                    // Null or any unlisted mcc gives null, which sends control to the locale
                    // fallback.
                    when (mcc) {
                        330 -> "PR"
                        310, 311, 312, 316 -> "US"
                        283 -> "AM"
                        460 -> "CN"
                        455 -> "MO"
                        414 -> "MM"
                        619 -> "SL"
                        450 -> "KR"
                        634 -> "SD"
                        434 -> "UZ"
                        232 -> "AT"
                        204 -> "NL"
                        262 -> "DE"
                        247 -> "LV"
                        255 -> "UA"
                        else -> null
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    // This also catches an empty string, such as an empty networkCountryIso.
    if (code == null || code.length != 2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            code = try {
                // Uses the country of the first configured locale, which may be an empty string
                // and is then returned as is.
                resources.configuration.locales[0].country
            } catch (e: Exception) {
                null
            }

        } else {
            @Suppress("DEPRECATION")
            code = resources.configuration.locale.country
        }
    }
    // Locale.ROOT keeps the lowercasing independent of the default locale, so "US" becomes "us".
    code = code?.lowercase(Locale.ROOT)
    return code
}

/**
 * Returns true only if the active network reports a Wi-Fi, cellular or Ethernet transport (API 29
 * and later) or reports itself connected (older versions). A missing service, missing capabilities
 * or any exception gives false.
 */
fun Context.isNetworkAvailable(): Boolean {
    return try {
        val connectivityService = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityService?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = it.getNetworkCapabilities(it.activeNetwork)
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val info = it.activeNetworkInfo
                @Suppress("DEPRECATION")
                info != null && info.isConnected
            }
        } ?: false
    } catch (e: Exception) {
        false
    }
}

/**
 * Matches by exact float equality, so only 1f to 5f get second labels; a value such as 2.5f or 0f
 * shows the none label.
 */
fun Context.getDurationLabel(value: Float): String {
    return when(value) {
        1f -> getString(R.string.duration_1s)
        2f -> getString(R.string.duration_2s)
        3f -> getString(R.string.duration_3s)
        4f -> getString(R.string.duration_4s)
        5f -> getString(R.string.duration_5s)
        else -> getString(R.string.none)
    }
}

/**
 * Values 1 to 5 map to 15s, 30s, 1m, 2m and 5m; any other value shows the loop label.
 */
fun Context.getIntervalLabel(value: Float): String {
    return when(value) {
        1f -> getString(R.string.duration_15s)
        2f -> getString(R.string.duration_30s)
        3f -> getString(R.string.duration_1m)
        4f -> getString(R.string.duration_2m)
        5f -> getString(R.string.duration_5m)
        else -> getString(R.string.duration_loop)
    }
}

/**
 * Smaller values map to higher sensitivity labels, from 10f (very low) down to 0.45f (max). Any
 * value not listed exactly, e.g. 6f, shows medium.
 */
fun Context.getSensitivityLabel(value: Float): String {
    return when(value) {
        10f -> getString(R.string.sensitive_very_low)
        8f -> getString(R.string.sensitive_low)
        4f -> getString(R.string.sensitive_high)
        2f -> getString(R.string.sensitive_very_high)
        0.45f -> getString(R.string.sensitive_max)
        else -> getString(R.string.sensitive_medium)
    }
}

/**
 * Publishes an AppEventModel carrying the name on RxBus; the receiver Context itself is not used.
 */
fun Context.postEvent(event: String) {
    RxBus.publish(
        AppEventModel().apply {
            eventName = event
        }
    )
}

/**
 * A null lang returns the given context wrapped unchanged. "sys" uses settings.defaultLanguage, or
 * the device language if that is null, and "zh-rTW" maps to Locale.TAIWAN. Any other value is
 * passed to Locale as a language tag.
 */
fun BaseActivity<*, *, *>.attachLocale(context: Context, lang: String?): ContextWrapper {
    var ctx: Context = context
    if (lang != null) {
        val resources: Resources? = context.resources
        val conf: Configuration? = resources?.configuration

        val locale = if (lang == "sys") {
            val systemLanguage = MyApplication.instance.settings.defaultLanguage?: Locale.getDefault().language
            Locale(systemLanguage)
        } else if (lang == "zh-rTW") {
            Locale.TAIWAN
        } else Locale(lang)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            // On N and later this also sets the process-wide default locale list, not just this
            // configuration.
            LocaleList.setDefault(localeList)
            conf?.setLocales(localeList)

        } else {
            @Suppress("DEPRECATION")
            conf?.locale = locale
        }

        if (conf != null) {
            // Layout direction follows the locale, so right-to-left languages get a mirrored
            // layout.
            conf.setLayoutDirection(locale)
            // On N_MR1 and later a new configuration context is created. Older versions update the
            // existing resources in place and wrap the original context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ctx = context.createConfigurationContext(conf)
            else {
                @Suppress("DEPRECATION")
                resources!!.updateConfiguration(conf, resources.displayMetrics)
            }
        }
    }

    return ContextWrapper(ctx)
}

fun Context.shouldShowAd(): Boolean {
    val mAdsConfig = MyApplication.instance.adsConfig
    val prefs = MyApplication.instance.settings
    // Whole seconds since the epoch as an Int, so lastTimeAdClicked is compared in seconds.
    val currentTime = (System.currentTimeMillis() / 1000).toInt()

    // Ads need adsEnabled set, no subscription plan, and the stored click time to have passed.
    return mAdsConfig.adsEnabled && prefs.currentSubPlan == null && currentTime > MyApplication.instance.settings.lastTimeAdClicked
}

fun Context.scheduleRestarter() {
    // Each call enqueues another 30-minute periodic RestarterWorker request; the request has no
    // unique name.
    val workRequest: WorkRequest = PeriodicWorkRequestBuilder<RestarterWorker>(30, TimeUnit.MINUTES).build()

    WorkManager.getInstance(this).enqueue(workRequest)
}

fun Context.showToast(message: Any, isLong: Boolean = false) {
    // An Int is treated as a string resource id, and text types are converted to String. Any other
    // type shows a fixed error text instead of throwing.
    val str = when (message) {
        is Int -> getString(message)
        is Char -> message.toString()
        is CharSequence -> message.toString()
        is String -> message
        else -> "Error: message type is not supported"
    }
    Toast.makeText(this, str, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/*
 * Returns one of several prebuilt objects chosen by an integer selector, each time invoke runs.
 * The selector covers: a new CompositeDisposable; a configured Firebase Remote Config; two fixed
 * lists of lowercase two-letter codes; empty maps; date formatters in the default locale; and a
 * default AdsConfigModel. Every case builds a new object except selector 1, which returns the
 * shared Remote Config instance.
 */
package com.se.apps.ui.base

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AdsConfigModel
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormat

class ProviderFunction(private val selector: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (this.selector) {
            0 -> {
                return CompositeDisposable()
            }

            1 -> {
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                val builder = FirebaseRemoteConfigSettings.Builder()
                // The minimum fetch interval is set in seconds.
                val settings = builder.setMinimumFetchIntervalInSeconds(43200L).build()
                // Both setters are asynchronous and not awaited, so the instance is returned
                // before its settings or defaults may have been applied.
                firebaseRemoteConfig.setConfigSettingsAsync(settings)
                firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                return firebaseRemoteConfig
            }

            2 -> {
                // Eight codes, in a fixed order.
                return listOf(
                    "us",
                    "gb",
                    "de",
                    "fr",
                    "ca",
                    "sg", "it", "jp"
                )
            }

            3 -> {
                // Twenty-two codes, none shared with the selector 2 list.
                return listOf(
                    "pt",
                    "pl",
                    "ru",
                    "br",
                    "es",
                    "sa",
                    "ae",
                    "eg",
                    "mx",
                    "au",
                    "kr",
                    "be",
                    "fi",
                    "nl",
                    "se",
                    "ie",
                    "at",
                    "cz",
                    "dk",
                    "ro",
                    "hu",
                    "gr"
                )
            }

            4 -> {
                // Selectors 4 and 5 each return a fresh, empty, untyped map.
                return HashMap<Any, Any>()
            }

            5 -> {
                return HashMap<Any, Any>()
            }

            6 -> {
                // Selectors 6 to 9 read the default locale at call time, so a locale change
                // affects formatters created afterwards.
                return DateFormat.getDateInstance(DateFormat.SHORT)
            }

            7 -> {
                return DateFormat.getDateInstance(DateFormat.MEDIUM)
            }

            8 -> {
                return DateFormat.getDateInstance(DateFormat.LONG)
            }

            9 -> {
                return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
            }

            else -> {
                // Any selector outside 0 to 9, including negatives, gets this default config:
                // cooldown 20 seconds and a dialog timeout of 500, which showProgressDialog uses
                // as milliseconds.
                return AdsConfigModel().apply {
                    interstitialCooldownSeconds = 20
                    dialogTimeout = 500
                }
            }
        }
    }

}

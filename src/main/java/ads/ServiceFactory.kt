/*
 * Builds one application-wide service per index. Index 0 gives the app's private shared
 * preferences, index 1 the app settings model, and index 2 the event tracking singleton. Any other
 * index gives a new ads manager.
 */
package ads

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.se.apps.data.model.AppSettingsModel
import com.se.apps.util.AdsManager
import com.se.apps.util.EventTrackingManager
import com.se.apps.util.MyApplication
import java.util.Locale

class ServiceFactory(
    private val application: MyApplication,
    private val index: Int
) : () -> Any {

    override fun invoke(): Any {
        when (index) {
            0 -> {
                return application.getSharedPreferences(
                    "com.phone.touchalarm.antitheft",
                    Context.MODE_PRIVATE
                )
            }

            // Reads preferences through MyApplication.getInstance(), so that instance and its
            // preferences must already be set up.
            1 -> {
                val json = MyApplication.getInstance().preferences
                    .getString("app_settings_model", null)
                // A missing key or JSON that parses to null gives a fresh model; malformed JSON
                // makes Gson throw.
                val model = if (json == null) AppSettingsModel()
                else Gson().fromJson(json, AppSettingsModel::class.java) ?: AppSettingsModel()
                // Order matters: defaultLanguage falls back to the device locale code, such as
                // "en", and appLanguage then falls back to it, so neither is left null.
                model.defaultLanguage = model.defaultLanguage ?: Locale.getDefault().language
                model.appLanguage = model.appLanguage ?: model.defaultLanguage
                return model
            }

            2 -> {
                // Each part is created only when absent, so repeated calls reuse the same instance
                // and analytics.
                if (EventTrackingManager.instance == null) EventTrackingManager.instance = EventTrackingManager()
                if (EventTrackingManager.analytics == null) {
                    EventTrackingManager.analytics = FirebaseAnalytics.getInstance(application)
                }
                return EventTrackingManager.instance ?: EventTrackingManager()
            }

            else -> {
                // A new AdsManager is built on each call.
                return AdsManager(application)
            }
        }
    }
}

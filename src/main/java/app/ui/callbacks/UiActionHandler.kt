/*
 * Dispatches UI actions by kind: sending feedback to Firestore, handling the rating dialog click,
 * saving the preview's alarm settings, passing AppEventModel values to the main, remove-ads or
 * settings view, and forwarding clicks to a wrapped listener. Only kinds 2, 4, 5 and the fallback
 * read the invoke argument; the others take everything from target. Each branch casts target to
 * the type it expects, so a kind paired with the wrong target fails with ClassCastException.
 */
package app.ui.callbacks

import android.os.Build
import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import com.se.apps.data.model.AppEventModel
import com.se.apps.data.model.AppSettingsModel
import com.se.apps.ui.feedback.FeedbackActivity
import com.se.apps.ui.feedback.FeedbackPresenterImp
import com.se.apps.ui.main.DialogRatingApp
import com.se.apps.ui.main.MainView
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.ui.removeads.RemoveAdsView
import com.se.apps.ui.settings.SettingsView
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.isNetworkAvailable
import com.se.apps.util.extension.postEvent
import com.se.apps.util.extension.showToast
import com.phone.touchalarm.antitheft.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class UiActionHandler(val kind: Int, val target: Any) : Function1<Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> {
                // send the entered feedback
                val activity = target as FeedbackActivity
                // Because the text is trimmed, input of only spaces counts as empty and gets the
                // feedback_desc toast below.
                val feedback = activity.binding.txtFeedback.text.toString().trim()
                if (feedback.isNotBlank()) {
                    if (activity.isNetworkAvailable()) {
                        val presenter = activity.presenter
                        val view = presenter.view
                        // With no attached view, nothing is sent and no message is shown, because
                        // the success handler needs that view.
                        if (view != null) {
                            presenter.showProgressDialog()
                            val osVer = Build.VERSION.RELEASE
                            val date = Date(System.currentTimeMillis())
                            val formatter = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                            // The time part follows the eight-digit date, so 14:05:09 formats as
                            // 140509.
                            val timeStamp = formatter.format(date)
                            val device = Build.MANUFACTURER + "-" + Build.MODEL
                            val language = Locale.getDefault().displayLanguage + "-" + Locale.getDefault().language
                            // The name joins the version, the timestamp and the manufacturer-model
                            // string with dashes. Two sends from the same model within one second
                            // target the same document, and set replaces the earlier data.
                            val docName = "1.2" + "-" + timeStamp + "-" + device

                            val data: MutableMap<String, String> = HashMap()
                            data["feedback"] = feedback
                            data["app_version"] = "1.2"
                            data["device"] = device
                            data["os_version"] = osVer
                            data["language"] = language
                            data["time"] = timeStamp

                            // The collection's name is not in the code; "feedback" names what it holds.
                            val task = FirebaseFirestore.getInstance().collection("feedback").document(docName).set(data)
                            // ResultHandler kind 0 dismisses the progress dialog and then shows
                            // thanks on the view captured here.
                            task.addOnSuccessListener { ResultHandler(presenter, 0, view).invoke(it) }
                            task.addOnFailureListener(FeedbackFailureListener(presenter))
                        }
                    } else {
                        activity.showToast(R.string.no_network, false)
                    }
                } else {
                    activity.showToast(R.string.feedback_desc, false)
                }
            }

            1 -> {
                // rating dialog click
                val dialog = target as DialogRatingApp
                MyApplication.instance.adsConfig!!
                val activity = dialog.activity
                CommonUtil.openPlayStore(activity)
                val settings: AppSettingsModel = MyApplication.instance.settings!!
                // The flag is set on the shared settings object before it is saved, so it is
                // stored with the other settings.
                settings.dontShowRateDialogAgain = true
                CommonUtil.saveAppSettings(activity, settings)
                dialog.dismiss()
            }

            2 -> {
                // App Event
                val event = argument as AppEventModel
                val view = target as MainView
                view.onAppEvent(event)
            }

            3 -> {
                // save the preview settings and close
                val activity = target as PreviewActivity
                val binding = activity.binding
                val settings: AppSettingsModel = MyApplication.instance.settings!!
                settings.isVibrationEnabled = binding.swVibration.isChecked
                settings.isFlashEnabled = binding.swFlash.isChecked
                // The slider value is truncated and then multiplied by ten, so 7.6 becomes 7 and
                // is stored as 70.
                settings.alarmVolume = binding.slVolume.values[0].toInt() * 10
                // A null sound name falls back to "alarm".
                settings.alarmName = activity.soundName ?: "alarm"
                settings.duration = binding.slDuration.values[0]
                // This saves the same shared object changed above, because settings refers to it.
                CommonUtil.saveAppSettings(activity.self, MyApplication.instance.settings!!)
                activity.stopPlayback()
                activity.postEvent("back_preview")
                activity.finish()
            }

            4 -> {
                // App Event
                val event = argument as AppEventModel
                val view = target as RemoveAdsView
                view.onPurchaseCompleted(event)
            }

            5 -> {
                // App Event
                val event = argument as AppEventModel
                val view = target as SettingsView
                view.onAppEvent(event)
            }

            else -> {
                // forward the click to the wrapped listener
                val view = argument as View?
                val callback = target as Function1<View?, Unit>
                // Any kind above 5 treats target as a View callback and passes it the clicked
                // view, which may be null.
                callback.invoke(view)
            }
        }
    }
}

/*
 * Runs one settings-screen button action, chosen by the index given when the handler is built, so
 * each button gets its own instance. Actions start a screen or a share chooser, open a store or
 * web page, show the consent form, or update and save the shared settings.
 */
package app.settings

import android.content.Intent
import android.view.View
import com.google.android.ump.UserMessagingPlatform
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.feedback.FeedbackActivity
import com.se.apps.ui.language.LanguageActivity
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.Constant
import com.se.apps.util.MyApplication

/**
 * The settings buttons by index: 0 more apps, 1 change language, 2 rate, 3 share, 4 manage
 * subscription, 5 feedback, 6 terms, any other index the privacy options form.
 */
class SettingsClickHandler(val activity: SettingsActivity, val caseIndex: Int) : (View?) -> Unit {
    override fun invoke(view: View?) {
        val packageName = activity.packageName
        when (caseIndex) {
            0 -> CommonUtil.openPlayStore(activity)

            1 -> activity.activityLauncher.launch(Intent(activity, LanguageActivity::class.java))

            // Rating from settings sets dontShowRateDialogAgain every time. RateDialogCallback
            // instead leaves the flag alone on the first run and writes only when it is not yet
            // set.
            2 -> {
                CommonUtil.openPlayStore(activity)
                val settings = MyApplication.getInstance().settings
                settings.dontShowRateDialogAgain = true
                CommonUtil.saveAppSettings(activity, settings)
            }

            3 -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The shared text is this app's own store page, built from the package name
                    // read above.
                    putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
                }
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
            }

            // Points at the store's subscriptions page for this package.
            4 -> CommonUtil.openUrl(activity, "https://play.google.com/store/account/subscriptions?package=$packageName")

            5 -> activity.startActivity(Intent(activity, FeedbackActivity::class.java))

            // Index 6 opens the page at Constant.PRIVACY_POLICY_URL.
            6 -> CommonUtil.openUrl(activity, Constant.PRIVACY_POLICY_URL)

            else -> UserMessagingPlatform.showPrivacyOptionsForm(activity, ConsentDismissListener())
        }
    }
}

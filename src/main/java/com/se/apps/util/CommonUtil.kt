/*
 * Helpers shared by the screens: a recursive touch hook that hides the soft keyboard, measuring of
 * the usable window size, reading flags from the app's preferences, opening store and web links
 * with fallbacks, and saving app settings as JSON. They hold no state of their own and work
 * through MyApplication's preferences.
 */
package com.se.apps.util

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.children
import com.google.gson.Gson
import com.se.apps.data.model.AppSettingsModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.splash.SplashActivity
import com.se.apps.util.extension.showToast

object CommonUtil {

    fun attachKeyboardDismiss(activity: AppCompatActivity, mainView: View?) {
        // Any non-EditText view gets a touch listener, replacing one already set, that hides the
        // keyboard and returns false so the touch still reaches the view's own handling; EditTexts
        // are skipped so tapping a field keeps it open.
        if (mainView !is EditText && mainView != null) {
            mainView.setOnTouchListener { _, _ ->
                val imm = mainView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mainView.windowToken, 0)
                false
            }
        }
        // ViewGroups get the listener themselves and are then walked recursively, so every
        // descendant is covered.
        if (mainView is ViewGroup) {
            for (innerView in mainView.children) {
                attachKeyboardDismiss(activity, innerView)
            }
        }
    }

    fun getRateDialogCount(activity: BaseActivity<*, *, *>): Int {
        // Returns 0 when the count was never stored.
        return MyApplication.instance.preferences.getInt("count_showing_rate_dialog", 0)
    }

    fun getWindowHeight(activity: SplashActivity): Int {
        // On Android 12 and later, both system bar insets are subtracted even when the bars are
        // hidden, for example 2400 minus 96 top and 72 bottom gives 2232; older versions use
        // getMetrics.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = wm.currentWindowMetrics
            val systemUIInsets = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            metrics.bounds.height() - systemUIInsets.bottom - systemUIInsets.top
        } else {
            val metrics = DisplayMetrics()
            (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).apply {
                @Suppress("DEPRECATION")
                defaultDisplay.getMetrics(metrics)
            }

            metrics.heightPixels
        }
    }

    fun getWindowWidth(activity: BaseActivity<*, *, *>): Int {
        // Same as getWindowHeight but horizontal: left and right system bar insets are subtracted
        // from the bounds on Android 12 and later.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.widthPixels
        }
    }

    fun didShowHelpDialog(context: Context?): Boolean {
        // A null context gives false without reading preferences.
        if (context == null) return false
        return MyApplication.instance.preferences.getBoolean("did_show_help_dialog", false)
    }

    @Suppress("DEPRECATION")
    fun openPlayStore(ctx: Context) {
        val packageName = "com.phone.touchalarm.antitheft"
        val uri = "market://details?id=$packageName".toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it in its own task.
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
        }

        // When no app handles the market URI, the same listing is opened as a web page through
        // openUrl.
        if (intent.resolveActivity(ctx.packageManager) != null) {
            ctx.startActivity(intent)
        } else {
            openUrl(ctx, "https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    fun openUrl(context: Context?, url: String) {
        // A null context does nothing; when no activity can handle the URL, a toast is shown.
        context?.let {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())

            if (intent.resolveActivity(it.packageManager) != null) {
                it.startActivity(intent)
            } else {
                it.showToast("No browser found", false)
            }
        }
    }

    fun saveAppSettings(context: Context?, settings: AppSettingsModel) {
        // A null context skips the save; otherwise the whole model is stored as one JSON string
        // under "app_settings_model".
        context?.let {
            val gson = Gson()
            val json = gson.toJson(settings, AppSettingsModel::class.java)
            MyApplication.instance.preferences.let {
                SharedPreferencesUtil.putValue(it, "app_settings_model", json)
            }
        }
    }
}

/*
 * Builds the settings screen from the stored settings held by the application singleton, filling
 * sliders, switches and labels, and hiding the flash and vibration rows when the device lacks that
 * hardware. createBinding, createPresenter and createView supply BaseActivity with the binding,
 * the presenter and this activity as view. initViews then fills the widgets, starts a banner ad,
 * loads an interstitial and attaches separate listener and handler objects that react to user
 * input. It also subscribes to RxBus so that onAppEvent can relabel the screen with new Resources
 * when a "change_language" event arrives.
 */
package com.se.apps.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.ump.ConsentInformation
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.databinding.ActivitySettingsBinding
import com.se.apps.ui.base.ActionDispatcher
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import com.se.apps.util.extension.getDurationLabel
import com.se.apps.util.extension.getIntervalLabel
import com.se.apps.util.extension.getSensitivityLabel
import com.se.apps.util.extension.getVibrator
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.ioToMain
import com.se.apps.util.extension.setSafeOnClickListener
import com.se.apps.util.extension.show
import app.main.IgnoreThrowableFunction
import app.settings.SettingsCheckListener
import app.settings.SettingsClickHandler
import app.settings.SettingsRevokeHandler
import app.settings.SettingsSliderListener

class SettingsActivity : BaseActivity<SettingsView, SettingsPresenterImp, ActivitySettingsBinding>(), SettingsView {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    @JvmField
    var consentInfo: ConsentInformation? = null

    @JvmField
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun createBinding(): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): SettingsPresenterImp {
        return SettingsPresenterImp(this)
    }

    override fun createView() = this

    override fun initViews() = with(binding) {
        // The toolbar's up action calls onBackPressedDispatcher.onBackPressed(), so it reaches the
        // callback added on the next line and runs the same action as the system back gesture.
        setupToolbar(toolbarSettings, R.string.settings) { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this@SettingsActivity) { ActionDispatcher(8, this@SettingsActivity).invoke() }

        // Settings
        val settings = MyApplication.getInstance().settings
        // Maps the stored threshold to a slider step. A smaller threshold gives a higher step: 10
        // gives 1 and 0.45 gives 6. Matching uses exact float equality, so any unlisted value, for
        // example 6f or 0.5f, falls to the middle step 3.
        slSensitive.values = listOf(
            when (settings.motionThreshold) {
                10f -> 1f
                8f -> 2f
                4f -> 4f
                2f -> 5f
                0.45f -> 6f
                else -> 3f
            }
        )

        lblSensitive.text = getSensitivityLabel(settings.motionThreshold)
        slDelay.values = listOf(settings.activationDelay.toFloat())
        lblDelay.text = getDurationLabel(settings.activationDelay)

        // The slider shows tenths while the label shows the raw value. Integer division makes 75
        // become slider value 7.0, while the label still reads 75%.
        slVolume.values = listOf((settings.alarmVolume / 10).toFloat())
        lblVolume.text = String.format(getString(R.string.value_percent), settings.alarmVolume)

        slDuration.values = listOf(settings.duration.toFloat())
        lblDuration.text = getIntervalLabel(settings.duration)

        swVibration.isChecked = settings.isVibrationEnabled
        swFlash.isChecked = settings.isFlashEnabled

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            vwDividerFlash.hide()
            labelFlash.hide()
            swFlash.hide()
        }
        val vibrator = this@SettingsActivity.getVibrator()
        if (!vibrator.hasVibrator()) {
            vwDividerVibration.hide()
            labelVibration.hide()
            swVibration.hide()
        }

        lblVersion.text = java.lang.String.format(getString(R.string.version_value), "1.2")
        // The update indicator appears only when the stored newest version code is greater than 4,
        // so a stored 4 or less leaves it in its default state.
        if (MyApplication.getInstance().settings.newestVersionCode > 4) {
            vwNewVersion.show()
        }

        // Ads
        val ads = MyApplication.getInstance().adsManager
        ads.showBannerAdaptive(self, binding.layoutAdBanner.root, MyApplication.getInstance().adsConfig.settingsBannerAdId, true)
        ads.loadInterstitialAd(self, ads.findInterAdModel("back_settings"), MyApplication.getInstance().adsConfig.backSettingsAdId)

        // Listeners
        slSensitive.addOnChangeListener(SettingsSliderListener(this@SettingsActivity, binding))
        // Each of these three sliders is given its own integer, the binding and the activity. The
        // sensitivity slider above uses a different constructor.
        slDelay.addOnChangeListener(SettingsSliderListener(0, binding, this@SettingsActivity))
        slVolume.addOnChangeListener(SettingsSliderListener(1, binding, this@SettingsActivity))
        slDuration.addOnChangeListener(SettingsSliderListener(2, binding, this@SettingsActivity))

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            swFlash.setOnCheckedChangeListener(SettingsCheckListener(this@SettingsActivity, 0))
        }

        if (vibrator.hasVibrator()) {
            swVibration.setOnCheckedChangeListener(SettingsCheckListener(this@SettingsActivity, 1))
        }

        btnMoreApps.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 0))
        btnChangeLanguage.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 1))

        btnRateApp.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 2))
        btnShareApp.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 3))

        btnCheckUpdate.setSafeOnClickListener(SettingsRevokeHandler(0, binding, this@SettingsActivity))

        btnManageSubs.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 4))
        btnFeedback.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 5))

        btnTerms.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 6))

        val isGDPRRegion = MyApplication.getInstance().settings.isPrivacyOptionsRequired
        if (isGDPRRegion) {
            btnPrivacyConsent.show()
        }
        btnPrivacyConsent.setSafeOnClickListener(SettingsClickHandler(this@SettingsActivity, 7))

        val isUMPLoaded = MyApplication.getInstance().settings.hasConsentForm
        // The revoke button is both shown and wired only when a consent form is recorded, unlike
        // the privacy button above.
        if (isUMPLoaded) {
            btnRevokeConsent.show()
            btnRevokeConsent.setSafeOnClickListener(SettingsRevokeHandler(1, binding, this@SettingsActivity))
        }

        // Forward app events from the bus to the presenter's view
        val settingsView = presenter.view
        // If the presenter has no view yet, no subscription is made, and this screen then gets no
        // bus events. The disposable is stored in the presenter's collection, so its lifetime
        // follows however that collection is cleared.
        if (settingsView != null) {
            val onEvent: (AppEventModel) -> Unit = { settingsView.onAppEvent(it) }
            // Stream errors go to IgnoreThrowableFunction rather than to the default RxJava error
            // handler.
            val onError: (Throwable) -> Unit = IgnoreThrowableFunction()
            val disposable = RxBus.listen().ioToMain().subscribe(onEvent, onError)
            presenter.disposables.add(disposable)
        }
    }

    override fun onAppEvent(model: AppEventModel) {
        // Only "change_language" is handled, and any other event name is ignored. An event with
        // null resources is skipped entirely.
        when (model.eventName) {
            "change_language" -> {
                // Strings are read from the Resources carried by the event rather than from this
                // activity, so the new language appears without recreating the screen.
                model.resources?.let { res ->
                    binding.apply options@{
                        this@options.toolbarSettings.title = res.getString(R.string.settings)
                        this@options.labelGeneral.text = res.getString(R.string.general)
                        this@options.btnChangeLanguage.text = res.getString(R.string.change_language)
                        this@options.btnRateApp.text = res.getString(R.string.rate_app)
                        this@options.btnShareApp.text = res.getString(R.string.share_app)
                        this@options.btnCheckUpdate.text = res.getString(R.string.check_updates)
                        this@options.btnManageSubs.text = res.getString(R.string.manage_subscription)
                        this@options.btnFeedback.text = res.getString(R.string.feedback_and_suggestion)
                        this@options.btnTerms.text = res.getString(R.string.terms_and_policy)

                        this@options.lblVersion.text = java.lang.String.format(res.getString(R.string.version_value), "1.2")

                        this@options.labelAlarm.text = res.getString(R.string.alarm)
                        this@options.labelVolume.text = res.getString(R.string.volume)
                        this@options.labelDuration.text = res.getString(R.string.duration)

                        // The duration label is rebuilt through the getIntervalLabel extension,
                        // using the stored duration rather than res.
                        this@options.lblDuration.text = getIntervalLabel(MyApplication.getInstance().settings.duration)

                        this@options.labelFlash.text = res.getString(R.string.flash)
                        this@options.labelVibration.text = res.getString(R.string.vibration)
                    }
                }
            }
        }
    }
}

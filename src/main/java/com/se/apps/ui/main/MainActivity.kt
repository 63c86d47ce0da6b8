/*
 * Runs the alarm's home screen: a toggle (Lottie animation plus label) that arms or disarms the
 * alarm, a grid of sound buttons that open a preview, an options menu, and banner, native and
 * interstitial ad slots. Taps on the toggle go through toggleAlarm. On Android 13+ it first needs
 * notification permission and may show a help dialog before activateAlarm starts RestarterService
 * and CountdownActivity. Shared state lives in MyApplication.instance: settings hold the chosen
 * alarm name, the launch counter and store prices, and isForeground is set on arming and cleared
 * on disarming. After subscribeAppEvent, events reach onAppEvent, which relabels views, reveals
 * the premium item, hides ads or chains interstitials.
 */
package com.se.apps.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.databinding.ActivityMainBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.countdown.CountdownActivity
import com.se.apps.ui.help.HelpActivity
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.ui.removeads.RemoveAdsActivity
import com.se.apps.ui.service.RestarterService
import com.se.apps.ui.settings.SettingsActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.CommonUtil
import com.se.apps.util.DialogUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.isForeground
import com.se.apps.util.extension.isLocked
import com.se.apps.util.extension.setSafeOnClickListener
import com.se.apps.util.extension.showToast
import com.se.apps.util.extension.startActivity
import app.main.MainActivityAction
import com.se.apps.ui.countdown.AdActionRunner

class MainActivity : BaseActivity<MainView, MainPresenterImp, ActivityMainBinding>(), MainView {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Key of the sound whose button is drawn as selected; read once when the activity is
     * constructed and compared with the stored alarm name in onResume to move the highlight.
     */
    var currentSound = MyApplication.instance.settings.alarmName
    /**
     * Created on the first Back press only; the value returned by MainActivityAction(this, 0) is
     * cast to DialogExitApp, so any other return type throws ClassCastException at that moment.
     */
    val exitDialog by lazy {
        MainActivityAction(this, 0)() as DialogExitApp
    }

    /**
     * Set in onPrepareOptionsMenu and null until then, so a "get_sku_details_success" event that
     * arrives before the menu is prepared changes nothing.
     */
    var premiumMenuItem: MenuItem? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The result callback is empty, so granting the permission
     * does not arm the alarm; toggleAlarm has to run again.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    override fun createBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun createPresenter() = MainPresenterImp(this)

    override fun createView() = this

    override fun initViews() {
        binding.apply {
            setupToolbar(toolbarMain, R.string.app_name)

            // Hide status/nav bars if needed
            if (MyApplication.instance.settings.isNavBarHidden) hideSystemBars()

            // Check app state: running or not
            val isForeground = isForeground()
            // When the alarm is already armed as the screen is built, switch to the armed
            // animation and label; otherwise nothing is changed here.
            lblState.apply {
                if (isForeground) {
                    ltActivate.setAnimation(R.raw.lt_alert_on)
                    ltActivate.playAnimation()
                    text = getString(R.string.tap_to_deactivate)
                }
            }

            // Get last played sound from setting
            val lastSoundKey = MyApplication.instance.settings.alarmName
            // Highlight the stored sound's button; getSoundButton maps an unknown key to the
            // police button, so that button is highlighted instead.
            getSoundButton(lastSoundKey).setBackgroundResource(R.drawable.btn_item_sound_selected)

            loadBannerAd()

            // Load help native ad
            if (MyApplication.instance.settings.countAppOpened == 0) {
                // The help native ad is requested only while the launch counter still reads zero.
                MyApplication.instance.adsManager.loadHelpNativeAd(self, null, null, null)
            }

            // Check premium
            (presenter as MainPresenterImp).checkPremiumAvailable()

            // Subscribe to receive app event
            presenter.subscribeAppEvent()

            // The animation and the label both toggle the alarm.
            ltActivate.setSafeOnClickListener { toggleAlarm() }
            lblState.setSafeOnClickListener { toggleAlarm() }

            // Clicks event of button sounds
            btnSoundPolice.setSafeOnClickListener { onSoundSelected("police") }
            btnSoundAlarm.setSafeOnClickListener { onSoundSelected("alarm") }
            btnSoundBuzz.setSafeOnClickListener { onSoundSelected("buzz") }
            btnSoundDog.setSafeOnClickListener { onSoundSelected("dog") }
            btnSoundClock.setSafeOnClickListener { onSoundSelected("clock") }
            btnSoundYahoo.setSafeOnClickListener { onSoundSelected("yahoo") }
            btnSoundBroken.setSafeOnClickListener { onSoundSelected("broken") }
            btnSoundAircraft.setSafeOnClickListener { onSoundSelected("aircraft") }
            btnSoundSpeaker.setSafeOnClickListener { onSoundSelected("speaker") }
            btnSoundBeep.setSafeOnClickListener { onSoundSelected("beep") }
            btnSoundThunder.setSafeOnClickListener { onSoundSelected("thunder") }
            btnSoundGame.setSafeOnClickListener { onSoundSelected("game") }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = MyApplication.instance.settings
        // Incremented and saved before the rating check, so the check sees this launch: a stored 1
        // becomes 2 and the second launch shows the dialog.
        settings.countAppOpened = settings.countAppOpened + 1
        CommonUtil.saveAppSettings(self, settings)
        // Ask for a rating on some of the first app launches
        if (!MyApplication.instance.settings.dontShowRateDialogAgain && !isLocked() &&
            listOf(2, 3, 5, 8, 13, 21, 34).contains(MyApplication.instance.settings.countAppOpened)
        ) {
            // After the increment, the count must be one of 2, 3, 5, 8, 13, 21, 34: the fourth
            // launch (count 4) shows nothing, the fifth does. Skipped if the user opted out or
            // isLocked() is true.
            val ratingDialog = DialogRatingApp(self)
            if (!ratingDialog.isShowing) {
                ratingDialog.show()
                // The bottom sheet container gets a transparent background and is forced fully
                // expanded.
                ratingDialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.run {
                    this.setBackgroundResource(R.color.transparent)
                    BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
        // Remote config is fetched only while adsConfig reports it has not been fetched;
        // MainActivityAction(this, 12) runs as the fetch callback.
        if (!MyApplication.instance.adsConfig.isRemoteConfigFetched) {
            presenter.fetchRemoteConfig(self) { MainActivityAction(this, 12)() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Ads are requested again on every resume, not only on creation.
        MyApplication.instance.adsManager.loadClickSoundInterAd(self)
        loadNativeAd()

        val latestSoundKey = MyApplication.instance.settings.alarmName
        // Moves the highlight when the stored name differs, e.g. "police" to "dog": the police
        // button gets the normal background, dog the selected one, and currentSound becomes "dog".
        if (latestSoundKey != currentSound) {
            val oldBtn = getSoundButton(currentSound)
            val currentButton = getSoundButton(latestSoundKey)
            oldBtn.setBackgroundResource(R.drawable.btn_item_sound)
            currentButton.setBackgroundResource(R.drawable.btn_item_sound_selected)
            // Set current sound
            currentSound = latestSoundKey
        }
    }

    fun scheduleDismiss(duration: Long) {
        // A positive duration dismisses the progress dialog after the delay, posted to the UI
        // thread; zero or negative dismisses it at once.
        if (duration > 0) presenter.delayBeforeDoSomething(duration) { runOnUiThread { presenter.dismissProgressDialog() } }
        else presenter.dismissProgressDialog()
    }

    override fun onDestroy() {
        // Any progress dialog is dismissed immediately, before the window is torn down.
        scheduleDismiss(0)
        super.onDestroy()
        // The ads manager is reset and IAP state checks are unsubscribed after the superclass
        // teardown.
        MyApplication.instance.adsManager.reset()
        (presenter as MainPresenterImp).iapInteractor.checkIapState(unsubscribe = true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The item is cached so the IAP event can reveal it later.
        premiumMenuItem = menu?.findItem(R.id.action_premium)
        // The premium item's custom action view holds a Lottie animation that takes the taps
        // itself, so its click is forwarded to onOptionsItemSelected with the same item.
        premiumMenuItem?.let { menuItem ->
            with((menuItem.actionView as FrameLayout?)?.findViewById<LottieAnimationView>(R.id.lt_premium)) {
                this?.setSafeOnClickListener {
                    onOptionsItemSelected(menuItem)
                }
            }
            with(MyApplication.instance.settings) {
                // Made visible once any formatted price is non-blank; nothing in this method hides
                // it again.
                if ((lifetimeFormattedPrice?.isNotBlank() == true) || (subYearlyFormattedPrice?.isNotBlank() == true) ||
                    (subMonthlyFormattedPrice?.isNotBlank() == true) || (subWeeklyFormattedPrice?.isNotBlank() == true)
                ) premiumMenuItem?.isVisible = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> startActivity(SettingsActivity::class.java)
            R.id.action_help -> self.startActivity(Intent(self, HelpActivity::class.java))
            // A non-null currentSubPlan means the user already has a plan, so only a toast is
            // shown. Otherwise RemoveAdsActivity opens with CLEAR_TOP|SINGLE_TOP, which reuses an
            // instance already in the task instead of stacking a new one.
            R.id.action_premium -> {
                // Check user's status: premium or not
                if (MyApplication.instance.settings.currentSubPlan != null) this@MainActivity.showToast(R.string.premium, false)
                else startActivity(Intent(this@MainActivity, RemoveAdsActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                })
            }
        }
        // The superclass result is returned even for ids handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super.onBackPressed() is never called, so Back only opens the exit dialog, and pressing
        // it again while the dialog is showing does nothing.
        if (!exitDialog.isShowing) {
            exitDialog.show()
            exitDialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.run {
                this.setBackgroundResource(R.color.transparent)
                BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    fun getSoundButton(clickSoundKey: String): TextView {
        // Maps a sound key to its button; any unrecognised key falls back to the police button.
        return when (clickSoundKey) {
            "police" -> binding.btnSoundPolice
            "alarm" -> binding.btnSoundAlarm
            "yahoo" -> binding.btnSoundYahoo
            "dog" -> binding.btnSoundDog
            "clock" -> binding.btnSoundClock
            "buzz" -> binding.btnSoundBuzz
            "broken" -> binding.btnSoundBroken
            "aircraft" -> binding.btnSoundAircraft
            "speaker" -> binding.btnSoundSpeaker
            "beep" -> binding.btnSoundBeep
            "thunder" -> binding.btnSoundThunder
            "game" -> binding.btnSoundGame
            else -> binding.btnSoundPolice
        }
    }

    fun loadBannerAd() {
        MyApplication.instance.adsManager.showBannerAdaptive(self, binding.layoutAdBanner.root, MyApplication.instance.adsConfig.homeBannerAdId)
    }

    fun loadNativeAd() {
        val adsManager = MyApplication.instance.adsManager
        // The home native ad is reloaded into its container. The countdown native ad is preloaded
        // only while the alarm is unarmed and isLocked() is false.
        adsManager.loadNativeAd(
            self,
            adsManager.findNativeAdModel(adsManager.homeKey),
            MyApplication.instance.adsConfig.homeAdId,
            adLayout = binding.layoutNativeAd.root,
            layoutId = R.layout.layout_native_ad_home
        )
        // Load native ad countdown
        if (!isForeground() && !isLocked()) adsManager.loadCountdownNativeAd(self, null, null, null)
    }

    fun onSoundSelected(clickSoundKey: String) {
        // If the "click_sound_item_home" interstitial is ready, the preview opens through
        // AdActionRunner after the loading ad; otherwise PreviewActivity opens directly with the
        // key.
        if (AdsManager.isInterAdAvailable(MyApplication.instance.adsManager.findInterAdModel("click_sound_item_home"))) {
            presenter.showLoadingAd(AdActionRunner(this, 2, clickSoundKey))
        } else PreviewActivity.start(self, clickSoundKey)
    }

    fun activateAlarm() {
        // Returns early when already armed, so the service and CountdownActivity are not started
        // twice.
        if (isForeground()) return
        // Update the state of app
        MyApplication.instance.isForeground = true
        // Start the restarter service
        RestarterService.start(this)
        // Start a CountdownActivity
        self.startActivity(Intent(self, CountdownActivity::class.java))
        // Switch lottie animation
        binding.ltActivate.apply {
            setAnimation(R.raw.lt_alert_on)
            playAnimation()
        }
        binding.lblState.text = getString(R.string.tap_to_deactivate)
        // Log activation event while the device is locked
        if (isLocked()) MyApplication.instance.eventTracking.logEvent("activate_alarm")
    }

    fun deactivateAlarm() {
        // Returns early when already disarmed; the event is logged before RestarterService is
        // stopped.
        if (!isForeground()) return
        MyApplication.instance.isForeground = false
        if (isLocked()) MyApplication.instance.eventTracking.logEvent("deactivate_by_home")
        RestarterService.stop(this)
        binding.ltActivate.apply {
            setAnimation(R.raw.lt_alert_off)
            playAnimation()
        }
        binding.lblState.text = getString(R.string.tap_to_activate)
    }

    fun toggleAlarm() {
        // Disarming needs no permission or dialog; only arming goes through the checks below.
        if (isForeground()) deactivateAlarm()
        else {
            // Android 13 or above needs the notification permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val activity = self
                val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                var granted = true
                // granted starts true and is recomputed only when self is an AppCompatActivity;
                // the loop stops at the first denied permission.
                for (permission in permissions) {
                    if (activity is AppCompatActivity) {
                        granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                    }
                    if (!granted) break
                }
                // If permission is missing, it is requested and arming stops; after granting, the
                // user must tap again.
                if (!granted && activity is AppCompatActivity) permissionLauncher.launch(permissions)
                if (!granted) return
            }
            // Show the help dialog first if it has not been shown yet, on every API level
            if (CommonUtil.didShowHelpDialog(this)) activateAlarm() else {
                // On first use, arming runs only from the help dialog's callback.
                DialogUtil.showHelpDialog(this) {
                    activateAlarm()
                }
            }
        }
    }

    override fun onAppEvent(model: AppEventModel) {
        when (model.eventName) {
            "change_language" -> {
                // Null resources skip relabeling; otherwise every text is re-read from the
                // supplied Resources, and the state label follows the current armed state.
                model.resources?.let { res ->
                    with(binding) {
                        toolbarMain.title = res.getString(R.string.app_name)
                        lblState.text =
                            if (isForeground()) res.getString(R.string.tap_to_deactivate) else res.getString(R.string.tap_to_activate)
                        btnSoundPolice.text = res.getString(R.string.police)
                        btnSoundAlarm.text = res.getString(R.string.alarm)
                        btnSoundYahoo.text = res.getString(R.string.yahoo)
                        btnSoundDog.text = res.getString(R.string.dog)
                        btnSoundClock.text = res.getString(R.string.clock)
                        btnSoundBuzz.text = res.getString(R.string.buzz)
                        btnSoundBroken.text = res.getString(R.string.broken)
                        btnSoundAircraft.text = res.getString(R.string.aircraft)
                        btnSoundSpeaker.text = res.getString(R.string.speaker)
                        btnSoundBeep.text = res.getString(R.string.beep)
                        btnSoundThunder.text = res.getString(R.string.thunder)
                        btnSoundGame.text = res.getString(R.string.game)
                    }
                }
            }
            "get_sku_details_success" -> premiumMenuItem?.isVisible = true
            "remove_ad" -> {
                // Both ad containers are hidden and the home native ad is destroyed through its
                // key.
                binding.layoutAdBanner.root.hide()
                binding.layoutNativeAd.root.hide()
                // Destroy the home native ad
                val adsManager = MyApplication.instance.adsManager
                adsManager.destroyNativeAd(adsManager.homeKey)
            }
            "cancel_activating_alarm" -> {
                // The alarm is disarmed first; the interstitial follows only if the
                // "cancel_countdown" ad is ready.
                deactivateAlarm()
                // Show interstitial ad
                if (AdsManager.isInterAdAvailable(MyApplication.instance.adsManager.findInterAdModel("cancel_countdown"))) {
                    presenter.showLoadingAd { MainActivityAction(this, 5)() }
                }
            }
            "back_settings" -> {
                // Show interstitial ad
                if (AdsManager.isInterAdAvailable(MyApplication.instance.adsManager.findInterAdModel("back_settings"))) {
                    // Each back event shows its interstitial only when that placement's ad is
                    // ready, then runs the MainActivityAction with the given index.
                    presenter.showLoadingAd { MainActivityAction(this, 7)() }
                }
            }
            "back_preview" -> { // Back from preview screen
                // Show interstitial ad
                if (AdsManager.isInterAdAvailable(MyApplication.instance.adsManager.findInterAdModel("back_preview"))) {
                    presenter.showLoadingAd { MainActivityAction(this, 8)() }
                }
            }
            "exit_app" -> finish()
        }
    }
}

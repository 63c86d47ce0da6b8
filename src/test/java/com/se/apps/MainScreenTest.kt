/*
 * Robolectric tests that drive MainActivity, and the screens it starts, through view clicks, Back
 * key events, menu clicks and the main looper's virtual clock. The tests then check the app
 * singleton's flags, the started and stopped intents, the dialogs shown, the logged events and the
 * saved preferences. Every screen built through open is recorded so that tearDown can destroy it.
 * click and idle move time forward so that work posted by a step has run before the next
 * assertion. Tests that arm on the first tap call grant before building the screen.
 */
package com.se.apps

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.countdown.CountdownActivity
import com.se.apps.ui.main.DialogExitApp
import com.se.apps.ui.main.DialogRatingApp
import com.se.apps.ui.main.MainActivity
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.ui.service.RestarterService
import com.se.apps.util.AdsManager
import com.se.apps.util.CommonUtil
import com.se.apps.util.RxBus
import com.se.apps.util.SharedPreferencesUtil
import com.se.apps.util.extension.postEvent
import com.se.apps.data.model.AppEventModel
import com.se.apps.ui.help.HelpActivity
import com.se.apps.ui.removeads.RemoveAdsActivity
import com.se.apps.ui.settings.SettingsActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.StandInStore
import com.se.apps.util.MyApplication
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The main screen (arm/disarm, countdown, sound buttons, exit and rating sheets). */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        startHost(app)
        resetAppState()
        // Clears analytics events so that the event list checked in permissionDeniedArmsNothing
        // holds only this test's calls.
        FirebaseAnalytics.clearLoggedEvents()
    }

    /** Screens left open would stay on the static bus and answer the next test's events. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Skips controllers whose activity is already destroyed, such as the one
        // appEventsReachTheScreenUntilItCloses destroys itself, so that no screen goes through
        // destroy twice.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Removes any global RxJava hooks set during the test.
        RxJavaPlugins.reset()
    }

    /**
     * setup() runs create, start and resume, and the controller is recorded before it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }

    /**
     * Runs every main-looper task that falls due within the window, which is 400 ms unless a test
     * passes a longer one.
     */
    private fun idle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Idles both before and after the click, so that work posted by earlier steps and by the click
     * itself has run before the next assertion.
     */
    private fun click(v: View) { idle(); v.performClick(); idle() }

    /** The Back key as the system delivers it. */
    private fun back(a: Activity) {
        // Sends both the down and the up event, because Android acts on Back when a tracked down
        // event is followed by its up event.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /**
     * Grants only the permission and leaves the help-dialog flag unset, so the first tap shows the
     * help dialog (see helpDialogOnce).
     */
    private fun permit() = shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")

    /** The permission, with the first-use help dialog already seen, so a tap arms at once. */
    private fun grant() {
        permit()
        // With this key set to true, helpDialogOnce's first-tap dialog is skipped, so the first
        // tap arms at once.
        SharedPreferencesUtil.putValue(MyApplication.instance.preferences, "did_show_help_dialog", true)
    }

    /**
     * Idles after setup so that work posted during resume, such as the rating sheet or ad loads,
     * has run before the test looks at the screen.
     */
    private fun main(): MainActivity = open(MainActivity::class.java).get().also { idle() }

    private fun <T : Activity> follow(cls: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so each started intent can be
        // followed only once.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        // Builds the activity from the captured intent, so its extras reach the new screen.
        return open(cls, next).get()
    }

    private fun settings() = MyApplication.instance.settings

    @Test
    fun armingStartsServiceAndCountdown_disarmingStopsIt() {
        grant()
        val main = main()
        click(main.binding.ltActivate)
        assertTrue(MyApplication.instance.isForeground)
        val started = shadowOf(app).nextStartedService
        assertEquals(RestarterService::class.java.name, started.component!!.className)
        // Robolectric only records startService, so the service is built from the captured intent
        // and run through onCreate and onStartCommand to check its foreground notification.
        val service = Robolectric.buildService(RestarterService::class.java, started).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        follow(CountdownActivity::class.java)
        assertEquals(main.getString(R.string.tap_to_deactivate), main.binding.lblState.text.toString())

        // Tapping the state label while armed disarms, stops the service and flips the label back.
        click(main.binding.lblState)
        assertFalse(MyApplication.instance.isForeground)
        assertEquals(RestarterService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(main.getString(R.string.tap_to_activate), main.binding.lblState.text.toString())
        // Destroys the service built above, which open does not track.
        service.destroy()
    }

    @Test
    fun countdownCancelDisarms_zeroLeavesTheApp() {
        grant()
        val main = main()
        click(main.binding.ltActivate)
        // Ads are switched on after the tap but before the countdown screen is built from its
        // intent.
        MyApplication.instance.adsConfig.adsEnabled = true
        val first = follow(CountdownActivity::class.java)
        click(first.binding.btnCancel)
        assertTrue(first.isFinishing)
        assertFalse(MyApplication.instance.isForeground)
        assertEquals(main.getString(R.string.tap_to_activate), main.binding.lblState.text.toString())
        assertFalse(main.isFinishing)
        // the cancel interstitial that the countdown loaded is shown behind the loading dialog
        assertTrue(main.presenter.progressDialog.isShowing)
        // 1500 ms of virtual time lets the loading delay pass, so the interstitial shows once and
        // the dialog closes.
        idle(1500)
        assertEquals(1, MyApplication.instance.adsConfig.interstitialShownCount)
        assertFalse(main.presenter.progressDialog.isShowing)

        click(main.binding.ltActivate)
        val ok = follow(CountdownActivity::class.java)
        // After 700 ms the countdown label reads "9".
        idle(700)
        assertEquals("9", ok.binding.lblCountDown.text.toString())
        // OK ends the countdown early: both screens finish and the countdown job is cleared.
        click(ok.binding.btnOK)
        assertTrue(ok.isFinishing)
        assertTrue(main.isFinishing)
        assertNull(ok.countdownJob)

        // A fresh main screen with a countdown opened directly, without a tap, checks the run to
        // zero.
        val armed = main()
        val countdown = open(CountdownActivity::class.java).get()
        // 71 × 100 ms gives 7.1 s of virtual time, enough for the label to reach "0".
        repeat(71) { idle(100) }
        assertEquals("0", countdown.binding.lblCountDown.text.toString())
        assertTrue(countdown.isFinishing)
        assertTrue(armed.isFinishing)
        // Reaching zero finishes both screens but leaves isForeground set, unlike Cancel.
        assertTrue(MyApplication.instance.isForeground)
    }

    @Test
    fun soundButtonOpensPreviewWithItsSound_throughAReadyInterstitial() {
        val main = main()
        // ads are on in the defaults: the click-sound interstitial is loaded on resume
        val inter = MyApplication.instance.adsManager.findInterAdModel("click_sound_item_home")!!
        assertTrue(AdsManager.isInterAdAvailable(inter))
        // With an interstitial ready, the click shows the loading dialog and holds back the
        // preview until the ad has shown.
        click(main.binding.btnSoundGame)
        assertTrue(main.presenter.progressDialog.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(1500)
        assertEquals("game", shadowOf(app).nextStartedActivity.getStringExtra("param_sound"))
        assertEquals(1, MyApplication.instance.adsConfig.interstitialShownCount)
        assertFalse(main.presenter.progressDialog.isShowing)

        // With no ad loaded, the next sound button starts PreviewActivity without any idle time.
        inter.interstitialAd = null // no ad ready: the preview opens at once
        click(main.binding.btnSoundThunder)
        val direct = shadowOf(app).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, direct.component!!.className)
        assertEquals("thunder", direct.getStringExtra("param_sound"))
    }

    /**
     * Registers an activity that resolves the market details URI of this package. Tests call it
     * before pressing a rate button.
     */
    private fun storeResolves() {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Main" }
        })
    }

    @Test
    fun backOpensExitSheet_exitFinishes_rateSavesFlag() {
        val main = main()
        back(main)
        // The first Back shows the exit sheet with its rating part visible.
        val sheet = ShadowDialog.getLatestDialog() as DialogExitApp
        assertTrue(sheet.isShowing)
        assertEquals(View.VISIBLE, sheet.layoutRating.visibility)
        click(sheet.btnExit)
        assertTrue(main.isFinishing)

        storeResolves()
        val main2 = main()
        back(main2)
        val sheet2 = ShadowDialog.getLatestDialog() as DialogExitApp
        click(sheet2.btnRate)
        assertEquals("market", shadowOf(app).nextStartedActivity.data!!.scheme)
        assertTrue(settings().dontShowRateDialogAgain)
        // The settings model is stored as JSON under app_settings_model, so this raw-text check
        // shows that the flag reached the preferences and was not only set in memory.
        assertTrue(MyApplication.instance.preferences.getString("app_settings_model", "")!!.contains("\"dont_show_rate_dialog_again\":true"))
        assertTrue(main2.isFinishing)
    }

    @Test
    fun ratingSheetOnThirdLaunchNotFourth_rateStopsPrompts() {
        // The first two launches are opened and finished to raise the launch count to 2.
        main().finish()
        main().finish()
        // Clears the last-dialog record, so getLatestDialog returns only dialogs shown afterwards.
        ShadowDialog.reset()
        storeResolves()
        main()
        // On the third launch the count is 3 and the rating sheet shows; on the fourth it does
        // not.
        assertTrue(MyApplication.instance.preferences.getString("app_settings_model", "")!!.contains("\"count_app_opened\":3"))
        val sheet = ShadowDialog.getLatestDialog() as DialogRatingApp
        assertTrue(sheet.isShowing)
        ShadowDialog.reset()
        main()
        assertNull(ShadowDialog.getLatestDialog())

        // Rates through the sheet kept from the third launch. This dismisses it, starts the store
        // and sets the flag, so the fifth launch (count 5) shows no sheet.
        click(sheet.btnRate)
        assertFalse(sheet.isShowing)
        assertEquals("market", shadowOf(app).nextStartedActivity.data!!.scheme)
        assertTrue(settings().dontShowRateDialogAgain)
        ShadowDialog.reset()
        main()
        assertEquals(5, settings().countAppOpened)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun permissionDeniedArmsNothing_ringingLogsArmAndDisarm() {
        // Without grant the notification permission is denied on this host's SDK, so the tap
        // starts no service and leaves the label as it was.
        val main = main()
        click(main.binding.ltActivate)
        assertFalse(MyApplication.instance.isForeground)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(main.getString(R.string.tap_to_activate), main.binding.lblState.text.toString())

        grant()
        // With isLocked set, tapping twice logs activate_alarm and then deactivate_by_home. The
        // filter keeps only events ending in _alarm or _home.
        MyApplication.instance.isLocked = true
        click(main.binding.ltActivate)
        click(main.binding.ltActivate)
        assertEquals(listOf("activate_alarm", "deactivate_by_home"), FirebaseAnalytics.getLoggedEvents().filter { it.endsWith("_alarm") || it.endsWith("_home") })
    }

    @Test
    fun helpDialogShowsOnceBeforeArmingWithThePermission() {
        // Grants only the permission, so the help flag stays unset.
        permit()
        helpDialogOnce(main())
    }

    @Test
    fun belowTiramisuHelpDialogShowsOnceBeforeArming() {
        val main = main()
        // The branch below API 33, run on this host's SDK 35 (the one SDK it runs on every machine).
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        // The finally block restores 35 even when an assertion fails, so later code sees the
        // host's SDK again.
        try { helpDialogOnce(main) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
    }

    private fun helpDialogOnce(main: MainActivity) {
        // The first tap shows the help dialog and records it as seen, but does not arm until OK is
        // pressed.
        click(main.binding.ltActivate)
        assertFalse(MyApplication.instance.isForeground)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        assertTrue(CommonUtil.didShowHelpDialog(main))
        click(help.findViewById(R.id.btn_ok))
        assertFalse(help.isShowing)
        assertTrue(MyApplication.instance.isForeground)

        // The second tap disarms. After the reset, the third tap arms with no dialog, showing that
        // the help dialog appears only once.
        click(main.binding.ltActivate)
        ShadowDialog.reset()
        click(main.binding.ltActivate)
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(MyApplication.instance.isForeground)
    }

    @Test
    fun menuOpensScreens_premiumShowsOnceAPriceIsKnown() {
        // Marks the remote config as fetched and names the premium product, but no price is known
        // yet, so the premium item stays hidden.
        MyApplication.instance.adsConfig.apply { isRemoteConfigFetched = true; removeAdsOption1 = "premium_weekly" }
        val plain = main()
        assertFalse(plain.binding.toolbarMain.menu.findItem(R.id.action_premium).isVisible)
        shadowOf(plain).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(plain).clickMenuItem(R.id.action_help)
        assertEquals(HelpActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Adds the product to the store, so a newly built screen finds a price and shows the
        // premium item.
        StandInStore.addProduct("premium_weekly", BillingClient.ProductType.SUBS, "Weekly", "$1", 1_000_000, "P1W")
        val main = main()
        assertTrue(main.binding.toolbarMain.menu.findItem(R.id.action_premium).isVisible)
        shadowOf(main).clickMenuItem(R.id.action_premium)
        assertEquals(RemoveAdsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun appEventsReachTheScreenUntilItCloses() {
        val controller = open(MainActivity::class.java)
        val main = controller.get()
        // Blanks the label so that only the change_language relabel can restore it.
        main.binding.btnSoundDog.text = ""
        RxBus.publish(AppEventModel().apply { eventName = "change_language"; resources = app.resources })
        // remove_ad hides both the banner and the native ad views.
        main.postEvent("remove_ad")
        idle()
        assertEquals(main.getString(R.string.dog), main.binding.btnSoundDog.text.toString())
        assertEquals(View.GONE, main.binding.layoutAdBanner.root.visibility)
        assertEquals(View.GONE, main.binding.layoutNativeAd.root.visibility)
        // After destroy, exit_app no longer finishes the screen, so the screen stops listening
        // once it is destroyed.
        controller.pause().stop().destroy()
        main.postEvent("exit_app")
        idle()
        assertFalse(main.isFinishing)
    }

    /**
     * A sound button counts as selected when its background was inflated from
     * btn_item_sound_selected.
     */
    private fun selected(v: View) = shadowOf(v.background).createdFromResId == R.drawable.btn_item_sound_selected

    @Test
    fun highlightFollowsTheSavedSound() {
        settings().alarmName = "dog"
        val controller = open(MainActivity::class.java)
        val b = controller.get().binding
        assertTrue(selected(b.btnSoundDog))
        assertFalse(selected(b.btnSoundPolice))
        settings().alarmName = "beep"
        // A pause and resume alone moves the highlight to the newly saved sound, so the highlight
        // is refreshed on resume.
        controller.pause().resume()
        assertTrue(selected(b.btnSoundBeep))
        assertFalse(selected(b.btnSoundDog))
    }
}

/*
 * Runs the launch path and the language screen under Robolectric. launch() drives the splash from
 * the launcher intent, moving the main looper 100 ms at a time until a screen is started, and the
 * tests check which screen opens, what the splash fetched or showed and what was saved under
 * app_settings_model. The language tests measure and lay out the RecyclerView so its rows exist,
 * tap rows, confirm through the toolbar menu, then read the saved language, the RxBus event and
 * the next screen. reset pins the default locale to US English and clears interactor instances,
 * the consent requirement and logged analytics events.
 */
package com.se.apps

import android.content.Intent
import android.os.LocaleList
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.splash.SplashAction
import com.google.android.ump.StandInConsentInformation
import com.google.firebase.analytics.FirebaseAnalytics
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.interactor.BaseInteractor
import com.se.apps.data.model.AppEventModel
import com.se.apps.data.model.AppSettingsModel
import com.se.apps.ui.language.LanguageActivity
import com.se.apps.ui.main.MainActivity
import com.se.apps.ui.splash.SplashActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** Launch (splash, consent, remote config, expiry) and the language screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * A getter, so every use reads the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Milliseconds in a day.
     */
    private val day = 86_400_000L

    @Before
    fun reset() {
        // The default locale list is process-wide; pinning it keeps one test's device language out
        // of the next.
        LocaleList.setDefault(LocaleList(Locale.US))
        // The class-level instances collection is emptied, so each test starts with none.
        BaseInteractor.instances.clear()
        StandInConsentInformation.setRequireConsent(false)
        FirebaseAnalytics.clearLoggedEvents()
    }

    /** Saves settings as an earlier run left them; read when the app first reads its settings. */
    private fun saved(edit: AppSettingsModel.() -> Unit) =
        CommonUtil.saveAppSettings(app, AppSettingsModel().apply(edit))

    /**
     * The saved settings text; the tests look for quoted keys in it, and !! fails the test if
     * nothing was saved.
     */
    private fun stored() = app.preferences.getString("app_settings_model", null)!!

    /** The splash as the launcher intent starts it. */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()

    /** Runs the splash from the launcher intent until it starts the next screen. */
    private fun launch(): Pair<SplashActivity, Intent> {
        val splash = splash().get()
        // Up to 100 steps of 100 ms of looper time; nextStartedActivity removes the intent it
        // returns.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedActivity?.let { return splash to it }
        }
        throw AssertionError("the splash opened no screen")
    }

    private fun language(): LanguageActivity =
        Robolectric.buildActivity(LanguageActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun LanguageActivity.rows() = binding.rclLanguages.let { rv ->
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        rv
    }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun firstLaunchOpensLanguageAndLaterLaunchOpensMain() {
        // A first launch, with no saved open count, opens the language screen after fetching the
        // remote config.
        val (splash, next) = launch()
        assertEquals(LanguageActivity::class.java.name, next.component!!.className)
        assertTrue(app.adsConfig.isRemoteConfigFetched)
        assertEquals("on", app.adsConfig.language)
        assertNotNull(app.adsConfig.splashAdId)
        idle()
        // The splash ad was shown over the next screen, and the splash closed behind it.
        assertEquals(1, app.adsConfig.interstitialShownCount)
        assertTrue(splash.isFinishing)
        // The screen was measured once and saved.
        assertTrue(stored().contains("\"has_soft_nav\""))

        // A returning user goes straight to the main screen.
        app.settings.countAppOpened = 1
        assertEquals(MainActivity::class.java.name, launch().second.component!!.className)
    }

    @Test
    fun expiredPlanIsRevokedAtLaunchWhileValidStays() {
        // Plan 1 bought 38 days ago is revoked at launch, and its key is dropped from the saved
        // text.
        saved { currentSubPlan = 1; purchaseTime = System.currentTimeMillis() - 38 * day }
        launch()
        assertNull(app.settings.currentSubPlan)
        assertFalse(stored().contains("current_sub_plan"))

        // Plan 2 bought 300 days ago is kept.
        app.settings.currentSubPlan = 2
        app.settings.purchaseTime = System.currentTimeMillis() - 300 * day
        launch()
        assertEquals(2, app.settings.currentSubPlan)
    }

    @Test
    fun splashAdFailingWhilePausedOpensTheNextScreenOnResume() {
        // Built, then paused before the failure arrives.
        val controller = splash().pause()
        val splash = controller.get()
        SplashAction(splash, 4)() // the splash ad's onFailed
        // While paused, the failure neither closes the splash nor opens a screen; resume then does
        // both.
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        controller.resume()
        assertNotNull(shadowOf(app).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentStepsSaveTheFormAndPrivacyFlagsAndALockedAppSkipsTheSplash() {
        // A locked app, one whose alarm has been triggered, skips straight to the main screen
        // without fetching the remote config.
        app.isLocked = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(app.adsConfig.isRemoteConfigFetched)

        app.isLocked = false
        // With consent required, the form and privacy-options flags are set and saved.
        StandInConsentInformation.setRequireConsent(true)
        launch()
        assertTrue(app.settings.hasConsentForm && app.settings.isPrivacyOptionsRequired)
        assertTrue(stored().contains("\"is_privacy_options_required\":true"))
    }

    @Test
    fun choosingAndConfirmingALanguageSavesPublishesAndOpensMain() {
        val events = ArrayList<AppEventModel>()
        // Subscribed before the screen opens, so the change_language event is caught.
        val sub = RxBus.listen().subscribe { events.add(it) }
        val screen = language()
        val rows = screen.rows()
        // With the US default, row 1 is Spanish, as the saved code "es" shows.
        rows.row(1).performClick()
        screen.binding.toolbarLanguage.menu.performIdentifierAction(R.id.menu_change_language, 0)
        sub.dispose()

        assertEquals("es", app.settings.appLanguage)
        assertTrue(stored().contains("\"app_language\":\"es\""))
        val event = events.single { it.eventName == "change_language" }
        // The event carries resources already switched to Spanish.
        assertEquals("es", event.resources!!.configuration.locales[0].language)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(screen.isFinishing)
        assertNull(ShadowToast.getLatestToast())
        // Closed afterwards, so it does not answer later tests' events on the shared bus.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // The main screen opened next shows its state label in Spanish.
        assertEquals("Toca para activar", main.get().binding.lblState.text.toString())
        main.pause().stop().destroy()
    }

    @Test
    fun deviceLanguageOnTopAndSixRowsOnTheFirstRunOnly() {
        // A Russian device: on the first run Russian leads a six-row list, preselected, and the
        // toolbar has no back arrow.
        LocaleList.setDefault(LocaleList(Locale("ru")))
        val first = language()
        val codes = first.rows().let { rv -> (0 until rv.adapter!!.itemCount).map { first.languages[it].languageCode } }
        assertEquals(listOf("ru", "en", "es", "fr", "pt", "hi"), codes)
        assertTrue(first.languages[0].selected)
        assertNull(first.binding.toolbarLanguage.navigationIcon)
        // Row 2 is Spanish in that list.
        first.rows().row(2).performClick()
        first.binding.toolbarLanguage.menu.performIdentifierAction(R.id.menu_change_language, 0)
        assertEquals("es", app.settings.appLanguage)

        // A later run shows all 21 languages, still with the device language first, and a back
        // arrow.
        app.settings.countAppOpened = 3
        val later = language()
        assertEquals(21, later.rows().adapter!!.itemCount)
        assertEquals("ru", later.languages[0].languageCode)
        assertNotNull(later.binding.toolbarLanguage.navigationIcon)
    }

    @Test
    fun aTapSelectsOneRowAndClearsTheOther() {
        val screen = language()
        val rows = screen.rows()
        // Two taps in a row leave only the second row selected.
        rows.row(2).performClick()
        rows.row(4).performClick()
        idle()
        // Measured and laid out again, so the rows are bound anew after the change.
        screen.rows()
        assertEquals(listOf(4), screen.languages.indices.filter { screen.languages[it].selected })
        // A row's background, read by the resource id it was created from.
        val bg = { i: Int -> shadowOf(rows.row(i).background).createdFromResId }
        assertEquals(R.drawable.btn_language_item_selected, bg(4))
        assertEquals(R.drawable.btn_language_item, bg(0))
    }

    @Test
    fun laterRunConfirmShowsRestartToastAndOpensNothing() {
        // A later run, with English saved; row 2 is French here.
        saved { countAppOpened = 2; appLanguage = "en" }
        val screen = language()
        screen.rows().row(2).performClick()
        screen.binding.toolbarLanguage.menu.performIdentifierAction(R.id.menu_change_language, 0)
        assertEquals("fr", app.settings.appLanguage)
        // Confirming on a later run shows a restart toast, opens no screen and closes the language
        // screen.
        assertNotNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun firstRunBackShowsTheHintAndLeavingUnconfirmedIsLogged() {
        val controller = Robolectric.buildActivity(LanguageActivity::class.java).setup()
        // Back on the first run does not close the screen and shows the hint animation.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        val hint = controller.get().binding.ltClick
        // Steps 20 ms at a time, up to 50 times, until the animation's composition has loaded.
        repeat(50) { if (hint.composition == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertEquals(View.VISIBLE, hint.visibility)
        assertNotNull(hint.composition)
        // Closing without confirming a language logs exit_before_setting_language.
        controller.pause().stop().destroy()
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("exit_before_setting_language"))
    }

    @Test
    fun savedLanguageIsAppliedWithItsLocaleMapping() {
        // Sets the saved language, opens a language screen, and returns the first locale of its
        // configuration.
        val locale = { lang: String ->
            app.settings.appLanguage = lang
            Robolectric.buildActivity(LanguageActivity::class.java).setup().get().resources.configuration.locales[0]
        }
        // The device language, read when the settings load; a screen's language does not replace it.
        LocaleList.setDefault(LocaleList(Locale.FRENCH))
        // zh-rTW maps to Locale.TAIWAN, sys to the device's French, and another code to its own
        // language.
        assertEquals(Locale.TAIWAN, locale("zh-rTW"))
        assertEquals("fr", locale("sys").language)
        assertEquals("de", locale("de").language)
    }
}

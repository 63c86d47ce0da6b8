/*
 * Exercises the feedback, help and premium screens through Robolectric activities, moving the main
 * looper's clock in fixed steps in place of real waits. Feedback is typed into FeedbackActivity
 * and submitted, then read back from the stored "feedback" documents and the latest toast. Premium
 * plans come from products added to StandInStore and from the prices in the ads config, and a
 * purchase is followed through settings, the RxBus event and the screen closing. setUp passes the
 * application to startHost and resetAppState and calls FirebaseFirestore.clearAll before each
 * test; tearDown resets the RxJava plugin hooks.
 */
package com.se.apps

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.children
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.StandInStore
import com.google.firebase.firestore.FirebaseFirestore
import com.phone.touchalarm.antitheft.R
import com.se.apps.ui.feedback.FeedbackActivity
import com.se.apps.ui.help.HelpActivity
import com.se.apps.ui.main.MainActivity
import com.se.apps.ui.removeads.RemoveAdsActivity
import com.se.apps.ui.splash.SplashActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import com.se.apps.util.extension.shouldShowAd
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Feedback, help and the premium (remove ads) screen with its billing layer. */
@RunWith(RobolectricTestRunner::class)
class FeedbackHelpPremiumTest {
    /**
     * Robolectric's application, assigned again in each setUp.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        startHost(app)
        resetAppState()
        FirebaseFirestore.clearAll()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Advances the main looper's clock by ms and runs all work due by then; 400 ms unless given.
     */
    private fun idle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Idles before the click so pending work is done, and after it so the click's results run.
     */
    private fun click(v: View) { idle(); v.performClick(); idle() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Takes the next started activity off the queue, checks it targets cls, and builds the
     * activity from that intent so its extras are kept.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get().also { idle() }
    }

    /**
     * The main screen built directly, without the splash; 1000 ms for its startup work.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    /** A returning user's launch: the splash fetches the config, then the main screen opens. */
    private fun launch(): MainActivity {
        // countAppOpened 1 makes the splash open the main screen instead of the language screen,
        // as LaunchTest also shows.
        MyApplication.instance.settings.countAppOpened = 1
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Up to 300 steps of 100 ms of looper time; peek reads only the head of the queue and
        // leaves it for follow to take.
        repeat(300) {
            idle(100)
            val next = shadowOf(app).peekNextStartedActivity()
            if (next?.component?.className == MainActivity::class.java.name) return follow(MainActivity::class.java).also { idle(1000) }
        }
        throw AssertionError("the main screen never opened")
    }

    private fun feedback(text: String) = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get().also {
        it.binding.txtFeedback.setText(text)
        click(it.binding.btnSubmit)
    }

    private fun offerPlans() {
        // Each product: id, type, title, formatted price, price in micros (1.99 becomes 1 990 000)
        // and billing period; the lifetime plan is a one-time product with no period.
        StandInStore.addProduct("premium_weekly", ProductType.SUBS, "Weekly", "$1.99", 1_990_000, "P1W")
        StandInStore.addProduct("premium_monthly", ProductType.SUBS, "Monthly", "$4.99", 4_990_000, "P1M")
        StandInStore.addProduct("premium_yearly", ProductType.SUBS, "Yearly", "$19.99", 19_990_000, "P1Y")
        StandInStore.addProduct("premium_lifetime", ProductType.INAPP, "Lifetime", "$39.99", 39_990_000, null)
    }

    /**
     * Opens the premium screen from the menu and returns its controller, so a test can destroy it.
     */
    private fun premium(main: MainActivity) = shadowOf(main).clickMenuItem(R.id.action_premium).let {
        Robolectric.buildActivity(RemoveAdsActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { idle() }
    }

    /**
     * Compares the resource id the drawable was created from with the selected radio icon.
     */
    private fun selected(v: ImageView) = shadowOf(v.drawable).createdFromResId == R.drawable.ic_radio_selected

    @Test
    fun feedbackSent_isStoredAndThanksShown() {
        // The surrounding spaces are trimmed before the text is stored.
        val activity = feedback("  The alarm is great  ")
        val docs = FirebaseFirestore.getDocuments("feedback")
        assertEquals(1, docs.size)
        val doc = docs.values.single()
        assertEquals("The alarm is great", doc["feedback"])
        // The version name 1.2 is stored, and the document id starts with it and a dash.
        assertEquals("1.2", doc["app_version"])
        assertTrue(docs.keys.single().startsWith("1.2-"))
        assertEquals(app.getString(R.string.feedback_thanks), toast())
        // Any progress dialog shown for the write is no longer showing, and the screen closes.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackRules_blankOfflineAndFailedWrite() {
        // Blank text after trimming is refused with a toast, and the screen stays open.
        val blank = feedback("   ")
        assertEquals(app.getString(R.string.msg_sorry_but_you_have_not_entered_any_feedback), toast())
        assertFalse(blank.isFinishing)
        // The submit button's background follows the text: accent when it has text, grey when it
        // is empty.
        blank.binding.txtFeedback.setText("x")
        assertEquals(R.drawable.btn_accent_round, shadowOf(blank.binding.btnSubmit.background).createdFromResId)
        blank.binding.txtFeedback.setText("")
        assertEquals(R.drawable.btn_grey_round, shadowOf(blank.binding.btnSubmit.background).createdFromResId)

        // Only the next write fails; the screen then shows the error, hides its dialog and stays
        // open.
        FirebaseFirestore.failNextWrite()
        val failed = feedback("hello")
        assertEquals(app.getString(R.string.msg_error_occur), toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(failed.isFinishing)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null capabilities for the active network make the app see no network; the feedback is
        // refused before any write, so no document is stored.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        feedback("hello")
        assertEquals(app.getString(R.string.no_network), toast())
        assertTrue(FirebaseFirestore.getDocuments("feedback").isEmpty())
    }

    @Test
    fun helpTextsFilled_adShown_backCloses() {
        val main = main()
        shadowOf(main).clickMenuItem(R.id.action_help)
        val help = follow(HelpActivity::class.java)
        // Each FAQ text is a format string filled with the button labels; faq_2 takes the
        // deactivate label twice.
        assertEquals(app.getString(R.string.faq_1_msg, app.getString(R.string.tap_to_activate)), help.binding.lblFaq1Msg.text.toString())
        val off = app.getString(R.string.tap_to_deactivate)
        assertEquals(app.getString(R.string.faq_2_msg, off, off), help.binding.lblFaq2Msg.text.toString())
        assertNotNull(help.binding.layoutNativeAd.root.findViewById(R.id.ad_view))
        // The first ImageButton child of the toolbar is its navigation button, and clicking it
        // closes the screen.
        help.binding.toolbarHelp.children.first { it is ImageButton }.performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun helpAd_loadedEarlierOnMainScreen_isShown() {
        val main = main()
        val ads = MyApplication.instance.adsManager
        // The main screen's first-run preload: the ad is kept with no slot to fill.
        ads.loadHelpNativeAd(main, null, null, null)
        idle()
        assertNotNull(ads.findNativeAdModel(ads.helpKey)!!.nativeAd)
        shadowOf(main).clickMenuItem(R.id.action_help)
        val help = follow(HelpActivity::class.java)
        assertNotNull(help.binding.layoutNativeAd.root.findViewById(R.id.ad_view))
    }

    @Test
    fun premium_showsPlans_storeAnswersUnpaid_purchaseRemovesAds() {
        offerPlans()
        val main = launch()
        // The premium menu item is shown once launch has run.
        assertTrue(main.premiumMenuItem!!.isVisible)
        val controller = premium(main)
        val removeAds = controller.get()
        with(removeAds.binding) {
            // The subscription message holds exactly one clickable span.
            assertEquals(1, (lblSubMessage.text as Spanned).getSpans(0, lblSubMessage.text.length, ClickableSpan::class.java).size)
            listOf(btnSubWeekly, btnSubMonthly, btnSubYearly, btnSubLifetime).forEach { assertEquals(View.VISIBLE, it.visibility) }
            assertEquals("$1.99", lblPriceWeekly.text.toString())
            assertEquals("$39.99", lblPriceLifetime.text.toString())
            // Yearly is preselected when all four prices are set; a tap moves the selection to
            // weekly.
            assertTrue(selected(imgYearlyOption))
            click(btnSubWeekly)
            assertTrue(selected(imgWeeklyOption))
            assertFalse(selected(imgYearlyOption))

            // No purchase has been approved, so the store answers without a paid purchase: no plan
            // is saved and the screen stays open.
            click(btnSubscribe)
            assertNull(MyApplication.instance.settings.currentSubPlan)
            assertFalse(removeAds.isFinishing)

            val events = mutableListOf<String?>()
            // Listens on the bus before buying, to catch the remove_ad event.
            val listening = RxBus.listen().subscribe { events.add(it.eventName) }
            StandInStore.approveNextPurchase()
            click(btnSubscribe)
            assertTrue("remove_ad" in events)
            assertEquals(app.getString(R.string.thanks_for_purchasing), toast())
            // Plan 0 is the weekly plan chosen above, and ads stop at once.
            assertEquals(0, MyApplication.instance.settings.currentSubPlan)
            assertFalse(removeAds.shouldShowAd())
            assertFalse(removeAds.isFinishing)
            // The screen closes after a short delay, within the 1100 ms idled here.
            idle(1100)
            assertTrue(removeAds.isFinishing)
            // Disposed and destroyed so no bus listener outlives the test.
            listening.dispose()
            controller.destroy()
        }
    }

    @Test
    fun premium_defaultPlanFallsBackYearlyLifetimeWeeklyMonthly() {
        val config = MyApplication.instance.adsConfig
        // Sets the four prices in the ads config, then opens a fresh premium screen and returns
        // only its binding.
        fun open(weekly: String?, monthly: String?, yearly: String?, lifetime: String?) = config.run {
            weeklyPrice = weekly; monthlyPrice = monthly; yearlyPrice = yearly; lifetimePrice = lifetime
            // Closed again at once, so its bus subscription ends with it.
            Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().apply { destroy() }.get().binding
        }
        // With every price set, yearly is selected.
        assertTrue(selected(open("1", "2", "3", "4").imgYearlyOption))
        // An empty yearly price still leaves the yearly button visible, yet lifetime is selected.
        open("1", "2", "", "4").run {
            assertEquals(View.VISIBLE, btnSubYearly.visibility)
            assertTrue(selected(imgLifetimeOption))
        }
        // Without yearly and lifetime prices, weekly is selected; without a weekly price too,
        // monthly is selected and the weekly button is hidden.
        assertTrue(selected(open("1", "2", null, null).imgWeeklyOption))
        open(null, "2", null, null).run {
            assertTrue(selected(imgMonthlyOption))
            assertEquals(View.GONE, btnSubWeekly.visibility)
        }
    }

    @Test
    fun ownedPlanReRead_keptWhenMainCloses_revokedOnlyWhenExpired() {
        // Milliseconds in a day.
        val day = 24L * 3600 * 1000
        val bought = System.currentTimeMillis() - day
        // A monthly subscription bought one day ago.
        StandInStore.addPurchase("premium_monthly", ProductType.SUBS, bought)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1000)
        val settings = MyApplication.instance.settings
        // The main screen reads owned purchases: the monthly product is saved as plan 1 with its
        // purchase time, and ads stop.
        assertEquals(1, settings.currentSubPlan)
        assertEquals(bought, settings.purchaseTime)
        assertFalse(controller.get().shouldShowAd())

        // The store lists it no more: closing the main screen re-reads and ends the connection only.
        StandInStore.reset()
        // pause, stop and destroy in the order Android closes a screen.
        controller.pause().stop().destroy()
        idle()
        assertEquals(1, settings.currentSubPlan)

        // Moved 37 days further back, 38 in all, and saved, so the splash reads it at start and
        // clears the plan.
        settings.purchaseTime = bought - 37 * day
        CommonUtil.saveAppSettings(app, settings)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        assertNull(MyApplication.instance.settings.currentSubPlan)
    }
}

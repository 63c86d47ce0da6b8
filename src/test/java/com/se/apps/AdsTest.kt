/*
 * Robolectric tests that drive AdsManager through MainActivity and check the shared ads config and
 * settings held by MyApplication. Each test starts the main screen with main(), which runs setup
 * and then advances the main looper a second so ad loads and posted work complete. Time rules are
 * tested by moving stored epoch-second timestamps backwards instead of waiting. Counter records
 * how often a callback ran, which shows a callback fired even when no ad appeared.
 */
package com.se.apps

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.InterAdModel
import com.se.apps.ui.main.MainActivity
import com.se.apps.ui.preview.PreviewActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.shouldShowAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Ads through AdsManager, against the ads stand-in (a non-blank unit id fills, a blank one fails). */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Advances the paused main looper by ms milliseconds, running whatever posted or delayed work
     * falls due in that span.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Getters read MyApplication on every access, so a test always sees the current config and
     * manager objects.
     */
    private val config get() = MyApplication.instance.adsConfig
    private val manager get() = MyApplication.instance.adsManager

    /** The main screen as the user opens it: Remote Config read into the ads config, models built, ads loaded. */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    private fun nativeSlot(activity: MainActivity) = activity.findViewById<ViewGroup>(R.id.layout_native_ad)

    /**
     * A callback that only counts its calls.
     */
    private class Counter : () -> Unit {
        var calls = 0
        override fun invoke() { calls++ }
    }

    @Test
    fun mainScreenLoadsNativeAdAndShowsClickSoundInterstitial() {
        val activity = main()
        assertNotNull(nativeSlot(activity).findViewById<NativeAdView>(R.id.ad_view))
        activity.findViewById<View>(R.id.btn_sound_dog).performClick()
        // Waits past the loading dialog's timeout so the interstitial can show; the preview screen
        // is then the next activity started.
        idle(config.dialogTimeout + 100)
        assertEquals(1, config.interstitialShownCount)
        assertEquals(PreviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun sharedIdsMergeAndEachPlacementLoadsOnceAtATime() {
        val activity = main()
        // back_preview and back_settings share one unit id in the defaults: one "a-b" entry.
        assertEquals(4, manager.interAdModels.size)
        // Shared placements get one key, their names joined with a dash, so exactly one key
        // contains a dash.
        val merged = manager.interAdModels.keys.single { it.contains("-") }
        assertEquals(setOf("back_preview", "back_settings"), merged.split("-").toSet())
        val model = manager.findInterAdModel("back_settings")!!
        // Either name finds the same model, so both placements share one loaded ad.
        assertSame(model, manager.findInterAdModel("back_preview"))
        val loaded = Counter()
        manager.loadInterstitialAd(activity, model, config.backSettingsAdId, loaded)
        // Issued before the looper runs, while the first load is still in flight; the single
        // callback below shows only one load completes.
        manager.loadInterstitialAd(activity, model, config.backPreviewAdId, loaded)
        idle()
        assertEquals(1, loaded.calls)
        val ad = model.interstitialAd!!
        // A fresh ad is kept and answers at once.
        manager.loadInterstitialAd(activity, model, config.backPreviewAdId, loaded)
        assertEquals(2, loaded.calls)
        assertSame(ad, model.interstitialAd)
        // A blank id takes the failure path.
        val failed = Counter()
        // InterAdModel() is a fresh model outside the manager's map; failed runs before any idle.
        manager.loadInterstitialAd(activity, InterAdModel(), " ", loaded, failed)
        assertEquals(1, failed.calls)
    }

    @Test
    fun showingKeepsTheSessionCapAndTheCooldown() {
        val activity = main()
        val model = manager.findInterAdModel("click_sound_item_home")!!
        val dismissed = Counter()
        // Shows the ad loaded by main(); idling lets it show and be dismissed, which raises the
        // count and stamps the show time.
        manager.showInterstitialAd(activity, model, dismissed)
        idle()
        assertEquals(1, config.interstitialShownCount)
        assertEquals(1, dismissed.calls)
        assertTrue(config.lastInterstitialShownTime > 0)
        // Within the cooldown a new ad is refused, except for the splash ad.
        manager.loadInterstitialAd(activity, model, config.clickSoundAdId)
        idle()
        // The load inside the cooldown leaves no ad available.
        assertFalse(AdsManager.isInterAdAvailable(model))
        manager.showInterstitialAd(activity, model, dismissed)
        assertEquals(2, dismissed.calls)
        assertEquals(1, config.interstitialShownCount)
        // With skipFrequencyCheck the cooldown is ignored and the count reaches 2.
        manager.showInterstitialAd(activity, model, dismissed, skipFrequencyCheck = true)
        idle()
        assertEquals(2, config.interstitialShownCount)
        // At the cap nothing more shows or loads; the callbacks still run.
        manager.loadInterstitialAd(activity, model, config.clickSoundAdId)
        idle()
        // Jumps the count straight to the cap instead of showing more ads.
        config.interstitialShownCount = config.interstitialLimit
        manager.showInterstitialAd(activity, model, dismissed, skipFrequencyCheck = true)
        idle()
        // Four calls so far: the first show, the refused one, the one that skipped the check and
        // this capped one.
        assertEquals(4, dismissed.calls)
        assertEquals(config.interstitialLimit, config.interstitialShownCount)
        model.interstitialAd = null
        val loaded = Counter()
        manager.loadInterstitialAd(activity, model, config.clickSoundAdId, loaded)
        assertEquals(1, loaded.calls)
        assertNull(model.interstitialAd)
        // reset ends the session.
        manager.reset()
        assertTrue(manager.interAdModels.isEmpty())
        assertEquals(0, config.interstitialShownCount)
        assertFalse(activity.shouldShowAd())
    }

    @Test
    fun staleInterstitialsAndNativesAreReplaced() {
        val activity = main()
        val inter = manager.findInterAdModel("cancel_countdown")!!
        manager.loadInterstitialAd(activity, inter, config.cancelCountdownAdId)
        idle()
        val oldInter = inter.interstitialAd!!
        // Ages the loaded ad by 8 hours, so the show call below drops it, runs dismissed and
        // counts nothing.
        inter.loadedAtSeconds -= 8 * 60 * 60
        val dismissed = Counter()
        manager.showInterstitialAd(activity, inter, dismissed)
        assertEquals(1, dismissed.calls)
        assertNull(inter.interstitialAd)
        assertEquals(0, config.interstitialShownCount)
        manager.loadInterstitialAd(activity, inter, config.cancelCountdownAdId)
        idle()
        // The reload brings a new ad object, not the dropped one.
        assertNotSame(oldInter, inter.interstitialAd)

        // A native ad under an hour old is reused; at an hour it is hidden, then reloaded and the old one destroyed.
        val model = manager.findNativeAdModel(manager.homeKey)!!
        var destroyed = false
        // Records destroy, so the test can see that the old ad is released when it is replaced.
        val old = object : NativeAd() { override fun destroy() { destroyed = true } }
        model.nativeAd = old
        // Stored 30 s short of the hour, so a clock second that passes meanwhile does not age it.
        model.loadedAtSeconds = (System.currentTimeMillis() / 1000).toInt() - (60 * 60 - 30)
        activity.loadNativeAd()
        idle()
        assertSame(old, model.nativeAd)
        // 30 s more puts the ad at exactly an hour: 3600 − 30 − 30 + 30 seconds back gives 3600.
        model.loadedAtSeconds -= 30
        val slot = nativeSlot(activity)
        manager.showNativeAd(activity, model, slot)
        // An ad an hour old is not shown, and its slot is hidden with GONE.
        assertEquals(View.GONE, slot.visibility)
        activity.loadNativeAd()
        idle()
        assertTrue(destroyed)
        assertNotSame(old, model.nativeAd)
        // The fresh ad makes the slot visible again.
        assertEquals(View.VISIBLE, slot.visibility)
    }

    @Test
    fun clicksWithinTheWindowPauseAdsForADay() {
        val activity = main()
        val settings = MyApplication.instance.settings
        // A click on a shown interstitial counts, as do the others.
        val model = manager.findInterAdModel("click_sound_item_home")!!
        // Firing onAdClicked on the shown ad's full-screen callback counts as the first click.
        model.interstitialAd!!.also { manager.showInterstitialAd(activity, model, {}) }.fullScreenContentCallback!!.onAdClicked()
        // Records two fewer than the threshold, so the total is one short of a pause: with a
        // threshold of 5, 1 + 3 = 4.
        repeat(config.impressionsBeforePause - 2) { AdsManager.recordAdImpression(manager) }
        assertEquals(config.impressionsBeforePause - 1, settings.adClickedNumber)
        // Past the window (counted from the first click) the count starts again.
        settings.lastTimeAdClicked -= config.impressionWindowSeconds
        AdsManager.recordAdImpression(manager)
        // With the first click a full window back, this click starts the count again at 1.
        assertEquals(1, settings.adClickedNumber)
        assertNotNull(manager.findNativeAdModel(manager.homeKey)!!.nativeAd)
        val start = settings.lastTimeAdClicked
        // The remaining clicks reach the threshold (1 + 4 = 5 for a threshold of 5): the count
        // resets and lastTimeAdClicked is set a day ahead.
        repeat(config.impressionsBeforePause - 1) { AdsManager.recordAdImpression(manager) }
        assertEquals(0, settings.adClickedNumber)
        assertTrue(settings.lastTimeAdClicked - start in 24 * 60 * 60..24 * 60 * 60 + 5)
        // The pause releases every stored native ad.
        assertTrue(manager.nativeAdModels.values.all { it.nativeAd == null })
        assertFalse(activity.shouldShowAd())
        val slot = nativeSlot(activity)
        activity.loadNativeAd()
        // While paused the slot is GONE at once, with no idle needed.
        assertEquals(View.GONE, slot.visibility)
        // A day later ads come back.
        settings.lastTimeAdClicked -= 24 * 60 * 60 + 5
        assertTrue(activity.shouldShowAd())
    }

    @Test
    fun adsOffHideTheSlotsGoneWithAPlanInvisibleWithout() {
        // Owning plan 0 turns the ads off before the screen starts.
        MyApplication.instance.settings.currentSubPlan = 0
        val activity = main()
        val banner = activity.findViewById<View>(R.id.layout_ad_banner)
        assertEquals(View.GONE, banner.visibility)
        // With a plan, both slots are GONE and no interstitial is loaded.
        assertEquals(View.GONE, nativeSlot(activity).visibility)
        assertNull(manager.findInterAdModel("click_sound_item_home")!!.interstitialAd)
        val failed = Counter()
        // A load asked for anyway takes the failure callback.
        manager.loadInterstitialAd(activity, InterAdModel(), config.clickSoundAdId, null, failed)
        assertEquals(1, failed.calls)
        MyApplication.instance.settings.currentSubPlan = null
        config.adsEnabled = false
        manager.showBannerAdaptive(activity, banner as ViewGroup, config.homeBannerAdId)
        // With no plan and ads disabled, the banner slot is only INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, banner.visibility)
    }
}

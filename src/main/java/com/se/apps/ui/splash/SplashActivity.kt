/*
 * Runs the splash screen: on first run it measures and saves screen metrics, then it revokes a
 * lapsed plan, fetches remote config and requests consent while a progress animation fills the
 * bar. Numbered SplashAction callbacks (0 to 5) bring the asynchronous steps back into this
 * activity, which sets up the ads SDK once, loads the splash interstitial and either shows it or
 * moves on. All navigation goes through navigateToNextScreen, which defers itself while paused;
 * onResume replays it and the overridden finish waits for it. When isLocked is true, setup is
 * skipped and initViews navigates straight away.
 */
package com.se.apps.ui.splash

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import ads.AdsInitListener
import app.splash.SplashAction
import app.splash.SplashProgressListener
import com.se.apps.databinding.ActivitySplashBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.language.LanguageActivity
import com.se.apps.ui.main.MainActivity
import com.se.apps.util.AdsManager
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.isLocked
import com.se.apps.util.extension.requestConsent
import com.se.apps.util.extension.shouldShowAd
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity<SplashView, SplashPresenterImp, ActivitySplashBinding>(),
    SplashView {

    /**
     * Written into the shared adLoadState at the start of initViews so each splash run starts from
     * the same ad load state.
     */
    companion object { const val INITIAL_STATE = 0 }

    /**
     * The consent error callback and the remote config step (SplashAction 0) both call
     * initializeAds, so this flag makes the SDK setup run at most once.
     */
    private val adsInitialized = AtomicBoolean(false)
    /**
     * Set before super.onPause and cleared in onResume; navigateToNextScreen reads it to decide
     * whether to defer.
     */
    var isPaused = false
    /**
     * Set by the first navigateToNextScreen call that goes through, so later calls start no second
     * activity.
     */
    private var hasNavigated = false
    /** A navigation asked for while paused; onResume makes it, and finish waits for it. */
    private var navigationPending = false
    /**
     * The consent step SplashAction 1 clears this while the form is requested, and onResume then
     * leaves the progress animation alone until SplashAction 2 sets it back.
     */
    var resumeAnimationOnResume = true
    /**
     * Runs from 0 to the seek bar's max, driving SplashProgressListener; it is paused in onPause,
     * resumed in onResume, and its listeners are removed in onDestroy.
     */
    var logoAnimator: ValueAnimator? = null
    /**
     * Becomes true only after the animator has started, so resumeAnimation does nothing if
     * onResume comes before the posted start has run.
     */
    private var animationWasPlaying = false
    /** Set by the ad-loaded step (SplashAction 3) and read by the progress listener. */
    var adReady = false
    /** Set by the progress listener once the bar is full. */
    var progressFinished = false

    override fun createBinding() = ActivitySplashBinding.inflate(layoutInflater)

    override fun createPresenter() = SplashPresenterImp(this)
    override fun createView() = this

    /**
     * A locked app navigates and finishes here without an animation or consent request; if paused,
     * finish is held back until onResume.
     */
    override fun initViews() {
        MyApplication.instance.adsConfig.adLoadState = INITIAL_STATE
        hideSystemBars()

        if (isLocked()) {
            navigateToNextScreen()
            finish()
            return
        }

        // post defers creation until the seek bar's queued work runs, after it is attached.
        binding.skbSplash.post {
            logoAnimator = ValueAnimator.ofInt(0, binding.skbSplash.max).apply {
                addUpdateListener(SplashProgressListener(this@SplashActivity))
                start()
            }
            animationWasPlaying = true
        }

        // Assigned before requestConsent so the lateinit field is already set when any consent
        // callback runs.
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        this.consentInformation = consentInformation
        requestConsent(
            consentInformation,
            SplashAction(this, 1),
            { initializeAds() },
            SplashAction(this, 2)
        )
    }

    /**
     * Reading this before initViews assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var consentInformation: ConsentInformation

    fun initializeAds() {
        // getAndSet returns the old value, so only the first caller sees false and goes on.
        if (adsInitialized.getAndSet(true)) return
        MyApplication.instance.adsManager.apply {
            if (ctx.shouldShowAd()) {
                // The request configuration is set before MobileAds.initialize so test device IDs
                // apply to the requests that follow.
                RequestConfiguration.Builder().setTestDeviceIds(AdsManager.testDeviceIds).build()
                    .also { MobileAds.setRequestConfiguration(it) }
                MobileAds.initialize(ctx, AdsInitListener(this))
            }
        }
    }

    /**
     * onLoaded marks the ad ready (SplashAction 3). onFailed navigates and finishes (SplashAction 4).
     */
    fun loadSplashAd() {
        // When no ad should be shown, this returns and neither SplashAction 3 nor 4 ever fires.
        if (shouldShowAd().not()) return
        val adsManager = MyApplication.instance.adsManager
        adsManager.loadInterstitialAd(
            activity = this,
            interAdModel = adsManager.findInterAdModel("splash"),
            adUnitId = MyApplication.instance.adsConfig.splashAdId,
            onLoaded = SplashAction(this, 3),
            onFailed = SplashAction(this, 4)
        )
    }

    /**
     * If an interstitial is cached for the "splash" model, it is shown through the presenter with
     * SplashAction 5; otherwise this navigates and finishes at once.
     */
    fun showSplashAdOrNavigate() {
        if (AdsManager.isInterAdAvailable(MyApplication.instance.adsManager.findInterAdModel("splash"))) {
            presenter.showLoadingAd(SplashAction(this, 5))
        } else {
            navigateToNextScreen(); finish()
        }
    }

    /**
     * A call made while paused is deferred to onResume. hasNavigated is only set on a call that
     * goes through, and callers finish the activity themselves.
     */
    fun navigateToNextScreen() {
        // Traced cases: paused and not yet navigated sets the pending flag and returns; paused
        // after navigating returns without it; resumed after navigating returns; only resumed and
        // not navigated goes on.
        if (isPaused && !hasNavigated) navigationPending = true
        if (isPaused || hasNavigated) return
        hasNavigated = true
        val settings = MyApplication.instance.settings
        // Only on a first launch with a non-blank configured language is the language screen
        // shown; for example count 0 with language "" goes to MainActivity.
        if (settings.countAppOpened == 0) {
            val lang = MyApplication.instance.adsConfig.language
            if (lang != null && lang.isBlank().not()) {
                startActivity(Intent(this, LanguageActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    fun resumeAnimation() {
        logoAnimator?.let { animator ->
            if (animationWasPlaying) {
                // If resume throws, the animator is cancelled and restarted from 0 rather than
                // left stopped.
                try { animator.resume() } catch (e: Exception) { animator.cancel(); animator.start() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When a launcher MAIN intent reaches a task where this is not the root, the splash closes
        // so the existing task is shown instead.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && Intent.ACTION_MAIN == intent.action) {
            finish(); return
        }

        if (isLocked().not()) {
            // A null hasSoftNav means metrics were never measured; once saved, this block does not
            // run on later launches.
            if (MyApplication.instance.settings.hasSoftNav == null) {
                val settings = MyApplication.instance.settings
                val displayHeight: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    displayHeight =
                        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics.bounds.height()
                } else {
                    val dm = DisplayMetrics()
                    @Suppress("DEPRECATION")
                    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(dm)
                    displayHeight = dm.heightPixels
                }
                val windowHeight = CommonUtil.getWindowHeight(this)
                // Full display height minus usable window height; for example 2400 minus 2232
                // gives 168, which is above 0, so hasSoftNav becomes true.
                settings.hasSoftNav = (displayHeight - windowHeight) > 0
                settings.screenHeight = windowHeight
                settings.screenWidth  = CommonUtil.getWindowWidth(this)

                // getIdentifier returns 0 when the dimension is missing, so the height falls back
                // to 0.
                val statusResId = resources.getIdentifier("status_bar_height", "dimen", "android")
                settings.statusBarHeight = if (statusResId > 0) resources.getDimensionPixelSize(statusResId) else 0

                // navigationBarHeight is only written when a soft navigation bar was found;
                // otherwise the stored value is left as it was.
                if (settings.hasSoftNav == true) {
                    val navResId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    settings.navigationBarHeight = if (navResId > 0) resources.getDimensionPixelSize(navResId) else 0
                }
                CommonUtil.saveAppSettings(this, settings)
            }

            presenter?.let { splashPresenter ->
                if (splashPresenter.view != null) {
                    val currentTime = System.currentTimeMillis()
                    val settings = MyApplication.instance.settings
                    // Plan 3 never expires; other plans expire a fixed time after purchase
                    val isExpired = when (settings.currentSubPlan) {
                        3 -> false
                        2 -> currentTime > settings.purchaseTime + 32832000000L
                        1 -> currentTime > settings.purchaseTime + 3196800000L
                        0 -> currentTime > settings.purchaseTime + 864000000L
                        else -> true
                    }
                    if (isExpired) {
                        splashPresenter.iapInteractor.revokePurchase()
                    }
                }
            }

            presenter?.let { splashPresenter ->
                if (splashPresenter.view != null) {
                    // SplashAction 0 runs when remote config returns.
                    splashPresenter.firebaseRemoteInteractor.fetchRemoteConfig(this, SplashAction(this, 0))
                }
            }

            if (MyApplication.instance.settings.currentSubPlan != null) {
                binding.labelRemind.hide()
            }
        }
    }

    override fun onDestroy() {
        // The presenter drops its view before teardown, and removing the update listeners stops
        // SplashProgressListener from touching the destroyed activity.
        presenter?.detachView()
        super.onDestroy()
        logoAnimator?.apply { removeAllUpdateListeners() }
        logoAnimator = null
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
        // Only a running animator is paused.
        logoAnimator?.apply { if (isRunning) pause() }
    }

    /**
     * While a navigation is pending the activity stays open; onResume navigates and calls finish
     * again.
     */
    override fun finish() { if (!navigationPending) super.finish() }

    override fun onResume() {
        super.onResume(); isPaused = false
        // The flag is cleared first so that navigateToNextScreen, now unpaused, goes through and
        // the following finish is not blocked.
        if (navigationPending) { navigationPending = false; navigateToNextScreen(); finish() }
        if (resumeAnimationOnResume) resumeAnimation()
    }

    /**
     * Back is ignored so the user cannot leave the splash before the flow ends.
     */
    override fun onBackPressed() { }
}

/*
 * Holds the splash screen's callbacks as no-argument functions, each index a different step in the
 * consent, ad and navigation flow of its SplashActivity. The steps read and set flags shared on
 * that activity (adReady, progressFinished, isPaused, resumeAnimationOnResume) and the settings
 * kept by MyApplication, saving the settings after they change. Together they set up ad models and
 * start ads once consent allows, pause and resume the logo animation, show the splash ad if it
 * arrives in time, and move on to the next screen.
 */
package app.splash

import com.google.android.ump.ConsentInformation
import com.se.apps.ui.splash.SplashActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication

class SplashAction(
    private val activity: SplashActivity,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            0 -> {
                // Ad models are built from the config before any ad is loaded.
                MyApplication.getInstance().adsManager.apply {
                    initInterAdModels(MyApplication.getInstance().adsConfig)
                    initNativeAdModels(MyApplication.getInstance().adsConfig)
                }
                // Ads are initialised and the splash ad requested only when consent allows
                // requests.
                if (this.activity.consentInformation.canRequestAds()) {
                    this.activity.initializeAds()
                    this.activity.loadSplashAd()
                }
            }

            1 -> {
                this.activity.logoAnimator?.let { animator ->
                    if (animator.isRunning) animator.pause()
                }
                // Keeps onResume from restarting the animation until step 2 sets this back.
                this.activity.resumeAnimationOnResume = false
                // Availability is stored only while the flag is false; once saved as true it is
                // not updated again.
                if (!MyApplication.getInstance().settings.hasConsentForm) {
                    MyApplication.getInstance().apply {
                        settings.hasConsentForm = this@SplashAction.activity.consentInformation.isConsentFormAvailable
                        CommonUtil.saveAppSettings(this@SplashAction.activity, settings)
                    }
                }
            }

            2 -> {
                // Set before resuming, so later resumes restart the animation too.
                this.activity.resumeAnimationOnResume = true
                this.activity.resumeAnimation()
                // Saved straight away so the changed flag persists; Settings reads it.
                MyApplication.getInstance().settings.isPrivacyOptionsRequired = this.activity.consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                CommonUtil.saveAppSettings(this.activity, MyApplication.getInstance().settings)
            }

            3 -> {
                // Recorded first, so the progress listener can show the ad when the bar reaches
                // its end.
                this.activity.adReady = true
                // Once progress has finished, the listener has already moved on, so the ad is not
                // shown here.
                if (!this.activity.progressFinished) {
                    this.activity.logoAnimator?.let { animator ->
                        if (animator.isRunning) animator.pause()
                    }
                    // While paused the ad is not shown here; adReady stays true.
                    if (!this.activity.isPaused) {
                        this.activity.showSplashAdOrNavigate()
                    }
                }
            }

            4 -> {
                this.activity.navigateToNextScreen()
                this.activity.finish()
            }

            // Navigates first, then shows the splash interstitial over it, skipping the frequency
            // check; the splash finishes only when the ad is dismissed.
            5 -> {
                this.activity.presenter.dismissProgressDialog()
                this.activity.navigateToNextScreen()
                MyApplication.getInstance().adsManager.showInterstitialAd(
                    activity = this.activity.self,
                    interAdModel = MyApplication.getInstance().adsManager.findInterAdModel("splash"),
                    onAdDismissed = {
                        this.activity.presenter.dismissProgressDialog()
                        this.activity.finish()
                    },
                    skipFrequencyCheck = true
                )
            }

            else -> {
                // Closes the progress dialog and finishes without navigating.
                this.activity.presenter.dismissProgressDialog()
                this.activity.finish()
            }
        }
    }
}

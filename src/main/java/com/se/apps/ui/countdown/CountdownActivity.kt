/*
 * Shows a countdown screen that ticks every 700 ms and posts exit_app and closes at zero or when
 * OK is pressed. A main-thread coroutine drives the ticks, and countdownJob holds the pending one
 * so back, destroy and the OK handler can cancel it. It also loads the countdown native ad and
 * preloads the cancel_countdown interstitial.
 */
package com.se.apps.ui.countdown

import com.se.apps.databinding.ActivityCountdownBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.postEvent
import com.se.apps.util.extension.setSafeOnClickListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CountdownActivity :
    BaseActivity<CountdownView, CountdownPresenterImp, ActivityCountdownBinding>(),
    CountdownView {
    /**
     * Decremented before display, so the label shows 9 down to 0 and the screen exits about 7 s
     * after start (10 ticks of 700 ms).
     */
    private var secondsLeft = 10

    var countdownJob: Job? = null

    override fun createBinding(): ActivityCountdownBinding = ActivityCountdownBinding.inflate(
        layoutInflater
    )


    override fun createPresenter(): CountdownPresenterImp = CountdownPresenterImp(context = this)

    override fun createView(): CountdownView = this

    override fun initViews() {
        binding.apply {
            setupToolbar(toolbar = toolbarCountdown)
            hideSystemBars()

            countdownJob?.cancel()
            countdownJob = null

            countdownJob = startCountdown()

            loadNativeAd()

            MyApplication.instance.adsManager.loadInterstitialAd(activity = self,
                interAdModel = MyApplication.instance.adsManager.findInterAdModel("cancel_countdown"),
                adUnitId = MyApplication.instance.adsConfig.cancelCountdownAdId)

            btnCancel.setSafeOnClickListener {
                postEvent("cancel_activating_alarm")
                finish()
            }

            btnOK.setSafeOnClickListener(CountdownClickListener(this@CountdownActivity, 1))
        }
    }

    /**
     * The scope is not tied to the activity lifecycle, so the job has to be cancelled in
     * onBackPressed and onDestroy, or ticks would keep touching the binding and calling finish.
     */
    private fun startCountdown(): Job = CoroutineScope(Dispatchers.Main).launch {
        delay(700)

        secondsLeft -= 1
        binding.lblCountDown.text = secondsLeft.toString()

        // Each tick launches the next and stores it in countdownJob, so cancelling countdownJob
        // stops the chain at whichever tick is pending.
        if (secondsLeft > 0) {
            countdownJob?.cancel()
            countdownJob = null
            countdownJob = startCountdown()
        } else {
            postEvent("exit_app")
            finish()
        }
    }

    fun loadNativeAd() {
        val adsManager = MyApplication.instance.adsManager
        // Each failed load asks the presenter to run loadNativeAd again with 500, and a successful
        // load shows the ad stored under countdownKey.
        adsManager.loadCountdownNativeAd(
            activity = self,
            adLayout = binding.layoutNativeAd.root,
            failedToLoadCallback = { presenter.delayBeforeDoSomething(500) { loadNativeAd() } },
            adLoadedCallback = { adsManager.showNativeAd(
                activity = self,
                nativeAdModel = adsManager.findNativeAdModel(adsManager.countdownKey),
                adLayout = binding.layoutNativeAd.root) }
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val adsManager = MyApplication.instance.adsManager
        adsManager.destroyNativeAd(adsManager.countdownKey)
        countdownJob?.cancel()
        countdownJob = null
    }

    override fun onDestroy() {
        val adsManager = MyApplication.instance.adsManager
        adsManager.destroyNativeAd(adsManager.countdownKey)
        countdownJob?.cancel()
        countdownJob = null
        super.onDestroy()
    }

    companion object
}

/*
 * Shows the FAQ screen: two answer texts are filled with the tap-to-activate and tap-to-deactivate
 * labels, and a native ad is loaded into the layout's ad container from initViews. The ad under
 * helpKey is destroyed in onDestroy, and also in the load callback when the activity is already
 * finishing.
 */
package com.se.apps.ui.help

import com.phone.touchalarm.antitheft.R
import com.se.apps.databinding.ActivityHelpBinding
import com.se.apps.ui.countdown.AdActionRunner
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.MyApplication
import com.se.apps.util.extension.hide

class HelpActivity : BaseActivity<HelpView, HelpPresenterImp, ActivityHelpBinding>(), HelpView {
    companion object {
        val initialValue = 0
    }

    override fun createBinding() = ActivityHelpBinding.inflate(layoutInflater)
    override fun createPresenter() = HelpPresenterImp(this)
    override fun createView() = this

    override fun initViews() = binding.run {
        setupToolbar(
            toolbarHelp,
            R.string.faq_title,
            onBack = {
                finish()
            }
        )
        lblFaq1Msg.text = getString(R.string.faq_1_msg).format(getString(R.string.tap_to_activate))
        // faq_2_msg receives the tap-to-deactivate label for both of its format arguments.
        lblFaq2Msg.text = getString(R.string.faq_2_msg).format(
            getString(R.string.tap_to_deactivate),
            getString(R.string.tap_to_deactivate)
        )
        loadAds()
    }

    fun loadAds() = binding.run {
        MyApplication.getInstance().adsManager.run {
            loadHelpNativeAd(
                self,
                layoutNativeAd.root,
                {
                    // The first callback hides the ad container so that no empty block stays on
                    // screen.
                    layoutNativeAd.root.hide()
                },
                {
                    // A load that completes after the screen began closing is destroyed at once
                    // instead of being shown.
                    if (isFinishing) {
                        destroyNativeAd(helpKey)
                    }
                    // An ad the main screen loaded earlier comes back through this callback alone:
                    // it is shown here (AdActionRunner kind 1).
                    if (!isFinishing) AdActionRunner(this, 1, this@HelpActivity)()
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.getInstance().adsManager.run {
            destroyNativeAd(helpKey)
        }
    }
}

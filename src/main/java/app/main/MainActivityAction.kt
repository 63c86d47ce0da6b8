/*
 * Groups the main screen's callbacks into one function type chosen by caseIndex. Case 0 builds the
 * exit dialog and wires it to case 2, which resets the ads manager and closes the activity. Cases
 * 5, 7 and 8 schedule a 500 ms dismiss and show an interstitial looked up by name. Each passes a
 * follow-up action (cases 11, 9 and 10), and all of those schedule an immediate dismiss. The
 * fallback case sets up the ad models and loads the screen's ads.
 */
package app.main

import com.se.apps.ui.base.ActionDispatcher
import com.se.apps.ui.main.DialogExitApp
import com.se.apps.ui.main.MainActivity
import com.se.apps.util.MyApplication

class MainActivityAction(val activity: MainActivity, val caseIndex: Int) : () -> Any {
    override fun invoke(): Any {
        when (caseIndex) {
            0 -> {
                // This is the only case that returns something other than Unit, so callers must
                // cast the Any result to get the dialog.
                return DialogExitApp(activity.self, MainActivityAction(activity, 2))
            }

            1 -> {
                activity.presenter.dismissProgressDialog()
                return Unit
            }

            2 -> {
                // The ads manager comes from the application instance, so this reset outlives the
                // activity that finishes next.
                MyApplication.instance.adsManager.reset()
                activity.finish()
                return Unit
            }

            3 -> {
                activity.activateAlarm()
                return Unit
            }

            // Same effect as case 3; both indexes activate the alarm.
            4 -> {
                activity.activateAlarm()
                return Unit
            }

            5 -> {
                activity.scheduleDismiss(500L)
                val manager = MyApplication.instance.adsManager
                // The ad is looked up by the key "cancel_countdown". The dispatcher pairs id 11
                // with case 11 of this class, which dismisses without delay.
                manager.showInterstitialAd(
                    activity.self, manager.findInterAdModel("cancel_countdown"),
                    ActionDispatcher(11, MainActivityAction(activity, 11))
                )
                return Unit
            }

            6 -> {
                activity.scheduleDismiss(0L)
                return Unit
            }

            7 -> {
                activity.scheduleDismiss(500L)
                val manager = MyApplication.instance.adsManager
                manager.showInterstitialAd(
                    activity.self, manager.findInterAdModel("back_settings"),
                    ActionDispatcher(13, MainActivityAction(activity, 9))
                )
                return Unit
            }

            8 -> {
                activity.scheduleDismiss(500L)
                val manager = MyApplication.instance.adsManager
                manager.showInterstitialAd(
                    activity.self, manager.findInterAdModel("back_preview"),
                    ActionDispatcher(14, MainActivityAction(activity, 10))
                )
                return Unit
            }

            9 -> {
                activity.scheduleDismiss(0L)
                return Unit
            }

            10 -> {
                activity.scheduleDismiss(0L)
                return Unit
            }

            11 -> {
                activity.scheduleDismiss(0L)
                return Unit
            }

            else -> {
                val manager = MyApplication.instance.adsManager
                manager.initInterAdModels(MyApplication.instance.adsConfig)
                manager.initNativeAdModels(MyApplication.instance.adsConfig)
                activity.loadNativeAd()
                activity.loadBannerAd()
                MyApplication.instance.adsManager
                    .loadClickSoundInterAd(activity.self)
                return Unit
            }
        }
    }
}

/*
 * Lets the user choose the app language from a flagged list, both on first launch (while
 * countAppOpened is still zero) and later. initViews turns a string array into LanguageModel
 * entries, marks the saved language as selected and moves the defaultLanguage entry to the top.
 * The change-language menu item saves the selection, publishes a change_language event and closes
 * the screen. On first launch, the list is cut to six entries, back plays the ltClick animation
 * instead of leaving, a native ad is shown, and closing without confirming is logged.
 */
package com.se.apps.ui.language

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AppEventModel
import com.se.apps.data.model.LanguageModel
import com.se.apps.databinding.ActivityLanguageBinding
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.main.MainActivity
import com.se.apps.util.CommonUtil
import com.se.apps.util.MyApplication
import com.se.apps.util.RxBus
import com.se.apps.util.extension.attachLocale
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.show
import com.se.apps.util.extension.showToast
import com.se.apps.util.extension.startActivity

class LanguageActivity : BaseActivity<LanguageView, LanguagePresenterImp, ActivityLanguageBinding>(), LanguageView {
    companion object {
        val initialValue = 0
    }

    val languages: ArrayList<LanguageModel> = ArrayList()
    /**
     * This flag is cleared when the change-language item is used, so onDestroy logs the
     * first-launch exit event only when the screen closes without confirming.
     */
    var shouldTrackExit = true

    /**
     * This is re-read from settings on each call; nothing here assigns countAppOpened, so the
     * answer stays the same for this screen's life.
     */
    fun isInitialSetup() = MyApplication.getInstance().settings.run {
        countAppOpened == initialValue
    }

    override fun createBinding() = ActivityLanguageBinding.inflate(layoutInflater)
    override fun createPresenter() = LanguagePresenterImp(this)
    override fun createView() = this

    override fun initViews() = binding.run {
        if (isInitialSetup()) {
            setupToolbar(toolbarLanguage, R.string.language)
        } else {
            setupToolbar(
                toolbarLanguage,
                R.string.language,
                onBack = {
                    finish()
                }
            )
        }

        if (MyApplication.getInstance().settings.isNavBarHidden) {
            hideSystemBars()
        }

        val languagesNameArr = resources.getStringArray(R.array.arr_language)
        val languageImageIdList = listOf(
            R.drawable.flag_united_kingdom,
            R.drawable.flag_spain,
            R.drawable.flag_france,
            R.drawable.flag_portugal,
            R.drawable.flag_india,
            R.drawable.flag_germany,
            R.drawable.flag_italy,
            R.drawable.flag_poland,
            R.drawable.flag_vietnam,
            R.drawable.flag_malaysia,
            R.drawable.flag_indonesia,
            R.drawable.flag_turkey,
            R.drawable.flag_russia,
            R.drawable.flag_united_arab_emirates,
            R.drawable.flag_pakistan,
            R.drawable.flag_iran,
            R.drawable.flag_thailand,
            R.drawable.flag_south_korea,
            R.drawable.flag_japan,
            R.drawable.flag_china,
            R.drawable.flag_taiwan
        )
        // Each array entry must be "code,name", and entries pair with flags by index, so the array
        // may not be longer than the flag list and both must keep the same order.
        languagesNameArr.forEachIndexed { index, s ->
            val sModel = s.split(",")
            languages.add(
                LanguageModel().apply {
                    languageCode = sModel[0]
                    languageName = sModel[1]
                    languageId = languageImageIdList[index]
                    selected = MyApplication.getInstance().settings.appLanguage == languageCode
                }
            )
        }

        // Move the device's default language to the top of the list
        val currentIndex = languages.indexOfFirst {
            it.languageCode == MyApplication.getInstance().settings.defaultLanguage
        }
        // No move is needed for index 0, and -1 means the default is not in the list. For example,
        // with the default at 3 in [A,B,C,D,E], the insert gives [D,A,B,C,D,E]; the old D is now
        // at 4, and removing it yields [D,A,B,C,E].
        if (currentIndex > 0) {
            languages.add(
                0,
                languages[currentIndex]
            )
            languages.removeAt(currentIndex + 1)
        }

        val languagesFinal = if (isInitialSetup()) {
            // take(6) returns a new list of the same model objects, so the default language stays
            // visible and selection flags on those objects are still found in languages.
            languages.take(6)
        } else {
            languages
        }

        rclLanguages.run {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            setHasFixedSize(true)
            adapter = LanguageAdapter(
                self,
                languagesFinal
            )
        }

        // On first launch, the native ad is loaded with empty callbacks; otherwise its container
        // is hidden, though onDestroy still calls destroyNativeAd for languageKey.
        if (isInitialSetup()) {
            MyApplication.getInstance().adsManager.run {
                loadNativeAd(
                    self,
                    findNativeAdModel(languageKey),
                    MyApplication.getInstance().adsConfig.languageAdId,
                    layoutNativeAd.root,
                    R.layout.layout_native_ad_language,
                    {},
                    {},
                    {}
                )
            }
        } else {
            layoutNativeAd.root.hide()
        }
    }

    /**
     * VISIBLE shows and starts the animation; any other value pauses and hides it.
     */
    fun setAnimationVisibility(visibilityType: Int) = with(binding.ltClick) {
        if (visibilityType == View.VISIBLE) {
            show()
            playAnimation()
        } else {
            pauseAnimation()
            hide()
        }
    }

    override fun onBackPressed() {
        // On first launch, back does not leave the screen; it only replays the animation, so the
        // menu item is the way forward.
        if (isInitialSetup()) {
            setAnimationVisibility(View.VISIBLE)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.menu_language,
            menu
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_change_language) {
            shouldTrackExit = false
            // This takes the first selected entry. When none is selected, or it already matches
            // appLanguage, nothing is saved, yet the screen still closes below.
            languages.find {
                it.selected
            }?.let {
                if (it.languageCode != MyApplication.getInstance().settings.appLanguage) {
                    // Both the toast text and the published resources come from the context
                    // returned for the new language code.
                    val context = attachLocale(this@LanguageActivity, it.languageCode)

                    if (!isInitialSetup()) {
                        showToast(
                            context.resources.getString(R.string.msg_maybe_need_to_restart_app_to_app_changes),
                            true
                        )
                    }

                    MyApplication.getInstance().settings.run {
                        appLanguage = it.languageCode
                        CommonUtil.saveAppSettings(this@LanguageActivity, this)
                    }

                    RxBus.publish(
                        AppEventModel().apply {
                            eventName = "change_language"
                            this.resources = context.resources
                        }
                    )
                }
            }
            // On first launch, the flow continues to MainActivity; otherwise finishing simply
            // returns to the previous screen.
            if (isInitialSetup()) {
                startActivity(MainActivity::class.java)
            }
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        setAnimationVisibility(View.GONE)
        if (shouldTrackExit && isInitialSetup()) {
            MyApplication.getInstance().eventTracking.logEvent("exit_before_setting_language")
        }
        super.onDestroy()
        MyApplication.getInstance().adsManager.run {
            destroyNativeAd(languageKey)
        }
    }
}

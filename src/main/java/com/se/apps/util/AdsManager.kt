/*
 * Holds per-screen native and interstitial ad slots in two key-indexed maps, loads Google Mobile
 * Ads into them and decides when a cached ad may be shown. The init methods build the maps from
 * the ads config first. The find methods look up a slot by key, the load methods fill it and the
 * show methods read it back. Showing is gated by the ad's age (one hour for natives, eight hours
 * for interstitials), by an interstitial count limit and by a cooldown, all kept on
 * MyApplication's adsConfig. A slot's loaded flag blocks a second request, ad clicks feed
 * recordAdImpression, and reset wipes slots and config.
 */
package com.se.apps.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import ads.BannerAdBuilder
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ads.NativeAdLoadedListener
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.AdsConfigModel
import com.se.apps.data.model.InterAdModel
import com.se.apps.data.model.NativeAdModel
import com.se.apps.ui.base.BaseActivity
import com.se.apps.ui.base.ListenerRunner
import com.se.apps.ui.countdown.AdActionRunner
import com.se.apps.util.extension.hide
import com.se.apps.util.extension.isNetworkAvailable
import com.se.apps.util.extension.setup
import com.se.apps.util.extension.show
import com.se.apps.util.extension.shouldShowAd
import ads.AdAction
import ads.AdDismissAction
import ads.InterAdLoadedHandler
import ads.NativeAdLoadedHandler

class AdsManager(val ctx: Context) {

    /**
     * Keys into nativeAdModels. initNativeAdModels adds each key only when its ad id is set, so a
     * lookup such as findNativeAdModel(helpKey) can return null.
     */
    val languageKey = "language"
    val homeKey = "home"
    val previewKey = "preview"
    val countdownKey = "countdown"
    val helpKey = "help"
    /**
     * initNativeAdModels fills this map once, with an empty NativeAdModel per configured key.
     * reset destroys the ads but keeps these entries.
     */
    val nativeAdModels: HashMap<String, NativeAdModel> by lazy {
        hashMapOf()
    }
    /**
     * Keys are interstitial placement names, or several names joined by '-' when they share one ad
     * id. Lookups must therefore go through findInterAdModel's substring match.
     */
    val interAdModels: HashMap<String, InterAdModel> by lazy {
        hashMapOf()
    }

    companion object {
        @JvmField
        val testDeviceIds = listOf(
            "B71696A0B55817C467C450DF94910F67",
            "183FD535C95C9BBEEECD1DF76014D8FA",
            "134AA263D508F4F5868D958C75065DE0",
            "A747FF19D2CE968BE6EEFAA61E2850FE",
            "2D56F39B485D3E774EE999A7BF5A9805"
        )

        // A loaded ad is considered stale after 8 hours
        fun isTimestampExpired(expiryTimestamp: Int): Boolean {
            // Seconds since epoch fit in Int. The ad's stored time is read from the loadedAtSeconds
            // field.
            val nowTimestamp = (System.currentTimeMillis() / 1000).toInt()
            // The argument is a load time, not an expiry. 8 * 60 * 60 = 28800 s, so an ad loaded
            // at 1000 counts as expired from 29800 onward.
            return nowTimestamp - expiryTimestamp >= 8 * 60 * 60
        }

        fun isInterstitialCooldownOver(): Boolean {
            val nowTimestamp = (System.currentTimeMillis() / 1000).toInt()
            // lastInterstitialShownTime is set when an interstitial is dismissed. With a 30 s
            // cooldown and a dismissal at 1000, this is false at 1029 and true at 1030. After
            // reset both values are 0, so it always returns true.
            return nowTimestamp - MyApplication.instance.adsConfig.lastInterstitialShownTime >= MyApplication.instance.adsConfig.interstitialCooldownSeconds
        }

        fun isInterAdAvailable(interAdModel: InterAdModel?): Boolean {
            // All three must hold: an ad object is present, it is under eight hours old and the
            // interstitial cooldown has elapsed.
            return interAdModel?.interstitialAd != null && !isTimestampExpired(interAdModel.loadedAtSeconds) && isInterstitialCooldownOver()
        }

        /**
         * Inflates a fresh ad layout, binds the native ad's assets into its NativeAdView and swaps
         * it into container in place of whatever was there.
         */
        fun populateUnifiedNativeAdView(
            nativeAd: NativeAd?,
            container: ViewGroup?,
            layoutId: Int? = null
        ) {
            // If either argument is null the method returns without touching container.
            if (nativeAd == null || container == null) return
            val context = container.context
            val adLayout =
                LayoutInflater.from(context).inflate(layoutId ?: R.layout.layout_native_ad, null) as LinearLayout
            val adView = adLayout.findViewById<NativeAdView>(R.id.ad_view)
            adView.show()
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            (adView.headlineView as TextView).text = nativeAd.headline

            val mediaContent = nativeAd.mediaContent
            if (mediaContent != null) {
                adView.mediaView?.setMediaContent(mediaContent)
            }

            if (nativeAd.body == null) {
                // A missing body or call-to-action is made INVISIBLE, which keeps its space in the
                // layout. The other missing assets below go through hide() instead.
                adView.bodyView?.visibility = View.INVISIBLE
            } else {
                adView.bodyView?.apply {
                    show()
                    (adView.bodyView as TextView).text = nativeAd.body
                }
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView?.visibility = View.INVISIBLE
            } else {
                adView.callToActionView?.apply {
                    show()
                    (adView.callToActionView as TextView).text = nativeAd.callToAction
                }
            }

            if (nativeAd.icon == null) {
                adView.iconView?.hide()
            } else {
                adView.iconView?.apply {
                    show()
                    (adView.iconView as ImageView).apply {
                        setImageDrawable(
                            nativeAd.icon?.drawable
                        )
                    }
                }
            }

            // The price, store, star-rating and advertiser views are not registered above. Their
            // branches use safe calls, so they do nothing while those views are unset.
            if (nativeAd.price == null) {
                adView.priceView?.hide()
            } else {
                adView.priceView?.apply {
                    show()
                    (adView.priceView as TextView).text = nativeAd.price
                }
            }

            if (nativeAd.store == null) {
                adView.storeView?.hide()
            } else {
                adView.storeView?.apply {
                    show()
                    (adView.storeView as TextView).text = nativeAd.store
                }
            }

            if (nativeAd.starRating == null) {
                adView.starRatingView?.hide()
            } else {
                adView.starRatingView?.apply {
                    show()
                    (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                }
            }

            if (nativeAd.advertiser == null) {
                adView.advertiserView?.hide()
            } else {
                adView.advertiserView?.apply {
                    show()
                    (adView.advertiserView as TextView).text = nativeAd.advertiser
                }
            }

            // Called after every asset view is registered and filled, so the SDK binds clicks and
            // impressions to the views set above.
            adView.setNativeAd(nativeAd)

            // Resolve the media content's video controller
            var videoController: VideoController? = null
            if (mediaContent != null) {
                videoController = mediaContent.videoController
            }
            if (videoController != null) {
                val hasVideoContent = videoController.hasVideoContent()
                if (hasVideoContent) {
                    videoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})
                }
            }
            container.show()
            // Clearing first keeps a repeated call from stacking several ad layouts in the same
            // container.
            container.removeAllViews()
            container.addView(adLayout)
            val loadingView = container.findViewById<LottieAnimationView>(R.id.lt_loading_native)
            loadingView?.apply {
                cancelAnimation()
                hide()
            }
        }

        // Counts ad clicks; after too many within the window, ads pause for a day
        fun recordAdImpression(manager: AdsManager) {
            // Settings are written through CommonUtil.saveAppSettings after each change, so the
            // count and timestamps survive a restart.
            val settings = MyApplication.instance.settings
            val now = (System.currentTimeMillis() / 1000).toInt()
            val whenLastAdWasClicked = settings.lastTimeAdClicked
            val aWhileSinceLastAdClick =
                now - whenLastAdWasClicked >= MyApplication.instance.adsConfig.impressionWindowSeconds
            // Once impressionWindowSeconds have passed since the window started, the count starts
            // again from zero.
            if (aWhileSinceLastAdClick) settings.adClickedNumber = 0
            val totalAdsClicked = settings.adClickedNumber + 1
            settings.adClickedNumber = totalAdsClicked
            val isAdClickedForTheFirstTime = totalAdsClicked == 1
            // Only the first click of a window stamps its start, so the window runs from that
            // click and not from the latest one.
            if (isAdClickedForTheFirstTime) settings.lastTimeAdClicked =
                (System.currentTimeMillis() / 1000).toInt()
            CommonUtil.saveAppSettings(manager.ctx, settings)
            val hasAdsBeenClickedTooMuch =
                totalAdsClicked == MyApplication.instance.adsConfig.impressionsBeforePause
            when {
                hasAdsBeenClickedTooMuch -> {
                    // lastTimeAdClicked is pushed 24 hours into the future and the count is
                    // cleared. Native ads are then destroyed, so no cached native ad remains to be
                    // shown.
                    settings.lastTimeAdClicked = (System.currentTimeMillis() / 1000).toInt() + 24 * 60 * 60
                    settings.adClickedNumber = 0
                    CommonUtil.saveAppSettings(manager.ctx, settings)
                    manager.destroyAllNativeAds()
                }
            }
        }
    }

    /**
     * Starts an interstitial load into interAdModel unless a fresh ad is already held. If the slot
     * is null, the method returns without running either callback.
     */
    fun loadInterstitialAd(
        activity: BaseActivity<*, *, *>,
        interAdModel: InterAdModel?,
        adUnitId: String?,
        onLoaded: (() -> Any?)? = null,
        onFailed: (() -> Any?)? = null
    ) {
        if (interAdModel == null) return
        // A new request is made only when there is no ad or the held one is over eight hours old.
        // Otherwise onLoaded runs at once (the last else).
        if (interAdModel.interstitialAd == null || isTimestampExpired(interAdModel.loadedAtSeconds)) {
            // Once interstitialShownCount reaches interstitialLimit, no request is made and
            // onLoaded runs as if an ad had loaded.
            if (MyApplication.instance.adsConfig.interstitialShownCount < MyApplication.instance.adsConfig.interstitialLimit) {
                if (!interAdModel.loaded) {
                    // The flag is set before the request goes out. While it stays true, later
                    // calls for this slot do nothing and run neither callback.
                    interAdModel.loaded = true
                    val handler = InterAdLoadedHandler(interAdModel, this, onLoaded)
                    val countdownRunner = AdActionRunner(interAdModel, 3, onFailed)
                    // With ads disabled or no unit id, the failure runner is invoked directly, so
                    // callers see the same path as a failed load.
                    if (!ctx.shouldShowAd() || adUnitId.isNullOrBlank()) countdownRunner()
                    else {
                        val adRequest = AdRequest.Builder().build()
                        InterstitialAd.load(activity, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                countdownRunner()
                                ctx.setup()
                            }

                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                // The loaded interstitial is handed to InterAdLoadedHandler, built
                                // above with this slot, this manager and onLoaded.
                                handler(interstitialAd)
                            }
                        })
                    }
                }
            } else onLoaded?.invoke()
        } else onLoaded?.invoke()
    }

    /**
     * Shows the slot's interstitial if every gate passes. Otherwise onAdDismissed runs at once, so
     * callers can always continue from that callback.
     */
    fun showInterstitialAd(
        activity: BaseActivity<*, *, *>?,
        interAdModel: InterAdModel?,
        onAdDismissed: () -> Any?,
        skipFrequencyCheck: Boolean = false
    ) {
        val callback = onAdDismissed
        // An expired ad is dropped from the slot before the callback runs. A null slot never
        // reaches the loadedAtSeconds read, because the || check stops first.
        if (interAdModel == null || isTimestampExpired(interAdModel.loadedAtSeconds)) {
            interAdModel?.interstitialAd = null
            callback()
        } else {
            val ad = interAdModel.interstitialAd
            val interstitialCallback = AdAction(interAdModel, callback, null, 1)
            val showedCallback = ListenerRunner(null, 4)
            val failedToShowCallback = AdDismissAction(interAdModel, null, callback, null)
            // A missing activity, ads disabled, or the shown count at its limit all skip showing.
            // skipFrequencyCheck does not bypass any of these.
            if (activity == null || !activity.shouldShowAd() || MyApplication.instance.adsConfig.interstitialShownCount >= MyApplication.instance.adsConfig.interstitialLimit) {
                callback()
            } else {
                if (ad == null) callback()
                else if (!skipFrequencyCheck && !isInterstitialCooldownOver()) callback()
                else {
                    // The callback is attached before ad.show, so no full-screen event is missed.
                    ad.setFullScreenContentCallback(object : FullScreenContentCallback() {

                        override fun onAdClicked() {
                            recordAdImpression(this@AdsManager)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            ctx.setup()
                            failedToShowCallback()
                        }

                        override fun onAdShowedFullScreenContent() {
                            ctx.setup()
                            // The count is raised when the ad appears, not when it is dismissed.
                            // This is the value compared against interstitialLimit here and in
                            // loadInterstitialAd.
                            MyApplication.instance.adsConfig.interstitialShownCount++
                            showedCallback()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // The dismissal time starts the cooldown read by
                            // isInterstitialCooldownOver.
                            MyApplication.instance.adsConfig.lastInterstitialShownTime = (System.currentTimeMillis() / 1000).toInt()
                            ctx.setup()
                            interstitialCallback()
                        }

                    })
                    ad.show(activity)
                }
            }
        }
    }

    /**
     * Fills adLayout with the slot's native ad in the small layout when ads are allowed and the ad
     * is under an hour old. In every other case adLayout is hidden.
     */
    fun showNativeAd(
        activity: BaseActivity<*, *, *>,
        nativeAdModel: NativeAdModel?,
        adLayout: ViewGroup
    ) {
        val shouldShowAd = activity.shouldShowAd()
        if (!shouldShowAd || nativeAdModel == null) {
            adLayout.hide()
            return
        }
        val nativeAd = nativeAdModel.nativeAd
        // The null branch returns from the whole method, so result is only assigned when an ad
        // exists.
        val result = if (nativeAd == null) {
            adLayout.hide()
            return
        } else {
            val expiryTimestamp = nativeAdModel.loadedAtSeconds
            val nowTimestamp = (System.currentTimeMillis() / 1000).toInt()
            // 60 * 60 = 3600 s. An ad loaded at 5000 is stale from 8600 onward, matching the "< 60
            // * 60" freshness test in loadNativeAd.
            nowTimestamp - expiryTimestamp >= 60 * 60
        }
        when (result) {
            false -> populateUnifiedNativeAdView(
                nativeAd,
                adLayout,
                R.layout.layout_native_ad_small
            )
            // A stale ad is only hidden here. It is neither destroyed nor reloaded.
            true -> adLayout.hide()
        }
    }

    /**
     * Shows or hides the banner container, starts its loading animation and defers the actual
     * banner work to BannerAdBuilder.
     */
    fun showBannerAdaptive(
        activity: BaseActivity<*, *, *>,
        adLayout: ViewGroup,
        bannerId: String?,
        enableCountdown: Boolean = false
    ) {
        val shouldShowAd = ctx.shouldShowAd()
        if (!shouldShowAd || bannerId.isNullOrBlank()) {
            val settings = MyApplication.instance.settings
            val currentSubPlan = settings.currentSubPlan
            // With no current subscription plan, the container becomes INVISIBLE and keeps its
            // space. With a plan, it goes through hide().
            when (currentSubPlan) {
                null -> adLayout.visibility = View.INVISIBLE
                else -> adLayout.hide()
            }
            return
        }
        adLayout.show()
        val loadingView: LottieAnimationView? =
            adLayout.findViewById(R.id.lt_loading_banner_adaptive)
        val hasInternet = activity.isNetworkAvailable()
        when {
            // The animation starts only when online and not already visible, so repeated calls do
            // not restart it.
            hasInternet && loadingView != null && loadingView.visibility != View.VISIBLE -> loadingView.apply {
                show()
                playAnimation()
            }
        }
        // Queued with post, so the builder runs later on the view's UI thread rather than inside
        // this call.
        adLayout.post(
            BannerAdBuilder(
                adLayout,
                activity,
                bannerId,
                enableCountdown,
                null,
                loadingView,
                this
            )
        )
    }

    /**
     * Requests a native ad for nativeAdModel unless one under an hour old is cached. The listener
     * renders it into adLayout with layoutId.
     */
    fun loadNativeAd(
        activity: BaseActivity<*, *, *>,
        nativeAdModel: NativeAdModel?,
        nativeAdId: String?,
        adLayout: ViewGroup?,
        layoutId: Int? = null,
        adLoadedCallback: (() -> Unit)? = null,
        adsDisabledCallback: (() -> Unit)? = null,
        failedToLoadCallback: (() -> Unit)? = null
    ) {
        // A null slot, meaning the key was never configured, returns without running any callback.
        if (nativeAdModel == null) {
            return
        } else {
            val nativeAd = nativeAdModel.nativeAd
            if (nativeAd != null) {
                val expiryTimestamp = nativeAdModel.loadedAtSeconds
                val nowTimestamp = (System.currentTimeMillis() / 1000).toInt()
                // Freshness uses the same 3600 s boundary as showNativeAd. A fresh ad only
                // triggers adLoadedCallback and leaves adLayout alone.
                val result = nowTimestamp - expiryTimestamp < 60 * 60
                when (result) {
                    true -> {
                        adLoadedCallback?.invoke()
                        return
                    }

                    else -> null
                }
            }
        }
        val loadingView =
            adLayout?.findViewById<LottieAnimationView>(R.id.lt_loading_native)
        val hasInternet = activity.isNetworkAvailable()
        // The loading animation starts before the in-flight check below, so it may run even when
        // no request is made.
        when {
            hasInternet && loadingView != null && loadingView.visibility != View.VISIBLE -> loadingView.apply {
                show()
                playAnimation()
            }
        }
        // A request for this slot is still pending or already done, so failedToLoadCallback runs
        // instead of a second request.
        if (nativeAdModel.loaded) {
            failedToLoadCallback?.invoke()
            return
        }
        nativeAdModel.loaded = true
        val adLoadedHandler = NativeAdLoadedHandler(
            nativeAdId,
            activity,
            this,
            nativeAdModel,
            adLoadedCallback
        )
        // The same AdDismissAction instance handles both the ads-disabled case and a failed load.
        val adDismissAction = AdDismissAction(
            activity,
            nativeAdId,
            nativeAdModel,
            adsDisabledCallback,
            loadingView
        )
        val impressionRunner = ListenerRunner(null, 5)
        when {
            !ctx.shouldShowAd() || nativeAdId.isNullOrBlank() -> {
                adLayout?.hide()
                adDismissAction()
                return
            }
        }
        if (adLayout != null) {
            adLayout.show()
        }
        // nativeAdId is non-null here, because the blank check above returned on null or blank.
        val builder =
            AdLoader.Builder(activity, nativeAdId)
        val listener =
            NativeAdLoadedListener(
                adLayout,
                adLoadedHandler,
                layoutId
            )
        builder.forNativeAd(listener)
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                adDismissAction()
            }

            override fun onAdClicked() {
                impressionRunner()
                // A native ad click runs the ListenerRunner and then counts toward the click pause
                // in recordAdImpression.
                recordAdImpression(this@AdsManager)
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    fun loadClickSoundInterAd(activity: BaseActivity<*, *, *>) {
        // The name is matched by substring, so this finds the slot even when click_sound_item_home
        // was merged with another key that shares its ad id.
        val interAdModel = findInterAdModel("click_sound_item_home")
        loadInterstitialAd(
            activity,
            interAdModel,
            MyApplication.instance.adsConfig.clickSoundAdId
        )
    }

    fun loadHelpNativeAd(
        activity: BaseActivity<*, *, *>,
        adLayout: ViewGroup?,
        failedToLoadCallback: (() -> Unit)?,
        adLoadedCallback: (() -> Unit)?
    ) {
        val nativeAdModel = findNativeAdModel(helpKey)
        // adsDisabledCallback is left null. The caller's failedToLoadCallback therefore runs only
        // when the slot's load flag is already set.
        loadNativeAd(
            activity,
            nativeAdModel,
            MyApplication.instance.adsConfig.helpAdId,
            adLayout,
            R.layout.layout_native_ad_small,
            adLoadedCallback,
            failedToLoadCallback = failedToLoadCallback
        )
    }

    fun loadCountdownNativeAd(
        activity: BaseActivity<*, *, *>,
        adLayout: ViewGroup?,
        failedToLoadCallback: (() -> Unit)?,
        adLoadedCallback: (() -> Unit)?
    ) {
        val nativeAdModel = findNativeAdModel(countdownKey)
        // Same wiring as loadHelpNativeAd, using the countdown slot and countdownAdId.
        loadNativeAd(
            activity,
            nativeAdModel,
            MyApplication.instance.adsConfig.countdownAdId,
            adLayout,
            R.layout.layout_native_ad_small,
            adLoadedCallback,
            failedToLoadCallback = failedToLoadCallback
        )
    }

    fun initNativeAdModels(adsConfig: AdsConfigModel) {
        // Runs once. reset does not clear nativeAdModels, so later calls keep the first set of
        // keys even if the config changes.
        if (nativeAdModels.isNotEmpty()) return
        // Ad ids are stored only to test presence. Each slot starts empty and takes its id at load
        // time.
        val nativeAdKeys = HashMap<String, String>()
        if (!adsConfig.languageAdId.isNullOrBlank()) {
            nativeAdKeys[languageKey] = adsConfig.languageAdId!!
        }
        if (!adsConfig.homeAdId.isNullOrBlank()) {
            nativeAdKeys[homeKey] = adsConfig.homeAdId!!
        }
        if (!adsConfig.previewAdId.isNullOrBlank()) {
            nativeAdKeys[previewKey] = adsConfig.previewAdId!!
        }
        if (!adsConfig.countdownAdId.isNullOrBlank()) {
            nativeAdKeys[countdownKey] = adsConfig.countdownAdId!!
        }
        if (!adsConfig.helpAdId.isNullOrBlank()) {
            nativeAdKeys[helpKey] = adsConfig.helpAdId!!
        }
        for (nativeAdKey in nativeAdKeys.keys) {
            nativeAdModels[nativeAdKey] = NativeAdModel()
        }
    }

    fun initInterAdModels(adsConfig: AdsConfigModel) {
        // Can run again only after reset, which clears interAdModels.
        if (interAdModels.isNotEmpty()) return
        val interstitialKeys = HashMap<String, String?>()
        interstitialKeys["splash"] = adsConfig.splashAdId
        interstitialKeys["click_sound_item_home"] = adsConfig.clickSoundAdId
        interstitialKeys["cancel_countdown"] = adsConfig.cancelCountdownAdId
        interstitialKeys["back_preview"] = adsConfig.backPreviewAdId
        interstitialKeys["back_settings"] = adsConfig.backSettingsAdId

        // Keys sharing the same ad id are merged into one "key1-key2" entry
        val toKeepMap = HashMap<String, String?>()
        for (key in interstitialKeys.keys) {
            val adId = interstitialKeys[key]
            if (adId.isNullOrBlank()) continue
            // Worked example: splash=A, click_sound_item_home=A, cancel_countdown=B, visited in
            // that order, give "splash-click_sound_item_home" and "cancel_countdown". Real order
            // follows HashMap iteration.
            when (toKeepMap.isEmpty()) {
                true -> toKeepMap[key] = adId
                else -> {
                    var shouldAddMapEntry = true
                    for (existingKey in toKeepMap.keys) {
                        val existingAdId = toKeepMap[existingKey]
                        val isSameAdId = existingAdId == interstitialKeys[key]
                        when (isSameAdId) {
                            true -> {
                                shouldAddMapEntry = false
                                // The substring check keeps a key from being appended twice. A
                                // third key with the same id extends the merged name again, for
                                // example "a-b-c".
                                val alreadyMerged = existingKey.contains(key)
                                when (alreadyMerged) {
                                    false -> {
                                        toKeepMap.remove(existingKey)
                                        toKeepMap["$existingKey-$key"] = existingAdId
                                    }
                                    else -> {}
                                }
                                // The map was just modified inside its own key loop. Breaking at
                                // once stops iteration before the next step would throw
                                // ConcurrentModificationException.
                                break
                            }
                            else -> {}
                        }
                    }
                    when (shouldAddMapEntry) {
                        true -> interstitialKeys[key]?.let { adId1 ->
                            toKeepMap[key] = adId1
                        }
                        else -> {}
                    }
                }
            }
        }
        for (interstitialKey in toKeepMap.keys) {
            // Merged keys share one InterAdModel, so placements with the same ad id share a single
            // loaded ad and one load flag.
            interAdModels[interstitialKey] = InterAdModel()
        }
    }

    fun findInterAdModel(key: String): InterAdModel? {
        // The first key containing the argument wins, in HashMap order. If none matches, the map
        // is indexed with null and the result is null.
        val adModel = interAdModels.keys.find { interAdKey ->
            interAdKey.contains(key)
        }
        return interAdModels[adModel]
    }

    fun findNativeAdModel(key: String): NativeAdModel? {
        // Exact match. An unknown key yields null through a lookup with a null key.
        val nativeAdKey = nativeAdModels.keys.find { it == key }
        return nativeAdModels[nativeAdKey]
    }

    /**
     * Only values change inside destroyNativeAd, so iterating the key set while it runs is fine.
     */
    fun destroyAllNativeAds() = nativeAdModels.keys.forEach { key ->
        destroyNativeAd(key)
    }

    fun destroyNativeAd(keyName: String) {
        // Matched by substring. With no match, both lookups use null and nothing happens.
        nativeAdModels.keys.find {
            it.contains(keyName)
        }.also {
            nativeAdModels[it]?.nativeAd?.destroy()
            // Clearing the reference makes the load and show methods treat the slot as empty and
            // request again.
            nativeAdModels[it]?.nativeAd = null
        }
    }

    fun reset() {
        destroyAllNativeAds()
        // Ads are dropped before clearing, so a caller still holding a removed InterAdModel does
        // not keep its ad.
        if (interAdModels.isNotEmpty()) {
            interAdModels.values.forEach { interAdModel ->
                interAdModel.interstitialAd = null
            }
            interAdModels.clear()
        }
        MyApplication.instance.adsConfig.apply {
            adsEnabled = false
            isRemoteConfigFetched = false
            splashAdId = null
            clickSoundAdId = null
            cancelCountdownAdId = null
            backPreviewAdId = null
            backSettingsAdId = null
            languageAdId = null
            homeAdId = null
            previewAdId = null
            countdownAdId = null
            helpAdId = null
            homeBannerAdId = null
            previewBannerAdId = null
            settingsBannerAdId = null
            // Zeroing the time and cooldown makes isInterstitialCooldownOver return true at once.
            // interstitialLimit, impressionsBeforePause and impressionWindowSeconds are left as
            // they are.
            lastInterstitialShownTime = 0
            interstitialCooldownSeconds = 0
            interstitialShownCount = 0
        }
        ctx.setup()
    }
}

package com.se.apps.util

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.se.apps.data.model.AdsConfigModel
import com.se.apps.data.model.AppSettingsModel

class MyApplication : Application(), DefaultLifecycleObserver {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
    }

    var isLocked = false
    var isForeground = false
    var isStarted = false

    val preferences: SharedPreferences by lazy {
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    val settings by lazy {
        AppSettingsModel(preferences)
    }

    val adsConfig by lazy {
        AdsConfigModel()
    }

    val eventTracking by lazy {
        EventTrackingManager(this)
    }

    val adsManager by lazy {
        AdsManager(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // This observes the whole process, so the callbacks below fire when the app as a whole
        // enters or leaves the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /* ProcessLifecycle */
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        // Runs on every return to the foreground, so each foreground entry starts with
        // mLastTimeShowAd at zero.
        instance.adsConfig.mLastTimeShowAd = 0
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}

/*
 * Application subclass that stores itself in a companion-object singleton during onCreate and then
 * registers as a process-wide lifecycle observer. It holds the app's shared objects: preferences,
 * settings, ad configuration, event tracking and the ad manager. Each is built on first access
 * through its own factory call and then kept for the life of the process. Extension functions read
 * its flags and objects through instance, so any such read before onCreate has run throws.
 */
package com.se.apps.util

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ads.ServiceFactory
import com.se.apps.ui.base.ProviderFunction
import com.se.apps.data.model.AdsConfigModel
import com.se.apps.data.model.AppSettingsModel

class MyApplication : Application(), DefaultLifecycleObserver {

    companion object {
        /**
         * Renames the property's JVM getter so it does not clash with the explicit getInstance()
         * below, which would otherwise have the same JVM signature.
         */
        @get:JvmName("instanceField")
        lateinit var instance: MyApplication

        fun getInstance(): MyApplication = instance
    }

    var isLocked = false
    var isForeground = false
    var isStarted = false

    val preferences: SharedPreferences by lazy {
        ServiceFactory(this, 0).invoke() as SharedPreferences
    }

    val settings by lazy {
        ServiceFactory(this, 1).invoke() as AppSettingsModel
    }

    val adsConfig by lazy {
        ProviderFunction(10).invoke() as AdsConfigModel
    }

    val eventTracking by lazy {
        ServiceFactory(this, 2).invoke() as EventTrackingManager
    }

    val adsManager by lazy {
        AdsManager(this)
    }

    override fun onCreate() {
        super<Application>.onCreate()
        // Assigned before the observer is added, because onStart reads instance.
        instance = this

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /* ProcessLifecycle */
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        // Runs on every return to the foreground, so each foreground entry starts with
        // lastInterstitialShownTime at zero.
        instance.adsConfig.lastInterstitialShownTime = 0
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

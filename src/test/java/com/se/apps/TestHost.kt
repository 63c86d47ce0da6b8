package com.se.apps

import android.app.Application
import androidx.startup.InitializationProvider
import com.android.billingclient.api.StandInStore
import com.se.apps.data.interactor.BaseInteractor
import com.se.apps.ui.service.RestarterService
import com.se.apps.util.SafeOnClickListener
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric

/**
 * The start the screen tests share: the app's startup provider, the bus's io pool run at once (so
 * no event is posted before a screen subscribes) and the click debounce set to [lastClickTime].
 */
fun startHost(app: Application, lastClickTime: Long = 0L) {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    SafeOnClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, lastClickTime)
}

/** The alarm starts disarmed, no interactor is left from an earlier test and the store is empty. */
fun resetAppState() {
    RestarterService.serviceRunning = false
    synchronized(BaseInteractor.instances) { BaseInteractor.instances.clear() }
    StandInStore.reset()
}

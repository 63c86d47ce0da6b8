package com.se.apps.ui.main

import com.se.apps.ui.base.BasePresenterImp
import app.main.IgnoreThrowableFunction
import app.main.MainInteractorFactory
import app.ui.callbacks.UiActionHandler
import com.se.apps.data.interactor.FirebaseRemoteInteractor
import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.base.BaseActivity
import com.se.apps.util.RxBus
import com.se.apps.util.extension.ioToMain

/**
 * Both interactors are built only on first access; factory code 0 gives the remote-config one, 1
 * the IAP one.
 */
class MainPresenterImp(val activity: MainActivity) : BasePresenterImp<MainView>(activity) {
    // region Variable & Components
    val firebaseRemoteInteractor by lazy { MainInteractorFactory(this, 0)() as FirebaseRemoteInteractor }
    val iapInteractor by lazy { MainInteractorFactory(this, 1)() as IapInteractor }
    // endregion

    fun fetchRemoteConfig(activity: BaseActivity<*, *, *>, onComplete: () -> Unit) {
        firebaseRemoteInteractor.fetchRemoteConfig(activity, onComplete)
    }

    /**
     * Asks the store for the plans and their prices; once a price is known the interactor posts
     * get_sku_details_success and the premium menu item shows.
     */
    fun checkPremiumAvailable() {
        iapInteractor.checkIapState()
    }

    /**
     * App events from the bus go to the view on the main thread. The subscription is disposed
     * with the presenter's other work when the screen is destroyed.
     */
    fun subscribeAppEvent() {
        val mainView = view ?: return
        val onEvent: (Any?) -> Unit = UiActionHandler(2, mainView)
        val onError: (Throwable) -> Unit = IgnoreThrowableFunction()
        disposables.add(RxBus.listen().ioToMain().subscribe(onEvent, onError))
    }
}

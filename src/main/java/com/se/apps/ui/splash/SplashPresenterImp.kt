/*
 * Splash presenter whose remote config and purchase interactors are created lazily on first
 * access, bound to the owning activity.
 */
package com.se.apps.ui.splash

import com.se.apps.data.interactor.FirebaseRemoteInteractor
import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.base.BasePresenterImp

class SplashPresenterImp(val activity: SplashActivity) : BasePresenterImp<SplashView>(activity) {

    val firebaseRemoteInteractor by lazy { FirebaseRemoteInteractor(activity) }
    val iapInteractor by lazy { IapInteractor(activity) }
}

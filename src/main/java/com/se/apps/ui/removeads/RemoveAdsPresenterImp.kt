/*
 * Presenter for the remove-ads screen; its IapInteractor is built lazily from the activity with an
 * empty callback.
 */
package com.se.apps.ui.removeads

import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.base.BasePresenterImp

class RemoveAdsPresenterImp(val activity: RemoveAdsActivity) : BasePresenterImp<RemoveAdsView>(activity) {

    val iapInteractor: IapInteractor by lazy {
        IapInteractor(activity) {

        }
    }

}

/*
 * Creates the main presenter's interactors on demand. Case 0 gives a FirebaseRemoteInteractor and
 * any other index an IapInteractor, each a new instance built from the presenter's activity.
 */
package app.main

import com.se.apps.data.interactor.FirebaseRemoteInteractor
import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.main.MainPresenterImp

class MainInteractorFactory(val presenter: MainPresenterImp, val caseIndex: Int) : () -> Any {
    override fun invoke(): Any {
        when (caseIndex) {
            0 -> {
                return FirebaseRemoteInteractor(presenter.activity)
            }

            else -> {
                return IapInteractor(presenter.activity)
            }
        }
    }
}

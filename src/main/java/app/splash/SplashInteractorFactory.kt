/*
 * Builds one of the splash screen's two interactors on demand, both around the presenter's
 * activity. The caller gets Any back and must cast it to the type its index implies.
 */
package app.splash

import com.se.apps.data.interactor.FirebaseRemoteInteractor
import com.se.apps.data.interactor.IapInteractor
import com.se.apps.ui.splash.SplashPresenterImp

class SplashInteractorFactory(
    private val presenter: SplashPresenterImp,
    private val index: Int
) : () -> Any {

    /**
     * Index 0 yields FirebaseRemoteInteractor. Every other index, including negative ones, yields
     * IapInteractor.
     */
    override fun invoke(): Any {
        return when (index) {
            0 -> {
                FirebaseRemoteInteractor(presenter.activity)
            }

            else -> {
                IapInteractor(presenter.activity)
            }
        }
    }
}

package com.se.apps.ui.main

import com.se.apps.ui.base.BasePresenterImp
import app.main.MainInteractorFactory

/**
 * Both dialogs are built only on first access; factory code 0 gives exit, 1 gives rating.
 */
class MainPresenterImp(val activity: MainActivity) : BasePresenterImp<MainView>(activity) {
    // region Variable & Components
    val exitDialog = lazy(MainInteractorFactory(this, 0))
    val ratingDialog = lazy(MainInteractorFactory(this, 1))
    // endregion
}

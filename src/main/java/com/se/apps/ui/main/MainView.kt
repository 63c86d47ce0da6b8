/*
 * Screen contract that receives the app events the main presenter forwards.
 */
package com.se.apps.ui.main

import com.se.apps.data.model.AppEventModel
import com.se.apps.ui.base.BaseView

interface MainView : BaseView {
    // region Functions
    fun onAppEvent(res: AppEventModel)
    // endregion
}

package com.se.apps.ui.settings

import com.se.apps.data.model.AppEventModel
import com.se.apps.ui.base.BaseView

/**
 * Settings screen contract: the view is handed each app event to react to.
 */
interface SettingsView : BaseView {
    fun onAppEvent(model: AppEventModel)
}

package com.se.apps.ui.removeads

import com.se.apps.data.model.AppEventModel
import com.se.apps.ui.base.BaseView

/**
 * Premium screen contract: the view is handed each app event (a finished purchase posts remove_ad).
 */
interface RemoveAdsView : BaseView {
    fun onPurchaseCompleted(model: AppEventModel)
}

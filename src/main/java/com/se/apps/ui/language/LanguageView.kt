package com.se.apps.ui.language

import com.se.apps.ui.base.BaseView

/**
 * The language screen's view contract; it adds nothing to BaseView.
 */
interface LanguageView : BaseView

package com.se.apps.ui.splash

import com.se.apps.ui.base.BaseView

/**
 * The splash screen's view contract; it adds nothing to BaseView.
 */
interface SplashView : BaseView

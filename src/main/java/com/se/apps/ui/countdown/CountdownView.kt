/*
 * View contract for the countdown screen that adds nothing to BaseView.
 */
package com.se.apps.ui.countdown

import com.se.apps.ui.base.BaseView

interface CountdownView : BaseView

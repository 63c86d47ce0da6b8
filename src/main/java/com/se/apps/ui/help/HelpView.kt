/*
 * View contract for the help screen; it adds nothing to BaseView.
 */
package com.se.apps.ui.help

import com.se.apps.ui.base.BaseView

interface HelpView : BaseView

/*
 * Presenter for the help screen, with nothing beyond its base class.
 */
package com.se.apps.ui.help

import android.content.Context
import com.se.apps.ui.base.BasePresenterImp

class HelpPresenterImp(context: Context) : BasePresenterImp<HelpView>(context)

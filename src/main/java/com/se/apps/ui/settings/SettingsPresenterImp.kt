package com.se.apps.ui.settings

import android.content.Context
import com.se.apps.ui.base.BasePresenterImp

/**
 * Adds nothing beyond the base presenter for the settings screen.
 */
class SettingsPresenterImp(context: Context) : BasePresenterImp<SettingsView>(context)

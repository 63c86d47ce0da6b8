package com.se.apps.ui.language

import com.se.apps.ui.base.BasePresenterImp

/**
 * The language screen keeps its work in the activity; the presenter only holds the base's dialog
 * and subscriptions.
 */
class LanguagePresenterImp(val activity: LanguageActivity) : BasePresenterImp<LanguageView>(activity)

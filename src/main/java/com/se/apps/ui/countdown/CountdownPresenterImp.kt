/*
 * Countdown presenter that adds nothing to BasePresenterImp beyond binding it to CountdownView.
 */
package com.se.apps.ui.countdown

import android.content.Context

import com.se.apps.ui.base.BasePresenterImp

class CountdownPresenterImp(context: Context) : BasePresenterImp<CountdownView>(context)

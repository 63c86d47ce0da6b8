/*
 * Ties the base presenter to PreviewView and adds no behaviour of its own.
 */
package com.se.apps.ui.preview

import android.content.Context
import com.se.apps.ui.base.BasePresenterImp

class PreviewPresenterImp(context: Context) : BasePresenterImp<PreviewView>(context) {
}

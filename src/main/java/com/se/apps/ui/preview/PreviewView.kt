/*
 * View contract for the preview screen, declaring nothing beyond BaseView.
 */
package com.se.apps.ui.preview

import com.se.apps.ui.base.BaseView

interface PreviewView : BaseView {
}

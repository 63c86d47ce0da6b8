/*
 * Sets a window's insets controller so that hidden system bars come back for a moment when the
 * user swipes from a screen edge.
 */
package com.se.apps.ui.base;

import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {

    public static void applySwipeBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

}

package com.se.apps.ui.base

/**
 * Marker for a screen's view contract; each screen's own view interface adds its callbacks.
 */
interface BaseView

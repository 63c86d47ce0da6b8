package com.se.apps.util

object Constant {

    /**
     * These are durations in ms for off and on segments in turn, starting with an initial delay.
     * The last entry is a zero-length segment.
     */
    val vibrationPattern = longArrayOf(
        200, 200, 200, 200, 200, 200, 200, 200,
        200, 200, 200, 200, 200, 200, 200, 0
    )

    /** The privacy policy, opened from the premium screen's terms and from Settings. */
    const val PRIVACY_POLICY_URL = "https://apps.example/dont-touch-it/privacy-policy"

    object Event

    object Sound

    object SubOption

    object Delay

    object Duration

    object MotionThreshold
}

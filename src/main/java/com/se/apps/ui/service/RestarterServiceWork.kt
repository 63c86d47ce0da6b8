package com.se.apps.ui.service

import kotlinx.coroutines.delay

/** Readings count only once the sensor has settled, 3 s after the listener is registered. */
suspend fun markSensorReadyAfterSettling(service: RestarterService) {
    delay(3_000L)
    service.sensorReady = true
}

package com.se.apps.ui.service

import kotlinx.coroutines.delay

// The steps of RestarterServiceTask that the service holds no member for

/** Readings count only once the sensor has settled, 3 s after the listener is registered. */
suspend fun onStartCommandWork(service: RestarterService) {
    delay(3_000L)
    service.sensorReady = true
}

fun createSnoozeReceiver(service: RestarterService) = DoubleTapSnoozeReceiver(service)

/*
 * A WorkManager job that starts RestarterService; start failures are printed and swallowed, so the
 * work always reports success and is not retried.
 */
package com.se.apps.ui.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class RestarterWorker(private val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        try {
            RestarterService.start(context)
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return Result.success()
    }
}

/*
 * Logs each photo observer failure, waits one second, then always returns true.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.delay

import timber.log.Timber

internal class PhotoObserverRetry {
    suspend fun retry(e: Throwable): Boolean {
        Timber.e(
            e,
            "HomeTabViewModel: photo observer failed, restarting"
        )
        delay(
            1_000L
        )
        return true
    }
}

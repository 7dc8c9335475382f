/*
 * Loops forever, asking the ThumbnailRequestManager singleton to clean up completed jobs every 30
 * seconds; it ends only when the calling coroutine is cancelled.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.components.ThumbnailRequestManager
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun periodicThumbnailCleanup() {
    while (true) {
        delay(30000) // Every 30 seconds
        try {
            ThumbnailRequestManager.getInstance().cleanupCompletedJobs()
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error in periodic cleanup")
        }
    }
}

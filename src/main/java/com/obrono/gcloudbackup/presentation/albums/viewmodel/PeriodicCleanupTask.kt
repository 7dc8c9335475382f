package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.presentation.home.components.ThumbnailRequestManager

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Periodically cleans up completed thumbnail jobs
 */
internal class PeriodicCleanupTask {

    /**
     * Never returns normally. It runs until the calling coroutine is cancelled, and the first
     * cleanup comes 30 seconds after start.
     */
    suspend operator fun invoke() {
        // Wait for initial delay before starting periodic cleanups
        delay(30_000) // 30 seconds

        // Periodic cleanup job
        while (true) {
            // A failed cleanup is only logged, so one error does not stop later rounds.
            try {
                ThumbnailRequestManager.getInstance().cleanupCompletedJobs()
            } catch (e: Exception) {
                Timber.e(e, "AlbumDetailsViewModel: Error in periodic cleanup")
            }
            // Wait before the next cleanup
            delay(30_000) // Clean up every 30 seconds
        }
    }
}

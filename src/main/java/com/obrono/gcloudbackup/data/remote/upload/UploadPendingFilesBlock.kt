/*
 * Uploads a batch of pending files concurrently, with one child coroutine per file, while a
 * charging-state monitor runs in the same scope. Every child shares the critical-error reference,
 * the first-file flag and the atomic counters. The monitor starts before any upload and is cleared
 * in finally, however the batch ends.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.util.ErrorInfo
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import timber.log.Timber

internal suspend fun CoroutineScope.uploadPendingFilesBlock(
    uploader: ChunkedFileUploader,
    files: List<UserFileEntity>,
    criticalError: AtomicReference<ErrorInfo?>,
    bypassWifiCheck: Boolean,
    firstFileStarted: AtomicBoolean,
    totalFilesUploaded: AtomicInteger,
    batchUploaded: AtomicLong,
    totalFilesToUpload: Int
) {
    uploader.startChargingStateMonitor(this)

    try {
        val counters = files.mapIndexed { index, file ->
            async {
                uploadFileResult(
                    uploader,
                    file,
                    criticalError,
                    bypassWifiCheck,
                    index,
                    firstFileStarted,
                    totalFilesUploaded,
                    batchUploaded,
                    totalFilesToUpload
                )
            }
        }.awaitAll()

        // A recorded critical error ends the batch here, and the success and failure counts are
        // not logged.
        val detectedError = criticalError.get()
        if (detectedError != null) {
            Timber.e("ChunkedFileUploader: Critical error detected, stopping batch: ${detectedError.message}")
            return
        }

        // A null result means the file was uploaded without error
        val succeeded = counters.count { it == null }
        // For example, results null, error, null log as 2 succeeded and 1 failed.
        val failed = counters.count { it != null }
        Timber.d("ChunkedFileUploader: Batch complete - $succeeded succeeded, $failed failed/skipped")
    } finally {
        // Cancelling and clearing the job stops monitoring once uploads end, including when
        // awaitAll rethrows a child's failure.
        uploader.chargingStateMonitorJob?.cancel()
        uploader.chargingStateMonitorJob = null
    }
}

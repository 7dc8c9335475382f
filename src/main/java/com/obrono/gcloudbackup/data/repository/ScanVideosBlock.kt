/*
 * Video counterpart of the image scan wrapper: failures become a one-error MediaScanResult, while
 * cancellation is logged and rethrown to the caller.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import java.util.concurrent.CancellationException
import timber.log.Timber

private suspend fun ScannerRepositoryImpl.scanVideosBlock(scanAll: Boolean): MediaScanResult {
    try {
        Timber.d("🎥 VIDEO SCAN: Entering withContext block (scanAll=$scanAll)")
        val result = scannerManager.scanVideos(scanAll)
        Timber.d("🎥 VIDEO SCAN: Completed successfully - count=${result.count}")
        return result
    } catch (e: CancellationException) {
        // This branch sits ahead of the generic Exception catch, since CancellationException is an
        // Exception and would otherwise be reported as a failed scan.
        Timber.e("🎥 VIDEO SCAN CANCELLED: ${e.message}")
        throw e  // Re-throw to propagate cancellation
    } catch (e: Exception) {
        Timber.e(e, "🎥 VIDEO SCAN ERROR")
        logError("Error scanning videos", e)
        // Only errors and errorCount are set; all other result fields keep their constructor
        // defaults.
        return MediaScanResult(
            errors = listOf("Error: ${e.message}"),
            errorCount = 1
        )
    }
}

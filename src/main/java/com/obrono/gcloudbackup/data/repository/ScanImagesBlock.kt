/*
 * Runs the scanner manager's image scan and returns its result unchanged; an ordinary failure is
 * logged and turned into a MediaScanResult with one error message and errorCount 1, not thrown.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import java.util.concurrent.CancellationException
import timber.log.Timber

private suspend fun ScannerRepositoryImpl.scanImagesBlock(scanAll: Boolean): MediaScanResult {
    try {
        Timber.d("📷 IMAGE SCAN: Entering withContext block (scanAll=$scanAll)")
        val result = scannerManager.scanImages(scanAll)
        Timber.d("📷 IMAGE SCAN: Completed successfully - count=${result.count}")
        return result
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this branch must come before the
        // generic one, or a cancelled scan would become an error result.
        Timber.e("📷 IMAGE SCAN CANCELLED: ${e.message}")
        throw e  // Re-throw to propagate cancellation
    } catch (e: Exception) {
        Timber.e(e, "📷 IMAGE SCAN ERROR")
        logError("Error scanning images", e)
        return MediaScanResult(
            errors = listOf("Error: ${e.message}"),
            errorCount = 1
        )
    }
}

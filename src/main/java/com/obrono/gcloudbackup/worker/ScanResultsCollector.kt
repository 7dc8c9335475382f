package com.obrono.gcloudbackup.worker

import androidx.work.Data

import com.obrono.gcloudbackup.domain.model.MediaScanResult

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collects scan results and handles early-return logic (cancellation, permission errors).
 */
internal class ScanResultsCollector(
    private val worker: BackupWorker,
    private val scanCancelled: Ref.BooleanRef,
    private val totalFileCount: Ref.IntRef,
    private val hasAnyNewData: Ref.BooleanRef
) : FlowCollector<Map<String, MediaScanResult>> {

    /**
     * Each emission replaces scanResults and recomputes the total, but hasAnyNewData is only ever
     * set to true here, so once one emission finds data it stays true for later ones.
     */
    override suspend fun emit(results: Map<String, MediaScanResult>) {
        worker.scanResults = results

        // Check for graceful shutdown during scan
        val shouldStop = BackupWorker.shouldStop()
        Timber.d("🚫CANCEL: performScan collect - shouldStop()=$shouldStop")
        if (shouldStop) {
            Timber.d("🚫CANCEL: Graceful stop detected during scan, setting scanCancelled=true and returning")
            scanCancelled.element = true
            // This return ends only the current emission, after scanResults was already replaced;
            // a later emission will run emit again.
            return  // Exit collect block immediately
        }

        // Check for permission errors
        val permissionErrors = results.filter { it.value.isPermissionError }
        if (permissionErrors.isNotEmpty()) {
            Timber.w("BackupWorker: Permission errors detected for: ${permissionErrors.keys}")
            permissionErrors.forEach { (mediaType, result) ->
                Timber.w("BackupWorker: Permission denied for $mediaType: ${result.errors}")
            }
        }

        // Check if there's any data to backup (excluding summary)
        // Skip data with permission errors (treated as 0 items)
        results.forEach { (type, result) ->
            if (type != "summary" && result.count > 0 && !result.isPermissionError) {
                hasAnyNewData.element = true
                Timber.d("BackupWorker: Found ${result.count} new items in $type")
            }
        }

        // Count total files from all media types (excluding summary and permission errors)
        totalFileCount.element = results
            .filterKeys { it in listOf("photos", "videos", "documents", "music") }
            .filterValues { !it.isPermissionError }
            .values.sumOf { it.count }

        // Update status based on permission errors or data found
        worker.currentFileName = when {
            // The permission message shows only when nothing else was found. For example, photos
            // denied with 3 new videos gives "Found data to backup", and the errors are only
            // logged.
            permissionErrors.isNotEmpty() && !hasAnyNewData.element -> "Some items skipped due to missing permissions"
            hasAnyNewData.element -> "Found data to backup"
            else -> "No new data to backup"
        }

        // Only photos, videos, documents and music go into total_files. Another non-summary type
        // can set hasAnyNewData without adding to it: photos=5 plus contacts=2 gives total_files
        // 5. Upload and progress values stay 0 while scanning.
        val progressData = Data.Builder()
            .putString("operation_status", "scanning")
            .putString("current_file", worker.currentFileName)
            .putInt("uploaded_files", 0)
            .putInt("total_files", totalFileCount.element)
            .putInt("file_progress", 0)
            .putInt("total_progress", 0)
            .build()
        worker.setProgress(progressData)
    }
}

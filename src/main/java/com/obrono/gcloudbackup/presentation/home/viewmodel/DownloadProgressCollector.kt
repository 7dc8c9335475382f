/*
 * Mirrors the tracker's map of in-flight batches into the view model and keeps a single "files
 * remaining" progress string across all of them, or null when nothing is active.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker

import kotlinx.coroutines.flow.FlowCollector

class DownloadProgressCollector(
    private val viewModel: HomeTabViewModel
) : FlowCollector<Map<String, DownloadBatchTracker.DownloadBatch>> {
    override suspend fun emit(activeBatches: Map<String, DownloadBatchTracker.DownloadBatch>) {
        viewModel._activeDownloads.value = activeBatches

        if (activeBatches.isNotEmpty()) {
            // Counts are summed over every active batch, so two batches with 5 and 3 download IDs
            // and 2 and 3 completed IDs give 8 minus 5, which shows 3 remaining.
            val totalFiles = activeBatches.values.sumOf { it.downloadIds.size }
            val completedFiles = activeBatches.values.sumOf { it.completedIds.size }
            val remainingFiles = totalFiles - completedFiles
            viewModel._downloadProgressMessage.value = viewModel.context.getString(
                R.string.download_multiple_in_progress,
                remainingFiles
            )
        } else {
            viewModel._downloadProgressMessage.value = null
        }
    }
}

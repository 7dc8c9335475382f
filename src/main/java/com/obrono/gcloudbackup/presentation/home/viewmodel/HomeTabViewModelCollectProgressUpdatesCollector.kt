/*
 * Copies each non-null UploadProgress from the upload service into the view model's upload state
 * flows and turns its percentages into 0 to 1 fractions. A null emission leaves every value
 * unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.service.model.UploadProgress
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collect progress updates from upload service
 */
class HomeTabViewModelCollectProgressUpdatesCollector (private val viewModel: HomeTabViewModel) : FlowCollector<UploadProgress?> {
    override suspend fun emit(progress: UploadProgress?) {
        progress?.let { uploadProgress ->
            viewModel._uploadStatus.value = uploadProgress.status
            viewModel._currentUploadingFile.value = uploadProgress.currentFileName ?: ""
            // The file shown is the one after those completed, capped at the total: with 3 of 5
            // done it shows 4, and with 5 of 5 done it shows 5 rather than 6.
            viewModel._currentFileNumber.value = minOf(uploadProgress.completedFiles + 1, uploadProgress.totalFiles)
            viewModel._totalFiles.value = uploadProgress.totalFiles
            // For concurrent mode: use aggregate progress from all active uploads
            // For sequential mode: use the currentFileProgress
            val displayFileProgress =
                if (uploadProgress.isConcurrentMode && uploadProgress.activeUploads.isNotEmpty()) {
                    // Aggregate progress is used only when concurrent mode also has active
                    // uploads, and a concurrent run with none falls back to currentFileProgress.
                    uploadProgress.aggregateFileProgress
                } else {
                    uploadProgress.currentFileProgress
                }
            // Both values arrive as percentages, so 40 becomes 0.4f.
            viewModel._uploadProgress.value = displayFileProgress / 100f
            // Overall progress comes from the service's percentComplete
            viewModel._totalProgress.value = uploadProgress.percentComplete / 100f

            Timber.d("HomeTabViewModel: Direct progress update - status: ${uploadProgress.status}, currentFile: ${minOf(uploadProgress.completedFiles + 1, uploadProgress.totalFiles)}/${uploadProgress.totalFiles}, fileProgress: $displayFileProgress% (concurrent=${uploadProgress.isConcurrentMode}), totalProgress: ${uploadProgress.percentComplete}%")
        }
    }
}

/*
 * Restores the selected AI media files through the view model's batch download manager and reports
 * the outcome. The download banner appears before the manager is called, so the user gets feedback
 * while the request runs. Success and partial completion are only logged, files that already exist
 * trigger a completion state and an icon-less notification, and a failure hides the banner and
 * shows its reason with a warning icon. Multi-select mode is switched off after every outcome.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import timber.log.Timber

internal suspend fun restoreSelectedFiles(
    selectedFiles: List<AIMediaFile>,
    viewModel: AISearchResultsViewModel,
    context: Context,
    showNotification: (String, ImageVector?) -> Unit,
    clearNotification: () -> Unit
){
    val fileIds = selectedFiles.map { it.id }
    // True when any selected file has type 2; the flag is passed unchanged to
    // restoreFilesWithManager.
    val hasVideos = selectedFiles.any { it.type == 2 }

    // Show banner immediately
    viewModel.showDownloadBanner(fileIds.size, isRestore = true)

    // Use manager for batch download
    when (val result = viewModel.restoreFilesWithManager(fileIds, hasVideos)) {
        is BatchDownloadResult.Success -> {
            // The banner stays visible here, since only the Failed branch hides it.
            Timber.d("Restore started for ${result.downloadCount} files")
        }
        is BatchDownloadResult.PartiallyCompleted -> {
            Timber.d("Restore partially completed: ${result.downloadCount} new, ${result.existingCount} existing")
        }
        is BatchDownloadResult.AlreadyExists -> {
            // Show completion for existing files
            viewModel.showDownloadCompleteForExistingFiles(result.existingCount, isRestore = true)
            // No icon, as with the screen's showNotification default.
            showNotification(context.getString(R.string.files_already_restored, result.existingCount), null)
        }
        is BatchDownloadResult.Failed -> {
            // The banner is hidden first so it does not stay on screen after the failure message
            // appears.
            viewModel.hideDownloadBanner()
            showNotification(result.reason, Icons.Filled.Warning)
        }
    }
    // Exit multi-select mode
    viewModel.disableMultiSelectMode()
}

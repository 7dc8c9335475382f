/*
 * Starts a batch download of the files chosen in multi-select mode and reports the outcome to the
 * user. The view model first shows a download banner and then hands the ids to its download
 * manager. Only the already-downloaded and failed outcomes show a notification, and every outcome
 * ends by leaving multi-select mode.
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

internal suspend fun downloadSelectedFiles(
    selectedFiles: List<AIMediaFile>,
    viewModel: AISearchResultsViewModel,
    context: Context,
    showNotification: (String, ImageVector?) -> Unit,
    clearNotification: () -> Unit,
) {
    val fileIds = selectedFiles.map { it.id }
    // A single folder (type 2) anywhere in the selection makes the whole batch be treated as a
    // folder download.
    val isFolder = selectedFiles.any { it.type == 2 }
    viewModel.showDownloadBanner(fileIds.size, false)
    val result = viewModel.downloadFilesWithManager(fileIds, isFolder)
    when (result) {
        is BatchDownloadResult.Success -> {
            Timber.d("Download started for ${result.downloadCount} files")
        }

        is BatchDownloadResult.PartiallyCompleted -> {
            Timber.d("Download partially completed: ${result.downloadCount} new, ${result.existingCount} existing")
        }

        is BatchDownloadResult.AlreadyExists -> {
            // There is nothing new to fetch, so the banner switches straight to its complete state
            // for the existing count.
            viewModel.showDownloadCompleteForExistingFiles(result.existingCount, false)
            val message = context.getString(R.string.files_already_downloaded, result.existingCount)
            showNotification(message, null)
        }

        is BatchDownloadResult.Failed -> {
            viewModel.hideDownloadBanner()
            showNotification(result.reason, Icons.Filled.Warning)
        }
    }
    viewModel.disableMultiSelectMode()
}

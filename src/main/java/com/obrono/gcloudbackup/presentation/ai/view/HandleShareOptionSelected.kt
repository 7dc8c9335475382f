/*
 * Shares the files chosen in multi-select mode by asking the view model for a share result and
 * acting on its kind. A ready result opens the system chooser and leaves multi-select mode. A
 * started download or a failure only shows a notification, so the selection stays in place.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel

internal suspend fun sendSelectedFiles(
    viewModel: AISearchResultsViewModel,
    selectedFiles: List<AIMediaFile>,
    context: Context,
    showNotification: (String, ImageVector?) -> Unit,
    clearNotification: () -> Unit,
) {
    when (val result = viewModel.shareMultiplePhotos(selectedFiles)) {
        is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
            val shareIntent =
                Intent.createChooser(result.intent, context.getString(R.string.share_via))
            (context as Activity).startActivity(shareIntent)
            viewModel.disableMultiSelectMode()
        }

        is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
            showNotification(context.getString(R.string.downloading_for_sharing), null)
        }

        is ShareMultipleFilesUseCase.ShareResult.Failed -> {
            showNotification(result.message, Icons.Filled.Warning)
        }
    }
}

/*
 * Supplies the body of a file-actions bottom sheet as a composable lambda that takes a
 * ColumnScope. Each composition reads the selected file and the current UI state, then passes them
 * to FileActionsContent along with restore and download callbacks. Each callback launches a
 * coroutine that asks the view model to restore or download the file. Failures and exceptions go
 * to setOperationError, and other outcomes are only logged. After 500 ms the callback hides the
 * sheet and clears the selection, so selectedFile must be non-null whenever this content is
 * composed.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.data.remote.dto.JobFile
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

internal class ColdJobsDetailsBottomSheetContent(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ColdJobsDetailsViewModel,
    private val selectedFile: MutableState<JobFile?>,
    private val uiState: State<ColdJobsDetailsUiState>,
    private val showFileActionsBottomSheet: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // A null selection throws NullPointerException here. The handlers set the visibility flag
        // to false before they clear the selection.
        val file = selectedFile.value!!
        // Reading the State value here makes this content recompose whenever the UI state changes.
        val state = uiState.value
        // Callbacks are kept across recompositions until the scope or view model changes
        val onRestore = remember(coroutineScope, viewModel) {
            { jobFile: JobFile ->
                onFileRestore(coroutineScope, viewModel, showFileActionsBottomSheet, selectedFile, jobFile)
            }
        }
        val onDownload = remember(coroutineScope, viewModel) {
            { jobFile: JobFile ->
                onFileDownload(coroutineScope, viewModel, showFileActionsBottomSheet, selectedFile, jobFile)
            }
        }
        // FileActionsContent calls these callbacks with the JobFile to act on, which need not be
        // the same object as the current file.
        FileActionsContent(
            file,
            state,
            onRestore,
            onDownload,
        )
    }

    /**
     * Returns at once; the restore runs in a coroutine in the given scope, and the sheet closes
     * only when that coroutine finishes.
     */
    private fun onFileRestore(
        coroutineScope: CoroutineScope,
        viewModel: ColdJobsDetailsViewModel,
        showFileActionsBottomSheet: MutableState<Boolean>,
        selectedFile: MutableState<JobFile?>,
        file: JobFile,
    ) {
        coroutineScope.launch {
            try {
                // A null fileId throws inside the try, so it goes through the catch below. It is
                // reported as an unexpected error and the sheet still closes.
                val fileId = file.fileId!!
                val result = viewModel.restoreFile(fileId)

                // Only Failed produces a user-visible error through the view model. Success,
                // AlreadyExists and PartiallyCompleted are only logged.
                when (result) {
                    is BatchDownloadResult.Success -> {
                        Timber.d("File restored successfully")
                    }

                    is BatchDownloadResult.AlreadyExists -> {
                        Timber.d("File already exists at original location")
                    }

                    is BatchDownloadResult.PartiallyCompleted -> {
                        Timber.d("Some files already exist. Restored ${result.downloadCount} files.")
                    }

                    is BatchDownloadResult.Failed -> {
                        viewModel.setOperationError("Failed to restore file: ${result.reason}")
                    }
                }
                // The sheet stays open for half a second after the result before it is dismissed.
                delay(500)
                showFileActionsBottomSheet.value = false
                selectedFile.value = null
            } catch (e: Exception) {
                Timber.e(e, "Error during file restore")
                viewModel.setOperationError("Unexpected error during restore: ${e.message}")
                delay(500)
                showFileActionsBottomSheet.value = false
                selectedFile.value = null
            }
        }
    }

    /**
     * Follows the same steps as onFileRestore, but calls downloadFile and uses download-specific
     * messages.
     */
    private fun onFileDownload(
        coroutineScope: CoroutineScope,
        viewModel: ColdJobsDetailsViewModel,
        showFileActionsBottomSheet: MutableState<Boolean>,
        selectedFile: MutableState<JobFile?>,
        file: JobFile,
    ) {
        coroutineScope.launch {
            try {
                val fileId = file.fileId!!
                val result = viewModel.downloadFile(fileId)

                // As with restore, only Failed sets an operation error. The other results just log
                // a message, for example the count of files downloaded when some already exist.
                when (result) {
                    is BatchDownloadResult.Success -> {
                        Timber.d("Download started. Check notification for progress.")
                    }

                    is BatchDownloadResult.PartiallyCompleted -> {
                        Timber.d("Some files already exist. Downloaded ${result.downloadCount} files.")
                    }

                    is BatchDownloadResult.AlreadyExists -> {
                        Timber.d("File already exists in Downloads folder")
                    }

                    is BatchDownloadResult.Failed -> {
                        viewModel.setOperationError("Download failed: ${result.reason}")
                    }
                }
                delay(500)
                showFileActionsBottomSheet.value = false
                selectedFile.value = null
            } catch (e: Exception) {
                Timber.e(e, "Error during file download")
                viewModel.setOperationError("Unexpected error during download: ${e.message}")
                delay(500)
                showFileActionsBottomSheet.value = false
                selectedFile.value = null
            }
        }
    }
}

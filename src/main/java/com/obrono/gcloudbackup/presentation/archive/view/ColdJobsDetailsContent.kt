/*
 * Renders the cold job details screen body from a ColdJobsDetailsUiState snapshot. It shows a
 * shimmer while loading, an empty state when no files came back, or a keyed lazy list of job files
 * followed by a loading-more row. Two fading banners overlay the body for general and operation
 * errors. Tapping a file writes the caller-owned selectedFile and showFileActionsBottomSheet
 * states, which opens a modal sheet of actions for that file. The sheet ignores dismissal while
 * that file is being restored or downloaded.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.data.remote.dto.JobFile
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Content for Cold Jobs Details Screen
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColdJobsDetailsContent(
    padding: PaddingValues,
    uiState: State<ColdJobsDetailsUiState>,
    listState: LazyListState,
    viewModel: ColdJobsDetailsViewModel,
    coroutineScope: CoroutineScope,
    showFileActionsBottomSheet: MutableState<Boolean>,
    selectedFile: MutableState<JobFile?>
) {
    // The Box lets the error banners below draw over whichever body branch is chosen, each aligned
    // on its own apart from the TopStart content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // Loading is checked first, so a reload hides any files already listed behind the
            // shimmer.
            uiState.value.isLoading -> {
                ShimmerLoadingList()
            }

            // This branch is reached only when not loading, so an empty list means the fetch
            // finished with no files.
            uiState.value.jobFiles.isEmpty() && !uiState.value.isLoading -> {
                EmptyState()
            }

            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys use the file id as a string, and a file with a null id falls back to
                    // "file_" plus the index indexOf finds for it, so a third file with no id gets
                    // "file_2".
                    items(
                        items = uiState.value.jobFiles,
                        key = { jobFile ->
                            jobFile.fileId?.toString() ?: "file_${uiState.value.jobFiles.indexOf(jobFile)}"
                        }
                    ) { file ->
                        val isRestoringThisFile = uiState.value.isRestoring && uiState.value.restoringFileId == file.fileId
                        val isDownloadingThisFile = uiState.value.isDownloading && uiState.value.downloadingFileId == file.fileId

                        JobFileItem(
                            file = file,
                            isRestoring = isRestoringThisFile,
                            isDownloading = isDownloadingThisFile,
                            onFileClick = remember {
                                // remember with no keys keeps one opener per row, and it holds the
                                // MutableState objects themselves, so its writes reach the sheet
                                // condition read further down.
                                ColdJobsDetailsFileActionsOpener(selectedFile, showFileActionsBottomSheet)
                            }
                        )
                    }

                    // The indicator is appended after the file rows so it sits at the list's end
                    // while another page loads.
                    if (uiState.value.isLoadingMore) {
                        item {
                            LoadingMoreIndicator()
                        }
                    }
                }
            }
        }

        AnimatedVisibility(
            visible = uiState.value.error != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The banner is built from the state and view model, then invoked with this
            // AnimatedVisibilityScope as its receiver.
            ColdJobsDetailsErrorBanner(uiState, viewModel)(this)
        }

        // Operation errors get a separate banner pinned to the top, so both banners can show at
        // once.
        AnimatedVisibility(
            visible = uiState.value.operationError != null,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ColdJobsDetailsOperationErrorBanner(uiState, viewModel)(this)
        }
    }

    // The sheet opens only when there is also a selected file for its actions to target.
    if (showFileActionsBottomSheet.value && selectedFile.value != null) {
        // This uses the same id matching as the row flags, so it is true only if the selected file
        // is the one being restored or downloaded.
        val isOperationInProgress =
            (selectedFile.value?.let { file ->
                uiState.value.isRestoring && uiState.value.restoringFileId == file.fileId ||
                        uiState.value.isDownloading && uiState.value.downloadingFileId == file.fileId
            } ?: false)

        // Keying on the flag rebuilds the lambda when an operation starts or ends; while it is
        // true, swipes and outside taps leave the sheet open and the selection intact.
        val onDismiss = remember(isOperationInProgress) {
            {
                if (!isOperationInProgress) {
                    showFileActionsBottomSheet.value = false
                    selectedFile.value = null
                }
            }
        }

        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            dragHandle = {
                ColdJobsDetailsProgressSurface(isOperationInProgress)()
            }
        ) {
            // The content receives the scope, view model and both mutable states, so it can launch
            // work and close the sheet itself, and it is invoked with the sheet's ColumnScope as
            // receiver.
            ColdJobsDetailsBottomSheetContent(coroutineScope, viewModel, selectedFile, uiState, showFileActionsBottomSheet)(this)
        }
    }
}

/*
 * Renders the photo viewer's overlays from one PhotoViewerUiState. At most one bottom sheet is
 * shown, picked by activeSheet, and up to three cold storage dialogs are shown, each driven by its
 * own flag. The function holds no state of its own. Every user action becomes a PhotoViewerEvent
 * passed to onEvent, and closing anything relies on the caller changing uiState. Callbacks are
 * wrapped in remember keyed on onEvent, so they keep their identity across recompositions while
 * onEvent stays the same.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.PhotoInfoBottomSheet
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.home.components.viewer.DownloadOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState
import com.obrono.gcloudbackup.presentation.photoviewer.state.ViewerSheet

@Composable
fun PhotoViewerSheets(
    uiState: PhotoViewerUiState,
    onEvent: (PhotoViewerEvent) -> Unit,
) {
    // The when covers every ViewerSheet value plus null, and a null activeSheet shows no sheet, so
    // adding a ViewerSheet value needs a new branch here.
    when (uiState.activeSheet) {
        ViewerSheet.DELETE -> {
            // If currentPhoto is null, nothing is drawn even though activeSheet is DELETE.
            uiState.currentPhoto?.let { photo ->
                // A photo that exists only on the server can only be deleted from the server
                val resolvedDeleteOption =
                    if (!uiState.hasLocalFile && uiState.hasServerFile) DeleteOption.SERVER_ONLY else null
                // The count is 1 and the existence map holds only this photo's id. For example,
                // hasLocalFile false with hasServerFile true preselects SERVER_ONLY, while both
                // true passes null and leaves the choice open.
                DeleteFilesBottomSheet(
                    1,
                    localFileExistence = mapOf(photo.id to uiState.hasLocalFile),
                    onDeleteOptionSelected = remember(onEvent) { { deleteOption -> onEvent(PhotoViewerEvent.ConfirmDelete(deleteOption)) } },
                    onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissSheet) } },
                    selectedOption = resolvedDeleteOption,
                )
            }
        }
        ViewerSheet.SHARE -> {
            ShareOptionsBottomSheet(
                selectedCount = 1, // Always 1 for single photo
                onShareLink = remember(onEvent) { { onEvent(PhotoViewerEvent.ShareLinkClicked) } },
                onShareFiles = remember(onEvent) { { onEvent(PhotoViewerEvent.ShareFilesClicked) } },
                onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissSheet) } },
            )
        }
        ViewerSheet.DOWNLOAD -> {
            // Show is fixed to true because this branch only runs while activeSheet is DOWNLOAD,
            // and hiding depends on DismissSheet updating the state.
            DownloadOptionsBottomSheet(
                show = true,
                onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissSheet) } },
                onDownloadOriginal = remember(onEvent) {
                    {
                        // The onDownloadOriginal slot sends DownloadToDeviceClicked, and the
                        // onRestoreToDevice slot below sends RestoreOriginalClicked.
                        onEvent(PhotoViewerEvent.DownloadToDeviceClicked)
                    }
                },
                onRestoreToDevice = remember(onEvent) {
                    {
                        onEvent(PhotoViewerEvent.RestoreOriginalClicked)
                    }
                },
            )
        }
        ViewerSheet.INFO -> {
            // The photoDetails value is handed over unchanged.
            PhotoInfoBottomSheet(
                photoDetails = uiState.photoDetails,
                onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissSheet) } },
            )
        }
        null -> Unit
    }

    // The dialogs are checked independently of the sheet and of each other, so a dialog can sit
    // over an open sheet and several can render together if their flags are all set.
    if (uiState.showColdStorageDialog) {
        val selectedPhoto = uiState.currentPhoto
        ConfirmationDialog(
            title = stringResource(R.string.cold_storage_viewer_unavailable_title),
            message = if (selectedPhoto?.isVideo == true) {
                stringResource(R.string.cold_storage_viewer_video_unavailable)
            } else {
                stringResource(R.string.cold_storage_viewer_image_unavailable)
            },
            confirmText = stringResource(R.string.ok),
            dismissText = "",
            onConfirm = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissColdStorageDialog) } },
            onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissColdStorageDialog) } },
        )
    }

    // This dialog offers a choice: confirming sends ConfirmColdStorageRestore, while cancelling
    // sends DismissColdStorageRestoreDialog.
    if (uiState.showColdStorageRestoreDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.cold_storage_restore_required_title),
            message = stringResource(R.string.cold_storage_restore_item_required_message),
            confirmText = stringResource(R.string.restore),
            dismissText = stringResource(R.string.cancel),
            onConfirm = remember(onEvent) { { onEvent(PhotoViewerEvent.ConfirmColdStorageRestore) } },
            onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissColdStorageRestoreDialog) } },
        )
    }

    // It has the same title and message as the restore dialog but only acknowledges them. Both
    // callbacks send DismissColdStorageRestoreInfoDialog, so nothing is restored from here.
    if (uiState.showColdStorageRestoreInfoDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.cold_storage_restore_required_title),
            message = stringResource(R.string.cold_storage_restore_item_required_message),
            confirmText = stringResource(R.string.ok),
            dismissText = "",
            onConfirm = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissColdStorageRestoreInfoDialog) } },
            onDismiss = remember(onEvent) { { onEvent(PhotoViewerEvent.DismissColdStorageRestoreInfoDialog) } },
        )
    }
}

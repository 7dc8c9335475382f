package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import timber.log.Timber

/**
 * Handles the download operation for a file and updates the local operation state
 * according to the result.
 *
 * @param albumViewModel Optional album view model for thumbnail URL extraction
 * @param photo The photo to download
 * @param canTryThumbnailDownload Whether this file can use thumbnail fallback
 * @param isColdStorageRestricted Whether cold storage access is restricted for this file
 * @param sharedFilesViewModel Optional shared files view model for thumbnail URL extraction
 * @param viewModel The home tab view model to perform the download
 * @param localFileOperations The state map for local file operations
 * @param onFileExistenceUpdate Callback to update file existence checks
 * @param context Android context for accessing strings
 * @param onShowNotification Callback to show download notifications
 * @param setShowColdStorageDownloadDialog State controlling the cold storage download dialog
 */
internal suspend fun performDownloadOperation(
    albumViewModel: AlbumDetailsViewModel?,
    photo: PhotoModel,
    canTryThumbnailDownload: Boolean,
    isColdStorageRestricted: Boolean,
    sharedFilesViewModel: SharedFilesViewModel?,
    viewModel: HomeTabViewModel,
    localFileOperations: MutableMap<Long, FileOperationState>,
    onFileExistenceUpdate: (Long) -> Unit,
    context: Context,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    setShowColdStorageDownloadDialog: MutableState<Boolean>
) {
    // Extract file metadata for thumbnail download (if applicable)
    val fileMetadataMap = when {
        // The album viewer takes precedence when both view models are given. A missing or empty
        // name gives a null map, so the download still runs, just without thumbnail metadata.
        albumViewModel != null -> {
            // Album viewer: extract metadata from album item
            albumViewModel.getAlbumItemById(photo.id)?.let { albumItem ->
                albumItem.file.name?.takeIf { it.isNotEmpty() }?.let { name ->
                    mapOf(photo.id to FileMetadata(
                        fileName = name,
                        largeThumbUrl = albumItem.file.largeThumb,
                        shouldFallBackToThumb = canTryThumbnailDownload && isColdStorageRestricted
                    ))
                }
            }
        }
        // Same rules as the album branch. isColdStorage is true only when the file may use the
        // thumbnail fallback and cold storage is restricted.
        sharedFilesViewModel != null -> {
            // Shared file viewer: extract metadata from shared file
            sharedFilesViewModel.getFileById(photo.id)?.let { searchResult ->
                searchResult.name?.takeIf { it.isNotEmpty() }?.let { name ->
                    mapOf(photo.id to FileMetadata(
                        fileName = name,
                        largeThumbUrl = searchResult.largeThumb,
                        shouldFallBackToThumb = canTryThumbnailDownload && isColdStorageRestricted
                    ))
                }
            }
        }
        else -> null
    }

    // Always a one-file batch, so the batch result describes this photo alone.
    val result = viewModel.downloadFilesWithManager(
        photoIds = listOf(photo.id),
        isVideo = photo.isVideo,
        fileMetadataMap = fileMetadataMap
    )

    Timber.d("📺 Download result type: ${result::class.simpleName}")

    // Handle result
    when (result) {
        is BatchDownloadResult.Success -> {
            Timber.d("📺 Download Success - hasColdStorageFiles: ${result.hasColdStorageFiles}")
            // Cold-storage files get the dialog, and their entry is dropped rather than marked
            // complete.
            if (result.hasColdStorageFiles) {
                setShowColdStorageDownloadDialog.value = true
                localFileOperations.remove(photo.id)
            } else {
                onFileExistenceUpdate(photo.id)
            }
        }
        is BatchDownloadResult.PartiallyCompleted -> {
            // Single file download - handle same as success
            onFileExistenceUpdate(photo.id)
        }
        is BatchDownloadResult.AlreadyExists -> {
            // Marked successful before the existence refresh. isRestore = false tells this entry
            // apart from restore entries kept in the same map.
            localFileOperations[photo.id] = FileOperationState(FileDownloadState.COMPLETED_SUCCESS, isRestore = false)
            onFileExistenceUpdate(photo.id)
        }
        is BatchDownloadResult.Failed -> {
            // Unlike the cold-storage case, the error entry stays in the map, and the notification
            // shows the same text.
            localFileOperations[photo.id] = FileOperationState(
                FileDownloadState.COMPLETED_ERROR,
                isRestore = false,
                errorMessage = context.getString(R.string.download_single_failed)
            )
            onShowNotification(context.getString(R.string.download_single_failed), false, Icons.Default.Close)
        }
    }
}

/*
 * Builds optional metadata for one photo from whichever of the album or shared-files view model is
 * present, then asks the home view model to download that photo through its download manager.
 * launchPhotoEditor marks the photo as pending edit and as downloading in localFileOperations
 * before launching this, and this function undoes both marks when the result reports cold-storage
 * files or the download throws. Cancellation is rethrown after that cleanup, so the coroutine
 * still ends as cancelled, while any other failure shows a notification.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Downloads the photo so it can be opened in the editor, clearing the pending
 * state and notifying the user if the download cannot be used.
 */
internal suspend fun editDownloadJob(
    albumDetailsViewModel: AlbumDetailsViewModel?,
    photo: PhotoModel,
    canUseThumbnailFallback: Boolean,
    isColdStorageRestricted: Boolean,
    sharedFilesViewModel: SharedFilesViewModel?,
    viewModel: HomeTabViewModel,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    onPendingEditPhotoIdChange: (Long?) -> Unit,
    localFileOperations: MutableMap<Long, FileOperationState>,
    context: Context,
) {
    try {
        // The album view model takes priority, and the shared-files view model is used only when
        // no album view model is passed. An entry that is missing or has a null or empty name
        // gives a null map, so the download goes ahead without metadata.
        val fileMetadataMap = if (albumDetailsViewModel != null) {
            val albumItem = albumDetailsViewModel.getAlbumItemById(photo.id)
            Timber.d("all file data : $albumItem")
            if (albumItem != null && !albumItem.file.name.isNullOrEmpty()) {
                // The third FileMetadata argument is true only when thumbnail fallback is allowed
                // and cold storage is restricted. For example, true and false gives false.
                mapOf(photo.id to FileMetadata(albumItem.file.name, albumItem.file.largeThumb, canUseThumbnailFallback && isColdStorageRestricted))
            } else null
        } else {
            val sharedFile = sharedFilesViewModel?.getFileById(photo.id)
            if (sharedFile != null && !sharedFile.name.isNullOrEmpty()) {
                mapOf(photo.id to FileMetadata(sharedFile.name, sharedFile.largeThumb, canUseThumbnailFallback && isColdStorageRestricted))
            } else null
        }
        // Only this photo's id is requested, and fileMetadataMap may be null.
        val result = viewModel.downloadFilesWithManager(listOf(photo.id), photo.isVideo, fileMetadataMap)
        // A success with no cold-storage files leaves the pending id and the operation entry in
        // place.
        if (result is BatchDownloadResult.Success && result.hasColdStorageFiles) {
            onShowNotification("File is in cold storage. Please use the Download button to request it first.", false, Icons.Default.Edit)
            onPendingEditPhotoIdChange(null)
            localFileOperations.remove(photo.id)
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to initiate download for edit")
        onPendingEditPhotoIdChange(null)
        localFileOperations.remove(photo.id)
        // Cleanup runs before the rethrow, so a cancelled download still clears the pending edit.
        // The failure notification is shown only for errors that are not cancellations.
        if (e is CancellationException) throw e
        onShowNotification(context.getString(R.string.notification_download_files_failed), false, Icons.Default.Edit)
    }
}

package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Add selected photos to a target album
 * Filters out files that haven't been uploaded yet
 */
suspend fun addSelectedPhotosToAlbum(
    selectedPhotos: List<PhotoModel>,
    homeTabViewModel: HomeTabViewModel,
    context: Context,
    albumsViewModel: AlbumsViewModel,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    targetAlbumIdValue: State<Long?>,
    albumsUiState: State<AlbumsUiState>
) {
    // The view model splits the selection into file ids it reports as uploaded plus a count of the
    // rest. Only uploaded ids can be added to an album.
    val mediaStoreIds = selectedPhotos.map { it.id }
    val (uploadedFileIds, nonUploadedCount) = homeTabViewModel.getUploadedFileIds(mediaStoreIds)

    // An empty selection also lands here and shows the no-uploaded-files notice. Nothing is added
    // in this branch.
    if (uploadedFileIds.isEmpty()) {
        // All files are non-uploaded - cannot add to album
        Timber.w("HomeScreen: Cannot add to album - all $nonUploadedCount files not uploaded yet")
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = context.getString(R.string.album_no_uploaded_files),
            isSuccess = false,
            icon = Icons.Default.CloudOff
        )
    } else if (nonUploadedCount > 0) {
        // Some files are not uploaded - warn, then proceed with the uploaded ones
        Timber.d("HomeScreen: $nonUploadedCount files not uploaded, proceeding with ${uploadedFileIds.size} uploaded files")
        // Unlike the branch above, the warning does not stop the add. The uploaded subset is still
        // sent to the album below.
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = context.getString(R.string.album_some_files_not_uploaded, nonUploadedCount),
            isSuccess = false,
            icon = Icons.Default.CloudOff
        )
        // Without a target album id, this branch and the all-uploaded branch only notify and add
        // nothing.
        if (targetAlbumIdValue.value != null) {
            val currentUi = albumsUiState.value
            // The album is found only while the albums state is Success. In any other state
            // targetAlbum is null, so a cover is always proposed.
            val targetAlbum = (currentUi as? AlbumsUiState.Success)?.albums
                ?.find { it.id == targetAlbumIdValue.value }
            // A cover is proposed only for an album with no thumbnail. For example, uploaded ids
            // [42, 57] going into an album without a thumbnail send 42; if the album has one, null
            // is sent and its cover stays.
            val coverFileId = if (targetAlbum?.thumbnailPhotoId == null && uploadedFileIds.isNotEmpty()) {
                uploadedFileIds.first()
            } else {
                null
            }
            // The value was checked for null just above.
            albumsViewModel.addFilesToAlbum(targetAlbumIdValue.value!!, uploadedFileIds, coverFileId)
        }
    } else {
        // All uploaded - add to the target album
        if (targetAlbumIdValue.value != null) {
            Timber.d("HomeScreen: Adding ${uploadedFileIds.size} files to target album ${targetAlbumIdValue.value}")
            // Check if album needs a cover photo
            val currentUi = albumsUiState.value
            // Same lookup and cover rule as the partial-upload branch.
            val targetAlbum = (currentUi as? AlbumsUiState.Success)?.albums
                ?.find { it.id == targetAlbumIdValue.value }
            val coverFileId = if (targetAlbum?.thumbnailPhotoId == null && uploadedFileIds.isNotEmpty()) {
                uploadedFileIds.first()
            } else {
                null
            }

            Timber.d("HomeScreen: Album ${targetAlbumIdValue.value} coverFileId logic - current: ${targetAlbum?.thumbnailPhotoId}, new: $coverFileId")
            albumsViewModel.addFilesToAlbum(targetAlbumIdValue.value!!, uploadedFileIds, coverFileId)
        }
    }
}

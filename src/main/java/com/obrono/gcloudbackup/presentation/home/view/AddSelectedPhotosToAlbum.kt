/*
 * Turns a selection of local photos into an album operation. Each overload asks HomeTabViewModel
 * which selected ids already have uploaded counterparts and warns through the shared notification
 * states when some or all are missing. It then hands the uploaded ids to
 * AlbumsViewModel.addFilesToAlbum, with a cover id derived from the album found in albumsUiState.
 * The first overload only adds files when a target album is set. The second falls back to
 * onNavigateToAddAlbum and clears processingAction on every exit path.
 */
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
 * Branches are tried in order, so an empty upload list wins over a partial one. When every photo
 * is uploaded but no target is set, no branch matches and the call returns with no notification
 * and no change.
 */
internal suspend fun addSelectedPhotosToAlbum(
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
    val localImageIds = selectedPhotos.map { it.id }
    // The pair holds the uploaded ids and the count of selected ids left out; for example, 5
    // selected with 3 uploaded gives three ids and a count of 2.
    val (uploadedRemoteIds, notUploadedCount) = homeTabViewModel.getUploadedFileIds(localImageIds)
    // Read the current target only after the upload lookup has finished
    val targetAlbumId = targetAlbumIdValue.value

    when {
        // With nothing uploaded, only the failure notice is shown and addFilesToAlbum is not
        // called.
        uploadedRemoteIds.isEmpty() -> {
            Timber.w("HomeScreen: Cannot add to album - all $notUploadedCount files not uploaded yet")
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
        }

        // Reached only with at least one uploaded id, so the warning is followed by adding that
        // subset; without a target the warning is the only effect.
        notUploadedCount > 0 -> {
            Timber.d("HomeScreen: $notUploadedCount files not uploaded, proceeding with ${uploadedRemoteIds.size} uploaded files")
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = context.getString(
                    R.string.album_some_files_not_uploaded,
                    notUploadedCount
                ),
                isSuccess = false,
                icon = Icons.Default.CloudOff
            )

            targetAlbumId?.let { albumId ->
                val targetAlbum = (albumsUiState.value as? AlbumsUiState.Success)?.albums?.find { it.id == albumId }
                // The isNotEmpty check is already guaranteed by the earlier branch. A missing
                // album or a non-Success state also leaves targetAlbum null, which counts as
                // having no thumbnail, so the first uploaded id becomes the cover.
                val coverFileId = if (targetAlbum?.thumbnailPhotoId == null && uploadedRemoteIds.isNotEmpty()) {
                    uploadedRemoteIds.first()
                } else {
                    null
                }

                albumsViewModel.addFilesToAlbum(
                    albumId = albumId,
                    fileIds = uploadedRemoteIds,
                    coverFileId = coverFileId
                )
            }
        }

        // Here every selected photo is uploaded, so all of their ids go to the target album.
        targetAlbumId != null -> {
            Timber.d("HomeScreen: Adding ${uploadedRemoteIds.size} files to target album $targetAlbumId")
            // If albumsUiState is not Success, for example still loading, targetAlbum is null and
            // the cover falls to the first uploaded id.
            val targetAlbum = (albumsUiState.value as? AlbumsUiState.Success)?.albums?.find { it.id == targetAlbumId }
            
            // Only set coverFileId if album doesn't have a thumbnail
            val coverFileId = if (targetAlbum?.thumbnailPhotoId == null && uploadedRemoteIds.isNotEmpty()) {
                // Album has no thumbnail, set the first uploaded file as cover
                uploadedRemoteIds.first()
            } else {
                // Album already has a cover, don't override it
                null
            }
            
            Timber.d("HomeScreen: Album $targetAlbumId coverFileId logic - current: ${targetAlbum?.thumbnailPhotoId}, new: $coverFileId")

            albumsViewModel.addFilesToAlbum(
                albumId = targetAlbumId,
                fileIds = uploadedRemoteIds,
                coverFileId = coverFileId
            )
        }
    }
}

/**
 * Unlike the first overload, this one calls onNavigateToAddAlbum with a null album id when no
 * target is set. It sets processingAction to null before each return, whether files were added,
 * skipped or handed off.
 */
internal suspend fun addSelectedPhotosToAlbum(
    selectedPhotos: List<PhotoModel>,
    homeTabViewModel: HomeTabViewModel,
    context: Context,
    albumsViewModel: AlbumsViewModel,
    onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    processingAction: MutableState<String?>,
    targetAlbumIdValue: State<Long?>,
    albumsUiState: State<AlbumsUiState>
) {
    // Check if all selected files have been uploaded
    val (uploadedFileIds, notUploadedCount) = homeTabViewModel.getUploadedFileIds(
        selectedPhotos.map { it.id }
    )

    // Return early after the failure notice, with nothing added and no navigation.
    if (uploadedFileIds.isEmpty()) {
        // NO files uploaded yet
        Timber.w("HomeScreen: Cannot add to album - all $notUploadedCount files not uploaded yet")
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
        processingAction.value = null
        return
    }

    // Worked case: 4 selected with 1 uploaded gives a count of 3, a warning naming 3, and then
    // only the single uploaded id is added or passed on.
    if (notUploadedCount > 0) {
        // SOME files uploaded - show warning and continue with uploaded files
        Timber.d("HomeScreen: $notUploadedCount files not uploaded, proceeding with ${uploadedFileIds.size} uploaded files")
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = context.getString(R.string.album_some_files_not_uploaded, notUploadedCount),
            isSuccess = false,
            icon = Icons.Default.CloudOff
        )

        // Continue with uploaded files
        if (targetAlbumIdValue.value != null) {
            // Only set coverFileId if album doesn't already have one
            val targetAlbum = (albumsUiState.value as? AlbumsUiState.Success)?.albums?.find { it.id == targetAlbumIdValue.value }
            // firstOrNull finds an id here because the empty case returned above; an album found
            // with a thumbnail keeps its cover.
            val coverFileId = if (targetAlbum?.thumbnailPhotoId != null) null else uploadedFileIds.firstOrNull()
            albumsViewModel.addFilesToAlbum(targetAlbumIdValue.value!!, uploadedFileIds, coverFileId)
        } else {
            // Hands the uploaded ids to the album-creation route; the null second argument means
            // no target album.
            onNavigateToAddAlbum(uploadedFileIds, null)
        }
        processingAction.value = null
        return
    }

    // All selected files ARE uploaded
    if (targetAlbumIdValue.value != null) {
        Timber.d("HomeScreen: Adding ${uploadedFileIds.size} files to target album ${targetAlbumIdValue.value}")
        // Find the album to check if it has a thumbnail
        val targetAlbum = (albumsUiState.value as? AlbumsUiState.Success)?.albums?.find { it.id == targetAlbumIdValue.value }
        // Same rule as the partial branch: a found album with a thumbnail keeps it, while a
        // missing album or non-Success state yields the first uploaded id as cover.
        val coverFileId = if (targetAlbum?.thumbnailPhotoId != null) {
            // Don't set a new cover if album already has one
            null
        } else {
            // Set first file as cover if album doesn't have one
            uploadedFileIds.firstOrNull()
        }
        Timber.d("HomeScreen: Album ${targetAlbumIdValue.value} coverFileId logic - current: ${targetAlbum?.thumbnailPhotoId}, new: $coverFileId")
        albumsViewModel.addFilesToAlbum(
            albumId = targetAlbumIdValue.value!!,
            fileIds = uploadedFileIds,
            coverFileId = coverFileId
        )
        processingAction.value = null
    } else {
        // With no target album, the fully uploaded selection goes to onNavigateToAddAlbum.
        onNavigateToAddAlbum(uploadedFileIds, null)
        processingAction.value = null
    }
}

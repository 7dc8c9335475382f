/*
 * Shows the fullscreen photo viewer as a composable function object, in one of two modes chosen by
 * isFromDownloadNotification. In notification mode it asks the view model for a snapshot for the
 * selected photo ID and keeps it in state remembered per ID. It draws the viewer only once the
 * snapshot arrives. A missing or failed snapshot resets the shared states, which closes the
 * viewer. In grid mode it draws the viewer at once from the supplied list. Both modes clear
 * showFullscreen and the notification flag on close, and pass a null album ID to the callback as
 * 0L.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

/**
 * Composable for photo viewer content in HomeTab
 * Handles both download notification photo viewer and regular grid photo viewer
 */
class HomeTabPhotoViewerContent(
    private val viewModel: HomeTabViewModel,
    private val photoListToUse: List<PhotoModel>?,
    private val onNavigateToAddAlbum: (List<Long>, Long) -> Unit,
    private val isFromDownloadNotification: MutableState<Boolean>,
    private val selectedPhotoId: MutableState<Long?>,
    private val showFullscreen: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (isFromDownloadNotification.value) {
            // Load photos for download notification photo viewer
            Timber.d("HomeTabContent: Loading fullscreen viewer for download notification with photo ID ${selectedPhotoId.value}")

            // The ID is read once so that remember and LaunchedEffect share one key: a new ID
            // drops the old snapshot and restarts loading.
            val photoId = selectedPhotoId.value

            // Use remember to cache the photo list with a snapshot
            val photoListSnapshot = remember(photoId) { mutableStateOf<PhotoViewerSnapshot?>(null) }

            // Load photos asynchronously in a coroutine
            LaunchedEffect(photoId) {
                // runCatching also catches coroutine cancellation, so onFailure rethrows it; this
                // lets the effect stop when the key changes or the content leaves composition.
                runCatching {
                    // A null photo ID and a null snapshot both become an IllegalStateException,
                    // which sends control to onFailure.
                    checkNotNull(photoId?.let { viewModel.createPhotoViewerSnapshot(it) }) {
                        "No snapshot for photo $photoId"
                    }
                }
                    .onSuccess { snapshot ->
                        photoListSnapshot.value = snapshot
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        Timber.e(error, "HomeTabContent: Failed to load photo viewer snapshot, closing viewer")
                        // The selected ID is reset to 0L, not null.
                        selectedPhotoId.value = 0L
                        showFullscreen.value = false
                        isFromDownloadNotification.value = false
                    }
            }

            // Only render the viewer when photos are loaded
            val snapshot = photoListSnapshot.value
            // While the snapshot is still loading or has failed, nothing is drawn.
            if (snapshot != null) {
                PhotoViewerScreen(
                    photos = snapshot.photos,
                    initialPhotoId = snapshot.selectedPhotoId,
                    onNavigateToAddToAlbum = { ids, albumId -> onNavigateToAddAlbum(ids, albumId ?: 0L) },
                    onClose = {
                        Timber.d("HomeTabContent: Fullscreen viewer closed (download notification)")
                        showFullscreen.value = false
                        isFromDownloadNotification.value = false
                    }
                )
            }
        } else {
            // Use regular photo viewer when not from download notification
            Timber.d("HomeTabContent: Loading fullscreen viewer from grid with photo ID ${selectedPhotoId.value}")
            // A null list opens the viewer with no photos.
            PhotoViewerScreen(
                photos = photoListToUse ?: emptyList(),
                initialPhotoId = selectedPhotoId.value,
                onNavigateToAddToAlbum = { ids, albumId -> onNavigateToAddAlbum(ids, albumId ?: 0L) },
                onClose = {
                    Timber.d("HomeTabContent: Fullscreen viewer closed")
                    showFullscreen.value = false
                    isFromDownloadNotification.value = false
                }
            )
        }
    }
}

/*
 * Shows the full-screen photo viewer for the snapshot currently held in state, passing the
 * shared-album flag through and wiring the view model's closePhotoViewer as the close action.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen

/**
 * Photo viewer content - shown when viewing a single photo
 */
@Composable
fun photoViewerContent(
    albumId: Long,
    onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    viewModel: AlbumDetailsViewModel,
    photoViewerSnapshot: State<PhotoViewerSnapshot?>,
    isSharedAlbum: State<Boolean>
) {
    // The !! throws when no snapshot is set, so this must be shown only while the snapshot state
    // holds a value.
    photoViewerSnapshot.value!!.let { snapshot ->
        isSharedAlbum.value.let {
            // The arguments are positional (photos, selected photo id, shared flag, album id,
            // navigation callback, close callback), so their order must match PhotoViewerScreen's
            // parameters.
            PhotoViewerScreen(
                snapshot.photos,
                snapshot.selectedPhotoId,
                it,
                albumId,
                onNavigateToAddAlbum,
                {viewModel.closePhotoViewer() }
            )
        }
    }
}

/*
 * Shows the photo viewer for shared files, taking its photos and starting photo from the snapshot
 * state and closing through the view model.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

@Composable
internal fun PhotoViewerContent(
    viewModel: SharedFilesViewModel,
    photoViewerSnapshot: State<PhotoViewerSnapshot?>
) {
    // The snapshot must be non-null whenever this is composed, because each of the two !! reads
    // throws a NullPointerException on null.
    PhotoViewerScreen(
        photos = photoViewerSnapshot.value!!.photos,
        initialPhotoId = photoViewerSnapshot.value!!.selectedPhotoId,
        isSharedAlbum = true,
        // Shared files are not the viewer's own, so they cannot be added to an album
        onNavigateToAddToAlbum = { _, _ -> },
        onClose = viewModel::closePhotoViewer
    )
}

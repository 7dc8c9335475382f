package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import timber.log.Timber

/**
 * Determines whether the current user is the owner of the album.
 *
 * Does nothing while [currentAlbum] is null; otherwise calls
 * [AlbumDetailsViewModel.isCurrentUserOwner] and stores the result.
 *
 * @param viewModel The [AlbumDetailsViewModel] that holds the ownership-check logic.
 * @param currentAlbum Compose state holding the album entity, if loaded.
 * @param isOwner Mutable Compose state that will be set to true if the user owns the album.
 */
suspend fun checkAlbumOwnership(
    viewModel: AlbumDetailsViewModel,
    currentAlbum: State<AlbumEntity?>,
    isOwner: MutableState<Boolean>
) {
    // While the album is unloaded, isOwner keeps whatever value it already had. A true value from
    // earlier is not cleared here.
    if (currentAlbum.value == null) return
    val ownerCheck = viewModel.isCurrentUserOwner()
    // Written only after the suspend call returns.
    isOwner.value = ownerCheck
    Timber.d("AlbumDetailsScreen: Ownership check - isOwner: ${isOwner.value}")
}

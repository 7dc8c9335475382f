/*
 * Loads the stored entity for the album picked for an action, then opens the share sheet with it;
 * callers must set the picked album first.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel

internal class ShareAlbumAction(
    private val viewModel: AlbumsViewModel,
    private val selectedAlbumForAction: MutableState<AlbumItem?>,
    private val selectedAlbumEntity: MutableState<AlbumEntity?>,
    private val showShareBottomSheet: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // A null selection throws NullPointerException here.
        val album = selectedAlbumForAction.value!!
        val entity = viewModel.getAlbumEntityById(album.id)
        // The entity is set before the flag so the sheet already has it when it opens.
        selectedAlbumEntity.value = entity
        showShareBottomSheet.value = true
    }
}

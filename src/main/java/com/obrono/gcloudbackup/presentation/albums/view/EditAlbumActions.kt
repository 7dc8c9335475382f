/*
 * Draws the Save action for the edit-album bar: a blank name flags an error; otherwise the update
 * is marked as running and sent to the view model. The inputs are caller-owned MutableState
 * holders, so writes here reach the rest of the screen.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import timber.log.Timber

@ExperimentalMaterial3Api
@Composable
internal fun RowScope.EditAlbumActions(
    albumNameText: MutableState<String>,
    nameError: MutableState<Boolean>,
    isUpdating: MutableState<Boolean>,
    albumId: Long,
    viewModel: AlbumDetailsViewModel,
    albumDescriptionText: MutableState<String>,
    selectedCoverFileId: MutableState<Long?>
) {
    TextButton(
        onClick = {
            if (albumNameText.value.isBlank()) {
                // This is only a guard, because the enabled check below already disables the
                // button when the name is blank.
                nameError.value = true
            } else {
                // Set before the call so that enabled turns false and a second tap cannot
                // resubmit; nothing here clears it.
                isUpdating.value = true
                Timber.d("EditAlbumScreen: Updating album $albumId with name '${albumNameText.value}'")
                viewModel.updateAlbum(
                    albumId = albumId,
                    name = albumNameText.value,
                    description = albumDescriptionText.value,
                    coverFileId = selectedCoverFileId.value
                )
            }
        },
        enabled = !isUpdating.value && !albumNameText.value.isBlank()
    ) {
        Text("Save")
    }
}

/*
 * Builds the edit-album top bar from a fixed title, the back icon and the Save action. It holds no
 * state of its own and passes every holder and the view model unchanged to EditAlbumActions, so
 * Save reads whatever the caller's fields contain when tapped.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel

@ExperimentalMaterial3Api
@Composable
internal fun EditAlbumTopBar(
    onNavigateBack: () -> Unit,
    albumNameText: MutableState<String>,
    nameError: MutableState<Boolean>,
    isUpdating: MutableState<Boolean>,
    albumId: Long,
    viewModel: AlbumDetailsViewModel,
    albumDescriptionText: MutableState<String>,
    selectedCoverFileId: MutableState<Long?>
) {
    // The container and title colors come from the theme's surface and onSurface pair, so the bar
    // follows the active color scheme instead of fixed colors.
    TopAppBar(
        title = { Text("Edit Album") },
        navigationIcon = {
            EditAlbumNavigationIcon(onNavigateBack = onNavigateBack)
        },
        actions = {
            EditAlbumActions(
                albumNameText = albumNameText,
                nameError = nameError,
                isUpdating = isUpdating,
                albumId = albumId,
                viewModel = viewModel,
                albumDescriptionText = albumDescriptionText,
                selectedCoverFileId = selectedCoverFileId
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface
        )
    )
}

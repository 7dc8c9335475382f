package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Top app bar for the album details screen.
 * Has a title and navigation/action icons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AlbumDetailsTopBar(
    albumName: String,
    currentAlbum: State<AlbumEntity?>,
    isLoading: State<Boolean>,
    isMultiSelectMode: State<Boolean>,
    selectedCount: State<Int>,
    albumAccessError: State<ErrorInfo?>,
    albumItems: State<List<AlbumFileItem>>,
    viewModel: AlbumDetailsViewModel,
    onNavigateBack: () -> Unit,
    haptic: HapticFeedback,
    isOwner: MutableState<Boolean>,
    showAlbumActionsSheet: MutableState<Boolean>
): @Composable () -> Unit = {
    val surfaceColor = MaterialTheme.colorScheme.surface
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    TopAppBar(
        title = {
            AlbumDetailsHeader(
                albumName = albumName,
                currentAlbum = currentAlbum,
                isLoading = isLoading,
                isMultiSelectMode = isMultiSelectMode,
                selectedCount = selectedCount,
                albumAccessError = albumAccessError,
                albumItems = albumItems
            )()
        },
        navigationIcon = {
            AlbumDetailsNavigationIcon(
                isMultiSelectMode = isMultiSelectMode,
                viewModel = viewModel,
                onNavigateBack = onNavigateBack
            )()
        },
        actions = {
            AlbumDetailsTopBarActions(
                haptic = haptic,
                viewModel = viewModel,
                isMultiSelectMode = isMultiSelectMode,
                isOwner = isOwner,
                showAlbumActionsSheet = showAlbumActionsSheet
            )(this)
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = surfaceColor,
            navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
            titleContentColor = onSurfaceColor
        )
    )
}

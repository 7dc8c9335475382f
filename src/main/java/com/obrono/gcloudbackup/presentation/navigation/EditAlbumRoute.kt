/*
 * Shows the edit-album screen for the album id and name in the route. It hands that screen the
 * AlbumDetailsViewModel owned by the entry directly below, so both screens work on one view-model
 * instance. The screen cannot render without such an entry. Finishing or going back both pop to
 * that entry. Selecting media writes the album id to the shared targetAlbumId flow and then opens
 * Home.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.view.EditAlbumScreen
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

internal class EditAlbumRoute(
    private val navController: NavHostController,
    private val targetAlbumId: MutableStateFlow<Long?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("AppNavigation: Navigated to Edit Album")
        val album = backStackEntry.toRoute<Screen.EditAlbum>()
        val previousBackStackEntry = navController.previousBackStackEntry
        // This throws during composition if EditAlbum is the only entry on the stack.
        if (previousBackStackEntry == null) {
            throw IllegalStateException("No previous entry found for EditAlbum")
        }
        // The view model is scoped to the entry below this one
        val viewModel = hiltViewModel<AlbumDetailsViewModel>(previousBackStackEntry)
        val albumId = album.albumId
        val albumName = album.albumName
        val controller: NavController = navController
        val onNavigateBack: () -> Unit = remember(navController) {
            {
                Timber.d("AppNavigation: Navigating back from Edit Album")
                navController.popBackStack()
            }
        }
        // This pops exactly as onNavigateBack does, returning to the entry whose view model this
        // screen was given.
        val onAlbumUpdated: () -> Unit = remember(navController) {
            {
                Timber.d("AppNavigation: Album updated successfully, navigating back")
                navController.popBackStack()
            }
        }
        val onNavigateToHomeToSelect: (Long) -> Unit = remember(targetAlbumId, navController) {
            { id ->
                Timber.d("AppNavigation: Navigating to Home to select media for album $id")
                // The id is written before navigating, and launchSingleTop reuses Home only when
                // it is already the top entry.
                targetAlbumId.value = id
                Timber.d("AppNavigation: Target album set: ${targetAlbumId.value}")
                navController.navigate(Screen.Home) {
                    launchSingleTop = true
                }
            }
        }
        EditAlbumScreen(
            albumId,
            albumName,
            controller,
            onNavigateBack,
            onAlbumUpdated,
            onNavigateToHomeToSelect,
            viewModel = viewModel,
        )
    }
}

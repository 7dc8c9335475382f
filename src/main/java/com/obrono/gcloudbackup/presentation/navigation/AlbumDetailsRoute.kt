/*
 * Shows the album details screen for the album id, name and share token taken from the route, and
 * maps its callbacks onto navController. The back callback is gated on the entry's lifecycle, so
 * it can pop only while this screen is resumed. Adding media works through the targetAlbumId flow,
 * which this route shares with EditAlbumRoute: the album id is written there before Home is
 * opened. Selected photos move on to the add-to-album dialog together with their source album.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.view.AlbumDetailsScreen
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

internal class AlbumDetailsRoute(
    private val navController: NavHostController,
    private val targetAlbumId: MutableStateFlow<Long?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("AppNavigation: Navigated to Album Details")
        val details = backStackEntry.toRoute<Screen.AlbumDetails>()
        val albumId = details.albumId
        val albumName = details.albumName
        val token = details.shareToken
        // During a navigation transition this entry is not RESUMED. Dropping back requests then
        // stops a quick second tap from popping the entry below as well.
        val onNavigateBack: () -> Unit = remember(backStackEntry, navController) {
            {
                val currentState = backStackEntry.lifecycle.currentState
                // Back requests are ignored unless this entry is resumed
                if (currentState != Lifecycle.State.RESUMED) {
                    Timber.w("AlbumDetails onNavigateBack: BLOCKED \u2014 lifecycle is $currentState (not RESUMED)")
                } else {
                    Timber.d("AppNavigation: Navigating back from Album Details")
                    navController.popBackStack()
                }
            }
        }
        val onNavigateToEditAlbum: (Long, String) -> Unit = remember(navController) {
            { id, name ->
                Timber.d("AppNavigation: Navigating to Edit Album for album $id")
                navController.navigate(Screen.EditAlbum(id, name))
            }
        }
        // The id is stored before navigate, so it is already in the flow when Home is composed.
        val onNavigateToHomeForAdd: (Long) -> Unit = remember(targetAlbumId, navController) {
            { id ->
                Timber.d("AppNavigation: Navigating to Home to add media to album $id")
                targetAlbumId.value = id
                Timber.d("AppNavigation: Target album set from Album Details: ${targetAlbumId.value}")
                // launchSingleTop reuses Home only when Home is the top entry. From here
                // AlbumDetails is on top, so a Home entry is pushed above it.
                navController.navigate(Screen.Home) {
                    launchSingleTop = true
                }
            }
        }
        // sourceAlbumId may be null and is passed to the dialog route unchanged.
        val onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit = remember(navController) {
            { selectedPhotoIds, sourceAlbumId ->
                Timber.d(
                    "AppNavigation: Navigating to AddToAlbumDialog from AlbumDetails with " +
                        selectedPhotoIds.size + " files, sourceAlbumId=" + sourceAlbumId
                )
                navController.navigate(Screen.AddToAlbumDialog(selectedPhotoIds, sourceAlbumId))
            }
        }
        AlbumDetailsScreen(
            albumId,
            albumName,
            currentUserToken = token,
            onNavigateBack = onNavigateBack,
            onNavigateToEditAlbum = onNavigateToEditAlbum,
            onNavigateToHomeForAdd = onNavigateToHomeForAdd,
            onNavigateToAddToAlbum = onNavigateToAddToAlbum,
        )
    }
}

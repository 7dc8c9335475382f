/*
 * Shows the album cover photo picker for the album and file selection carried in the route. It
 * hands the chosen photo id back to the screen underneath by writing it into that entry's saved
 * state under "selected_cover_photo_id" and then popping this screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.view.AlbumCoverPhotoPickerScreen
import timber.log.Timber

@Composable
fun AnimatedContentScope.AlbumCoverPhotoPickerDestination(backStackEntry: NavBackStackEntry, navController: NavHostController) {
    Timber.d("AppNavigation: Navigated to Album Cover Photo Picker")
    val args = backStackEntry.toRoute<Screen.AlbumCoverPhotoPicker>()
    val albumId = args.albumId
    val selectedFileIds = args.selectedFileIds
    val currentCoverPhotoId = args.currentCoverPhotoId
    // Keyed on navController, so recompositions reuse one lambda rather than building a new one
    // each time.
    val onCoverPhotoSelected: (Long) -> Unit = remember(navController) {
        { coverPhotoId: Long ->
            Timber.d("AppNavigation: Cover photo selected: $coverPhotoId")
            val previousBackStackEntry = navController.previousBackStackEntry
            // The id is set before popBackStack, while the previous entry is still reachable; with
            // no previous entry nothing is written, but the pop still runs.
            previousBackStackEntry?.savedStateHandle?.apply { set("selected_cover_photo_id", coverPhotoId) }
            navController.popBackStack()
        }
    }
    val onBack: () -> Unit = remember(navController) {
        {
            Timber.d("AppNavigation: Navigating back from Album Cover Photo Picker")
            navController.popBackStack()
        }
    }
    AlbumCoverPhotoPickerScreen(
        albumId = albumId,
        selectedFileIds = selectedFileIds,
        currentCoverPhotoId = currentCoverPhotoId,
        onPhotoSelected = onCoverPhotoSelected,
        onNavigateBack = onBack
    )
}

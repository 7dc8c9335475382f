/*
 * Shows the create-album screen for the file ids carried in the route. After an album is created,
 * it flags the caller's multi-select for clearing and opens that album's details.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.view.CreateAlbumScreen
import kotlin.jvm.internal.Ref
import timber.log.Timber

@Composable
fun AnimatedContentScope.CreateAlbumDestination(backStackEntry: NavBackStackEntry, navController: NavHostController, shouldClearMultiSelect: Ref.ObjectRef<MutableState<Boolean>>) {
    Timber.d("AppNavigation: Navigated to Create Album")
    val args = backStackEntry.toRoute<Screen.CreateAlbum>()
    val selectedFileIds = args.selectedFileIds
    val allowEmptyAlbum = args.allowEmptyAlbum
    val onBack: () -> Unit = remember(navController) {
        {
            Timber.d("AppNavigation: Navigating back from Create Album")
            navController.popBackStack()
        }
    }
    CreateAlbumScreen(
        selectedFileIds = selectedFileIds,
        navController = navController,
        onNavigateBack = onBack,
        onAlbumCreated = { albumId, albumName ->
            Timber.d("AppNavigation: Album created successfully - id: $albumId, name: $albumName")
            // Clear multi-select after successful album creation
            shouldClearMultiSelect.element.value = true
            navController.navigate(
                Screen.AlbumDetails(
                    albumId = albumId,
                    albumName = albumName
                )
            ) {
                // Removes every entry above Home but keeps Home, so the create screen is dropped
                // and Back from the album details returns to Home.
                popUpTo(Screen.Home) { inclusive = false }
            }
        }
    )
}

/*
 * Shows the add-to-album bottom sheet for the photo ids and source album carried in the dialog
 * route, and turns its callbacks into navigation. When the sheet finishes, it opens the chosen
 * album's details, trimmed back to Home. If the dialog was not opened above an album details
 * screen, it also raises the shared multi-select flag. Choosing to create an album moves the same
 * ids on to the create-album screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.albums.components.AddToAlbumBottomSheet
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class AddToAlbumDialogRoute(
    private val navController: NavHostController,
    private val shouldClearMultiSelect: Ref.ObjectRef<MutableState<Boolean>>,
) {
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("AppNavigation: Showing Add to Album dialog")
        val dialog = backStackEntry.toRoute<Screen.AddToAlbumDialog>()
        // This is the route of the entry beneath the dialog. It is null when the dialog has
        // nothing below it, and then the dialog is treated as opened from Home.
        val route: String? = navController.previousBackStackEntry?.destination?.route
        // Whether the dialog was opened on top of an album details screen
        val isFromAlbumDetails = route != null && route.contains("AlbumDetails")
        val selectedPhotoIds = dialog.selectedPhotoIds
        val sourceAlbumId = dialog.sourceAlbumId
        val onDismiss: () -> Unit = remember(navController) {
            {
                Timber.d("AppNavigation: Add to Album dialog dismissed")
                navController.popBackStack()
            }
        }
        // This lambda is not remembered, so it is rebuilt on each recomposition with the current
        // isFromAlbumDetails. Both branches navigate identically. With a non-inclusive
        // popUpTo(Home), a stack of Home, AlbumDetails(A), dialog ends as Home, AlbumDetails(id).
        val onNavigateToAlbumDetails: (Long, String) -> Unit = { id, albumName ->
            Timber.d("AppNavigation: Files added to album from " + if (isFromAlbumDetails) "AlbumDetails" else "Home")
            if (isFromAlbumDetails) {
                navController.navigate(Screen.AlbumDetails(id, albumName)) {
                    popUpTo(Screen.Home) {
                        inclusive = false
                    }
                }
            } else {
                // The write goes through the Ref's element, so the holder of the same Ref sees it.
                // It happens only on the Home path, before navigating.
                shouldClearMultiSelect.element.value = true
                navController.navigate(Screen.AlbumDetails(id, albumName)) {
                    popUpTo(Screen.Home) {
                        inclusive = false
                    }
                }
            }
        }
        // This is keyed on dialog, so new route arguments rebuild the lambda instead of reusing
        // stale ids.
        val onNavigateToCreateAlbum: () -> Unit = remember(dialog, navController) {
            {
                Timber.d("AppNavigation: Create new album requested with ${dialog.selectedPhotoIds.size} files")
                // Nothing is popped here, so the dialog stays on the back stack beneath
                // CreateAlbum.
                navController.navigate(Screen.CreateAlbum(dialog.selectedPhotoIds, false))
            }
        }
        AddToAlbumBottomSheet(
            selectedPhotoIds,
            sourceAlbumId,
            onDismiss,
            onNavigateToAlbumDetails,
            onNavigateToCreateAlbum,
        )
    }
}

package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.ai.view.AISearchResultsScreen

import timber.log.Timber

/**
 * Navigation destination: AI Search Results screen
 */
class AISearchResultsDestination(
    private val navController: NavHostController
) {
    /**
     * Renders the AI search results screen. Back pops this destination, and adding to an album
     * opens the album dialog with the selected photo ids.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        Timber.d("Navigated to AI Search Results screen")

        // Photo taps are only logged here, since the viewer opens and handles them itself.
        AISearchResultsScreen(
            onBack = {
                // Pop back stack
                navController.popBackStack()
            },
            onPhotoClick = { photoId ->
                // Photo click is handled internally by the viewer; only logged here
                Timber.d("Photo click callback for file: $photoId (handled internally)")
            },
            onAddToAlbum = { selectedPhotoIds ->
                // Pre-populate the dialog with the selected photos
                navController.navigate(Screen.AddToAlbumDialog(
                    selectedPhotoIds = selectedPhotoIds, sourceAlbumId = null
                ))
            },
            onMultiSelectModeChanged = { selected: Boolean ->

            }
        )
    }
}

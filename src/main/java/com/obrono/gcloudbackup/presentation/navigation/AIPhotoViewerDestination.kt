package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.ai.AIPhotoViewerDataHolder
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen

import timber.log.Timber

/**
 * Navigation destination: AI Photo Viewer screen
 *
 * Full-screen photo viewer for AI content.
 * Reads snapshot data from AIPhotoViewerDataHolder; the snapshot is consumed once and remembered.
 */
class AIPhotoViewerDestination(
    private val navController: NavHostController
) {
    /**
     * Shows the viewer only when a snapshot was handed over through AIPhotoViewerDataHolder.
     * Otherwise it pops straight back.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        Timber.d("Navigated to AI Photo Viewer screen")

        // Consume the snapshot once and keep it across recompositions
        val snapshot = remember { AIPhotoViewerDataHolder.consumeSnapshot() }
        // With no snapshot nothing is drawn, so the blank frame lasts only until the pop below
        // runs.
        if (snapshot != null) {
            PhotoViewerScreen(
                photos = snapshot.photos,
                initialPhotoId = snapshot.selectedPhotoId,
                false,
                null,
                onNavigateToAddToAlbum = { selectedPhotoIds, _ ->
                    navController.navigate(Screen.AddToAlbumDialog(
                        selectedPhotoIds = selectedPhotoIds, sourceAlbumId = null
                    ))
                },
                onClose = {
                    navController.popBackStack()
                }
            )
        }

        // If no snapshot data, navigate back (defensive fallback)
        if (snapshot == null) {
            // Keyed on Unit so the pop runs once per composition, not on every recomposition that
            // still sees a null snapshot.
            LaunchedEffect(Unit) {
                Timber.w("AIPhotoViewer: No snapshot data available, navigating back")
                navController.popBackStack()
            }
        }
    }
}

/*
 * Shows the thumbnail picker for one person and sends the choice back to the screen that opened
 * it. A selection writes the file ID, the thumbnail URL and the face thumbnail URL under the keys
 * EditPersonDestination reads, then pops. Back pops without writing, so any earlier pick on the
 * caller stays.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.ai.view.SelectThumbnailScreen
import timber.log.Timber

internal class SelectThumbnailDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val args = backStackEntry.toRoute<Screen.SelectThumbnail>()
        Timber.d("Navigated to Select Thumbnail screen for personId: ${args.personId}")
        
        // The writes must come before popBackStack, because after the pop previousBackStackEntry
        // no longer names the caller.
        SelectThumbnailScreen(
            onBack = { navController.popBackStack() },
            onThumbnailSelected = { fileId, thumbnailUrl, faceThumbnailUrl ->
                navController.previousBackStackEntry?.savedStateHandle?.set("selectedThumbnailFileId", fileId)
                navController.previousBackStackEntry?.savedStateHandle?.set("selectedThumbnailUrl", thumbnailUrl)
                navController.previousBackStackEntry?.savedStateHandle?.set("selectedFaceThumbUrl", faceThumbnailUrl)
                navController.popBackStack()
            }
        )
    }
}

/*
 * Shows the message preview for one backup file, taking the file's id, name and size from the
 * typed route stored on the navigation entry.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.restore.view.MessagePreviewScreen
import timber.log.Timber

internal class MessagePreviewDestination(
    private val navController: NavHostController,
){
    /**
     * This back stack entry is also the one the thread detail destination looks up as the owner of
     * its MessagePreviewViewModel.
     */
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        val preview = backStackEntry.toRoute<Screen.MessagePreview>()
        Timber.d("Navigated to Message Preview screen - fileId: ${preview.fileId}, fileName: ${preview.fileName}")
        // The route's fileSize field is passed on as fileSizeBytes.
        MessagePreviewScreen(
            navController = navController,
            fileId = preview.fileId,
            fileName = preview.fileName,
            fileSizeBytes = preview.fileSize
        )
    }
}

/*
 * Shows the call log preview for one backup file, taking the file's id, name and size from the
 * typed route stored on the navigation entry.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.restore.view.CallLogPreviewScreen
import timber.log.Timber

internal class CallLogPreviewDestination(
    private val navController: NavHostController,
){
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        // toRoute decodes the arguments saved on this back stack entry back into the typed route
        // object.
        val preview = backStackEntry.toRoute<Screen.CallLogPreview>()
        Timber.d("Navigated to Call Log Preview screen - fileId: ${preview.fileId}, fileName: ${preview.fileName}")
        // The route's fileSize field is passed on as fileSizeBytes.
        CallLogPreviewScreen(
            navController = navController,
            fileId = preview.fileId,
            fileName = preview.fileName,
            fileSizeBytes = preview.fileSize
        )
    }
}

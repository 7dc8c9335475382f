/*
 * Shows a preview of one contact file by decoding the typed route held in the back-stack entry and
 * forwarding its file id, name and size to the screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.restore.view.ContactPreviewScreen
import timber.log.Timber

class ContactPreviewDestination(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        Timber.d("Navigated to Contact Preview screen")
        
        // toRoute rebuilds the route object from the entry's saved arguments, so these fields come
        // from whatever was supplied when navigating here.
        val contactPreview = backStackEntry.toRoute<Screen.ContactPreview>()
        
        ContactPreviewScreen(
            navController = navController,
            fileId = contactPreview.fileId,
            fileName = contactPreview.fileName,
            fileSize = contactPreview.fileSize
        )
    }
}

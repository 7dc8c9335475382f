/*
 * Shows one message thread in detail by borrowing the MessagePreviewViewModel from the message
 * preview entry lower on the back stack; no route arguments are read from this entry, so the
 * screen gets everything through that view model.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.restore.view.MessageThreadDetailScreen
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import timber.log.Timber

internal class MessageThreadDetailDestination(
    val navController: NavHostController,
){
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("Navigated to Message Thread Detail screen")
        // The view model is shared with the message preview screen's back stack entry
        val viewModelStoreOwner = remember(backStackEntry) {
            navController.getBackStackEntry<Screen.MessagePreview>()
        }

        // Scoped to the preview entry, the view model outlives this screen and is cleared only
        // when the preview entry leaves the back stack.
        val viewModel = hiltViewModel<MessagePreviewViewModel>(viewModelStoreOwner)
        MessageThreadDetailScreen(
            navController = navController,
            viewModel = viewModel
        )
    }
}

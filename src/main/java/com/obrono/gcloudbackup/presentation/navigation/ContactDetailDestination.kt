/*
 * Shows one contact, picked by the index in the route, using the view model instance that belongs
 * to the contact preview entry so both screens work on one set of state.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.restore.view.ContactDetailScreen
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import timber.log.Timber

internal class ContactDetailDestination(
    private val navController: NavHostController,
){
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("Navigated to Contact Detail screen")
        val detail = backStackEntry.toRoute<Screen.ContactDetail>()
        // The view model is shared with the contact preview screen's back stack entry
        val viewModelStoreOwner = remember(backStackEntry) {
            navController.getBackStackEntry<Screen.ContactPreview>()
        }

        // Passing the preview entry as owner returns the view model held by that entry, creating
        // it there if needed, rather than a new one scoped to this entry.
        val viewModel = hiltViewModel<ContactPreviewViewModel>(viewModelStoreOwner)
        ContactDetailScreen(
            navController = navController,
            index = detail.contactIndex,
            model = viewModel
        )
    }
}

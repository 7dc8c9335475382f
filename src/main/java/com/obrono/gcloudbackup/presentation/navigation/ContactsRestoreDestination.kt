/*
 * Wraps the contacts restore screen as a navigation destination that logs the arrival and renders
 * the screen with the shared controller.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.restore.view.ContactsRestoreScreen
import timber.log.Timber

class ContactsRestoreDestination(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        Timber.d("Navigated to Contacts Restore screen")
        
        // The screen gets no route arguments.
        ContactsRestoreScreen(navController = navController)
    }
}

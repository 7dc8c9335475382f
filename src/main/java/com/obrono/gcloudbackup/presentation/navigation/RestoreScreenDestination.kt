/*
 * Builds the restore destination: it logs timestamped entries under a performance tag, then
 * renders the screen with fixed starting values of no items, no expiry and no error.
 */
package com.obrono.gcloudbackup.presentation.navigation

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.view.RestoreScreen
import timber.log.Timber

class RestoreScreenDestination(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // The two NavigationPerf lines bracket the work before RestoreScreen is created, so
        // comparing their millisecond stamps shows how long that stretch takes.
        Log.d("NavigationPerf", "\uD83C\uDFAF [${System.currentTimeMillis()}] ENTERED RestoreScreen composable block")
        Timber.d("Navigated to Restore screen")
        
        Log.d("NavigationPerf", "\uD83C\uDFD7\uFE0F [${System.currentTimeMillis()}] ABOUT TO CREATE RestoreScreen")
        
        // The title comes from a string resource, while the list starts empty on arrival.
        RestoreScreen(
            titleRes = R.string.nav_restore,
            navController = navController,
            items = emptyList(),
            isAccountExpired = false,
            error = null,
            onItemClick = remember { { item -> }},
            onItemCheckedChange = remember { { fileId, isTableClick -> }}
        )
    }
}

/*
 * Holds the content lambdas for navigation destinations as values inside objects, so each lambda
 * is built once and can be passed to a NavHost destination. Each takes AnimatedContentScope as
 * receiver and the NavBackStackEntry as argument, and all but the setup lambda ignore the entry.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.backup.BackupServiceTestScreen
import com.obrono.gcloudbackup.presentation.settings.view.AboutScreen2
import timber.log.Timber

internal object ComposableSingletons {

    object AppNavigationLambdas {
        // Decodes the BackupSetup route arguments from the back stack entry and logs the backup id
        internal val backupSetupDestination: @Composable AnimatedContentScope.(
            NavBackStackEntry
        ) -> Unit = { backStackEntry ->
            val backupSetupArgs = backStackEntry.toRoute<Screen.BackupSetup>()
            Timber.d("Navigated to BackupSetup screen with backupId: ${backupSetupArgs.backupId}")
        }

        /**
         * Only logs and emits no UI, so this destination shows blank content.
         */
        internal val permissionOverviewDestination: @Composable AnimatedContentScope.(
            NavBackStackEntry
        ) -> Unit = {
            Timber.d("Navigated to Permission Overview screen")
        }

        internal val permissionListDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            {
            }

        /**
         * Draws the test screen with no arguments, so nothing from the route reaches it.
         */
        internal val backupServiceTestDestination: @Composable AnimatedContentScope.(
            NavBackStackEntry
        ) -> Unit = {
            BackupServiceTestScreen()
        }

        /**
         * Timber.d sits in the composable body, so it logs on every composition of this
         * destination, not once per navigation.
         */
        internal val aboutDestination: @Composable AnimatedContentScope.(
            NavBackStackEntry
        ) -> Unit = {
            Timber.d("Navigated to About screen")
            AboutScreen2()
        }
    }

}

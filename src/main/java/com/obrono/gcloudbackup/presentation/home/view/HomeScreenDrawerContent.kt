/*
 * Connects each drawer entry of NavigationDrawerContent to closing the drawer and then moving
 * elsewhere. The Store entry closes the drawer in a coroutine and calls navController at once, so
 * the two run side by side. The family plan entry hands the drawer, the view model and its three
 * callbacks to navigateToFamilyPlan inside the given scope. Every other entry waits in the scope
 * until the drawer has closed, then runs its callback or, for the theme entry, shows a snackbar.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.NavigationDrawerContent
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun HomeScreenDrawerContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    navigationDrawerViewModel: NavigationDrawerViewModel,
    onNavigateToFamilyPlanOwner: () -> Unit,
    onNavigateToFamilyPlanMember: () -> Unit,
    onNavigateToFamilyPlanNonMember: () -> Unit,
    onNavigateToEarnSpace: () -> Unit,
    onNavigateToRestore: () -> Unit,
    onNavigateToArchiveRestore: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateStatistics: () -> Unit,
    context: Context,
    onNavigateToDataSelection: () -> Unit,
    onNavigateToSharedLinks: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    NavigationDrawerContent(
        onNavigateToStore = {
            // The drawer closes in the background while navigation starts right away
            scope.launch { drawerState.close() }
            navController.navigate(BottomNavItem.Store.route) {
                // Pops back to the graph's start destination and saves the state of the popped
                // entries, so repeated Store taps never stack screens on the back stack.
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                // launchSingleTop skips pushing a second Store entry when it is already on top,
                // and restoreState brings back any state saved by an earlier pop.
                launchSingleTop = true
                restoreState = true
            }
        },
        onNavigateToFamilyPlan = {
            scope.launch {
                // Runs inside the coroutine so navigateToFamilyPlan may suspend, and it gets the
                // drawer state to close along with the three family plan callbacks.
                navigateToFamilyPlan(
                    navigationDrawerViewModel,
                    drawerState,
                    onNavigateToFamilyPlanOwner,
                    onNavigateToFamilyPlanMember,
                    onNavigateToFamilyPlanNonMember
                )
            }
        },
        onNavigateToEarnFreeSpace = {
            scope.launch {
                // close() suspends until the drawer is shut, so the callback runs only after that.
                drawerState.close()
                onNavigateToEarnSpace()
            }
        },
        onNavigateToCloudBackupRestore = {
            scope.launch {
                drawerState.close()
                onNavigateToRestore()
            }
        },
        onNavigateToArchivePasswordRestore = {
            scope.launch {
                drawerState.close()
                onNavigateToArchiveRestore()
            }
        },
        onNavigateToSettings = {
            scope.launch {
                drawerState.close()
                onNavigateToSettings()
            }
        },
        onNavigateToStatistics = {
            scope.launch {
                drawerState.close()
                onNavigateStatistics()
            }
        },
        onChangeTheme = {
            scope.launch {
                drawerState.close()
                // The text is read from context at tap time, and showSnackbar suspends the
                // coroutine until the snackbar is gone.
                snackbarHostState.showSnackbar(context.getString(R.string.theme_toggled))
            }
        },
        onNavigateToDataSelection = {
            scope.launch {
                drawerState.close()
                onNavigateToDataSelection()
            }
        },
        onNavigateToSharedLinks = {
            scope.launch {
                drawerState.close()
                onNavigateToSharedLinks()
            }
        }
    )
}

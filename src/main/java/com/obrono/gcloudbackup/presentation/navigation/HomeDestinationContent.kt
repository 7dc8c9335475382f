/*
 * Shows the Home destination and connects each of HomeScreen's navigation callbacks to a route on
 * the shared NavHostController. The composable body reads a "refreshAIFaces" flag from the back
 * stack entry's SavedStateHandle and passes it to HomeScreen, which clears it by writing false
 * back through onRefreshAIFacesHandled. On first composition a LaunchedEffect hands the controller
 * and the two view models to processDelayedNotificationDeepLink. The target album, albums tab and
 * store tab flows and the multi-select flag come in through the constructor and go straight to
 * HomeScreen, so whoever builds this class shares that state with the screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.view.HomeScreen
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.LogHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Holds the Home destination's dependencies so the composable body needs only the back stack
 * entry. The flows are passed to HomeScreen as references, not copied, so writes on either side
 * are seen by both. The multi-select state is read through the Ref's element at each composition,
 * so a reassigned element is picked up on the next recomposition.
 */
class HomeDestinationContent(
    private val navController : NavHostController,
    private val logHelper : LogHelper,
    private val deepLinkViewModel : DeepLinkViewModel,
    private val appNavigationViewModel : AppNavigationViewModel,
    private val shouldClearMultiSelect : Ref.ObjectRef<MutableState<Boolean>>,
    private val targetAlbumId : MutableStateFlow<Long?>,
    private val navigateToAlbumsTab : MutableStateFlow<Boolean>,
    private val navigateToStoreTab : MutableStateFlow<Boolean>,
) {
    /**
     * Declared as an operator extension on AnimatedContentScope, so it can be called like a
     * function only where that scope is the receiver.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // This sits in the composable body, so it logs on every recomposition and not only when
        // Home is first reached.
        Timber.d("Navigated to Home screen")
        // Yields false while the key is absent. Any code that sets "refreshAIFaces" to true on
        // this entry's SavedStateHandle makes HomeScreen recompose with true. The key must match
        // the one reset in onRefreshAIFacesHandled, or the flag is never cleared.
        val refreshAIFaces by backStackEntry.savedStateHandle
            .getStateFlow(
                "refreshAIFaces",
                false
            )
            .collectAsState()

        // Keyed on Unit, so it runs once each time this destination enters composition, for
        // example when the user comes back to Home. It is not rerun on recomposition, and it is
        // cancelled if Home leaves composition first.
        LaunchedEffect(Unit) {
            processDelayedNotificationDeepLink(navController, logHelper, deepLinkViewModel, appNavigationViewModel)
        }
        // shouldClearMultiSelect.element is read here during composition, so HomeScreen gets
        // whichever MutableState the Ref holds at this moment.
        HomeScreen(
            shouldClearMultiSelectState = shouldClearMultiSelect.element,
            onNavigateToSettings = {
                navController.navigate(Screen.Settings)
            },
            onNavigateToStore = {
                navController.navigate(BottomNavItem.Store.route) {
                    // Pops every entry above the graph's start destination, so moving to Store
                    // does not stack screens on top of one another.
                    popUpTo(navController.graph.findStartDestination().id) {
                        // Keeps the popped entries' state so a later navigation with restoreState
                        // can bring it back.
                        saveState = true
                    }
                    // If Store is already on top, no second copy is pushed.
                    launchSingleTop = true
                    // Restores any state saved for the Store route by an earlier popUpTo that used
                    // saveState.
                    restoreState = true
                }
            },
            onNavigateToFamilyPlanCheck = {
                navController.navigate(Screen.FamilyPlan)
            },
            onNavigateToFamilyPlanMember = {
                navController.navigate(Screen.FamilyPlanMember)
            },
            onNavigateToFamilyPlanNonMember = {
                navController.navigate(Screen.FamilyPlanNonMember)
            },
            onNavigateToDeepLinkFamilyPlan = { referralCode ->
                Log.i("AppNavigation", "✅ Navigating to JoinFamilyPlan with code: $referralCode")
                navController.navigate(Screen.JoinFamilyPlan(referralCode, true)) {
                    // Repeated calls while JoinFamilyPlan is on top reuse that entry instead of
                    // pushing a new one.
                    launchSingleTop = true
                }
            },
            onNavigateToEarnFreeSpace = {
                navController.navigate(Screen.EarnFreeSpace)
            },
            onNavigateToRestore = {
                Log.d("NavigationPerf", "🚀 [${System.currentTimeMillis()}] STARTING navigation to Restore")
                navController.navigate(Screen.Restore)
                Log.d("NavigationPerf", "📱 [${System.currentTimeMillis()}] CALLED navController.navigate(Screen.Restore)")
            },
            onNavigateToArchiveRestore = {
                navController.navigate(Screen.ArchiveRestore)
            },
            onNavigateToSharedLinks = {
                navController.navigate(Screen.SharedLinks)
            },
            onNavigateToUserStatistics = {
                navController.navigate(Screen.UserStatisticsScreen)
            },
            onNavigateToNewsScreen = {
                navController.navigate(Screen.NotificationScreen)
            },
            onNavigateToDataSelection = {
                Timber.d("🔍 NAVIGATION DEBUG: HomeScreen -> DataSelection (showBack=true)")
                Timber.d("🔍 STACK TRACE: ${Thread.currentThread().stackTrace.take(10).joinToString("\n") { "  at $it" }}")
                navController.navigate(Screen.DataSelection(true))
            },
            onNavigateToManageDevices = {
                navController.navigate(Screen.ManageDevicesScreen)
            },
            onLogout = {
                navController.navigate(Screen.Login) {
                    // Pops up to Home before pushing Login, so Back from Login cannot return to
                    // Home.
                    popUpTo(Screen.Home) {
                        // Inclusive removes the Home entry too. Without it, Home would stay below
                        // Login.
                        inclusive = true
                    }
                }
            },
            onNavigateToAlbumDetails = { albumId, albumName ->
                navController.navigate(Screen.AlbumDetails(albumId, albumName))
            },
            onNavigateToCreateAlbum = { selectedFileIds ->
                val allowEmptyAlbum = selectedFileIds.isEmpty()
                Timber.d("AppNavigation: Navigating to CreateAlbum with ${selectedFileIds.size} files, allowEmptyAlbum=$allowEmptyAlbum")
                navController.navigate(Screen.CreateAlbum(selectedFileIds, allowEmptyAlbum))
            },
            onNavigateToAddToAlbum = { selectedFileIds, excludeAlbumId ->
                Timber.d("AppNavigation: Navigating to AddToAlbumDialog with ${selectedFileIds.size} files")
                navController.navigate(Screen.AddToAlbumDialog(selectedFileIds, excludeAlbumId))
            },
            onNavigateBackToEditAlbum = {
                Timber.d("AppNavigation: Navigating back to Edit Album")
                navController.popBackStack()
            },
            onNavigateToRestoreCategory = { category ->
                Timber.d("AppNavigation: Navigating to restore category: ${category::class.simpleName}")
                navController.navigate(category.destination)
            },
            onNavigateToPeople = {
                Timber.d("AppNavigation: Navigating to People screen")
                navController.navigate(Screen.PeopleScreen)
            },
            onNavigateToPersonDetail = { personId ->
                Timber.d("AppNavigation: Navigating to Person Detail for id: $personId")
                navController.navigate(Screen.PersonDetail(personId))
            },
            onNavigateToAISearchResults = {
                Timber.d("AppNavigation: Navigating to AI Search Results")
                navController.navigate(Screen.AISearchResults)
            },
            onNavigateToAIPhotoViewer = {
                Timber.d("AppNavigation: Navigating to AI Photo Viewer")
                navController.navigate(Screen.AIPhotoViewer)
            },
            targetAlbumId = targetAlbumId,
            navigateToAlbumsTab = navigateToAlbumsTab,
            navigateToStoreTab = navigateToStoreTab,
            refreshAIFaces = refreshAIFaces,
            onRefreshAIFacesHandled = {
                backStackEntry.savedStateHandle["refreshAIFaces"] =
                    false
            }
        )
    }
}

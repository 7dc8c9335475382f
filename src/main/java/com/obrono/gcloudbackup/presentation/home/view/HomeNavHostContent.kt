/*
 * Builds the home navigation host and turns each of its callbacks into a write to state holders or
 * lambdas that the caller owns. The app bar flag, the clear-chat function and the clear-chat
 * dialog flag are set straight into the passed MutableState objects, so whatever reads them higher
 * up recomposes. Notification requests go through showSlideInNotification with the caller's
 * coroutine scope and the five notification state holders. Only the Store navigation is built
 * here; every other navigation callback is passed through unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.navigation.HomeNavHost
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Content composable for the HomeNavHost.
 */
@Composable
internal fun HomeNavHostContent(
    navController: NavHostController,
    homeTabViewModel: HomeTabViewModel,
    onNavigateToManageDevices: () -> Unit,
    onLogout: () -> Unit,
    scope: CoroutineScope,
    onNavigateToAlbumDetails: (Long, String) -> Unit,
    onNavigateToCreateAlbum: (List<Long>) -> Unit,
    onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    onNavigateToAISearchResults: () -> Unit,
    onNavigateToAIPhotoViewer: () -> Unit,
    onNavigateToRestoreCategory: (RestoreCategory) -> Unit,
    onNavigateToPeople: () -> Unit,
    onNavigateToPersonDetail: (Long) -> Unit,
    shouldRefreshAIFaces: Boolean,
    onAIFacesRefreshed: () -> Unit,
    showAppBarState: androidx.compose.runtime.MutableState<Boolean>,
    showNotificationState: androidx.compose.runtime.MutableState<Boolean>,
    notificationMessageState: androidx.compose.runtime.MutableState<String>,
    notificationIsSuccessState: androidx.compose.runtime.MutableState<Boolean>,
    notificationIconState: androidx.compose.runtime.MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKeyState: androidx.compose.runtime.MutableState<Int>,
    targetAlbumIdValue: androidx.compose.runtime.State<Long?>,
    clearChatFunctionState: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    showClearChatDialogState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Reading targetAlbumIdValue.value during composition ties this content to that state, so a
    // change recomposes it. A null album id gives isAddingToAlbum false, and any id, such as 42,
    // gives true. A notification that arrives with a null icon is shown with Icons.Default.Info.
    HomeNavHost(
        navController = navController,
        homeTabViewModel = homeTabViewModel,
        onLogout = onLogout,
        onNavigateToStore = {
            Timber.d("HomeScreen: Navigating to Store tab from error state")
            navController.navigate(BottomNavItem.Store.route) {
                // Pops the back stack down to the graph's start destination before Store is
                // pushed, so repeated tab switches do not pile up screens.
                popUpTo(navController.graph.findStartDestination().id) {
                    // Keeps the state of the screens popped here, so returning to their tab can
                    // restore them instead of rebuilding them.
                    saveState = true
                }
                // If Store is already on top of the back stack, no second copy is pushed.
                launchSingleTop = true
                // Restores any state saved for Store by an earlier saveState pop, so the tab comes
                // back as it was left.
                restoreState = true
            }
        },
        onNavigateToManageDevices = onNavigateToManageDevices,
            onShowTopElementsChanged = { show -> showAppBarState.value = show },
            onNavigateToAlbumDetails = onNavigateToAlbumDetails,
            onNavigateToCreateAlbum = onNavigateToCreateAlbum,
            onNavigateToAddAlbum = onNavigateToAddAlbum,
            onShowNotification = { message, isSuccess, icon ->
                showSlideInNotification(
                    scope = scope,
                    showNotification = showNotificationState,
                    notificationMessage = notificationMessageState,
                    notificationIsSuccess = notificationIsSuccessState,
                    notificationIcon = notificationIconState,
                    notificationKey = notificationKeyState,
                    message = message,
                    isSuccess = isSuccess,
                    icon = icon ?: Icons.Default.Info
                )
            },
            isAddingToAlbum = targetAlbumIdValue.value != null,
            onNavigateToAISearchResults = onNavigateToAISearchResults,
            onNavigateToAIPhotoViewer = onNavigateToAIPhotoViewer,
            onNavigateToRestoreCategory = onNavigateToRestoreCategory,
            onNavigateToPeople = onNavigateToPeople,
            onNavigateToPersonDetail = onNavigateToPersonDetail,
            shouldRefreshAIFaces = shouldRefreshAIFaces,
            onAIFacesRefreshed = onAIFacesRefreshed,
            onClearChatAvailable = { clearFunction ->
                clearChatFunctionState.value = clearFunction
            },
            onClearChatClick = {
                showClearChatDialogState.value = true
            },
    )
}

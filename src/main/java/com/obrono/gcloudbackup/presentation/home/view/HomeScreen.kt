package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.components.HomeAppBar
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch

@Composable
private fun HomeAppBarHost(
    showAppBar: MutableState<Boolean>,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState,
    onNavigateToNotifications: () -> Unit,
    navController: NavHostController,
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    homeTabViewModel: HomeTabViewModel,
    targetAlbumIdValue: State<Long?>,
    albumsUiState: State<AlbumsUiState>,
    albumsViewModel: AlbumsViewModel,
    currentBottomNavItem: BottomNavItem,
    notificationCount: State<Int?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    showClearChatDialog: MutableState<Boolean>
) {
    
    // Enters over 400 ms, fading in from transparent and sliding down from one full bar height
    // above.
    val enterTransition = fadeIn(
        animationSpec = tween(
            durationMillis = 400,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        initialAlpha = 0f
    ) + slideInVertically(
        animationSpec = tween(
            durationMillis = 400,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        initialOffsetY = { -it }
    )
    
    // Exits faster, over 250 ms, fading out while sliding back up by its full height.
    val exitTransition = fadeOut(
        animationSpec = tween(
            durationMillis = 250,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        targetAlpha = 0f
    ) + slideOutVertically(
        animationSpec = tween(
            durationMillis = 250,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        targetOffsetY = { -it }
    )
    
    // Reading the state here makes the bar animate in or out whenever showAppBar changes.
    val showAppBarValue = showAppBar.value
    AnimatedVisibility(
        visible = showAppBarValue,
        enter = enterTransition,
        exit = exitTransition
    ) {
        // Opening the drawer suspends, so it runs in the caller's coroutine scope.
        val onMenuClick = remember(context, scope, drawerState) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Menu")
                scope.launch {
                    drawerState.open()
                }
                // Makes the lambda return Unit instead of the Job from launch, so it fits a () ->
                // Unit click handler.
                Unit
            }
        }
        
        val onNotificationClick = remember(context, onNavigateToNotifications) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Notification")
                onNavigateToNotifications()
            }
        }
        
        val onBlackFridayClick = remember(context, navController) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Black Friday Promo Click")
                navController.navigate(BottomNavItem.Store.route) {
                    // Pops back to the graph's start destination and saves the popped screens'
                    // state, so tapping the promo repeatedly doesn't stack Store screens.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // An existing Store entry on top is reused instead of pushing a second copy.
                    launchSingleTop = true
                    // Restores any state previously saved for the Store route.
                    restoreState = true
                }
            }
        }
        
        // A null count is shown as zero.
        val notificationCountValue = notificationCount.value ?: 0
        
        val onExitMultiSelect = remember(context, homeTabViewModel) {
            {
                AnalyticsHelper.logButtonClick(context, "Screen Home - action - Exit Multi Select")
                homeTabViewModel.disableMultiSelectMode()
            }
        }
        
        // Read outside the remembered lambdas so the bar recomposes when the target album changes.
        val targetAlbumId = targetAlbumIdValue.value
        // The keys hold the State objects rather than their values, so this lambda survives
        // album-id changes and reads the current target album when clicked.
        val onAddToAlbum = remember(context, homeTabViewModel, scope, targetAlbumIdValue, albumsUiState, albumsViewModel) {
            {
                timber.log.Timber.d("HomeScreen: Add to Album triggered from top bar")
                AnalyticsHelper.logButtonClick(context, "Screen Bottom Actions - action - Add to Album")
                // The selection is read once at click time, before the coroutine starts.
                val photos = homeTabViewModel.selectedPhotos
                scope.launch {
                    addSelectedPhotosToAlbum(
                        photos = photos,
                        homeTabViewModel = homeTabViewModel,
                        context = context,
                        albumsViewModel = albumsViewModel,
                        scope = scope,
                        showNotification = showNotification,
                        notificationMessage = notificationMessage,
                        notificationIsSuccess = notificationIsSuccess,
                        notificationIcon = notificationIcon,
                        notificationKey = notificationKey,
                        targetAlbumId = targetAlbumIdValue,
                        albumsUiState = albumsUiState
                    )
                }
            }
        }
        
        val onShowClearChat = remember {
            {
                showClearChatDialog.value = true
            }
        }
        
        val isAiTab = currentBottomNavItem == BottomNavItem.AI
        
        HomeAppBar(
            onMenuClick = onMenuClick,
            onNotificationClick = onNotificationClick,
            onBlackFridayClick = onBlackFridayClick,
            scrollBehavior = null,
            drawerState = null,
            notificationCount = notificationCountValue,
            isMultiSelectMode = isMultiSelectMode,
            selectedCount = selectedCount,
            onExitMultiSelect = onExitMultiSelect,
            targetAlbumId = targetAlbumId,
            onAddToAlbum = onAddToAlbum,
            isAiTab = isAiTab,
            onClearChat = onShowClearChat
        )
    }
}

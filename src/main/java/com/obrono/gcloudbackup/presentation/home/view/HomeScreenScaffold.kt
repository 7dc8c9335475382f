/*
 * Builds the home screen's Material 3 Scaffold by fanning one large set of shared state out to its
 * four slots. HomeAppBarHost fills the top bar, AnimatedHomeBottomBar the bottom bar,
 * HomeSnackbarContent the snackbar host, and HomeScreenBoxContent the body. The same five
 * notification holders (visibility, message, success flag, icon and key) reach the top bar, bottom
 * bar and body. Any of those slots that writes them therefore writes one shared set. showAppBar is
 * passed to both the top bar and the body, bottomBarHeightPx to both the bottom bar and the body,
 * and targetAlbumIdValue to all three. These shared holders are the only link between slots here.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every dependency the slots need as constructor properties. Plain values such as
 * isMultiSelectMode, selectedCount, currentBottomNavItem, shouldShowUnfavorite and
 * shouldRefreshAIFaces are fixed when the instance is made, so a new value means building a new
 * HomeScreenScaffold. State, MutableState and MutableIntState holders, by contrast, are read later
 * inside the slots and can change without that. MutableState holders such as
 * showDeleteBottomSheet, processingAction or clearChatFunction let the slots write back into state
 * the caller owns. A new dependency must be added here and then passed at the matching position in
 * the slot call that needs it.
 */
internal class HomeScreenScaffold(
    private val showAppBar: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onNavigateToNotifications: () -> Unit,
    private val navController: NavHostController,
    private val isMultiSelectMode: Boolean,
    private val selectedCount: Int,
    private val homeTabViewModel: HomeTabViewModel,
    private val targetAlbumIdValue: State<Long?>,
    private val albumsUiState: State<AlbumsUiState>,
    private val albumsViewModel: AlbumsViewModel,
    private val currentBottomNavItem: BottomNavItem,
    private val notificationCount: State<Int>,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableState<Int>,
    private val showClearChatDialog: MutableState<Boolean>,
    private val showBottomBar: MutableState<Boolean>,
    private val bottomBarHeightPx: MutableIntState,
    private val shouldShowUnfavorite: Boolean,
    private val hapticFeedback: HapticFeedback,
    private val onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    private val executeDownloadFlow: () -> Unit,
    private val executeRestoreFlow: () -> Unit,
    private val shouldShowAds: State<Boolean>,
    private val processingAction: MutableState<String?>,
    private val deleteSkipToConfirmation: MutableState<DeleteOption?>,
    private val showDeleteBottomSheet: MutableState<Boolean>,
    private val showShareOptionsSheet: MutableState<Boolean>,
    private val pendingColdStorageAction: MutableState<String?>,
    private val showColdStorageWarningDialog: MutableState<Boolean>,
    private val showMoreOptionsSheet: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigateToManageDevices: () -> Unit,
    private val onLogout: () -> Unit,
    private val onNavigateToAlbumDetails: (Long, String) -> Unit,
    private val onNavigateToCreateAlbum: (List<Long>) -> Unit,
    private val onNavigateToAISearchResults: () -> Unit,
    private val onNavigateToAIPhotoViewer: () -> Unit,
    private val onNavigateToRestoreCategory: (RestoreCategory) -> Unit,
    private val onNavigateToPeople: () -> Unit,
    private val onNavigateToPersonDetail: (Long) -> Unit,
    private val shouldRefreshAIFaces: Boolean,
    private val onAIFacesRefreshed: () -> Unit,
    private val clearChatFunction: MutableState<(() -> Unit)?>,
    private val navBackStackEntry: State<NavBackStackEntry?>,
    private val pendingDeleteOperation: State<PendingDeleteOperation?>,
    private val downloadBannerState: State<DownloadBannerState>,
) {
    // operator invoke lets an instance be called like a composable, as HomeScreenScaffold(...)(). State
    // holders are passed unread, so each slot reads the current value itself.
    @Composable
    operator fun invoke() {
        // Each slot lambda constructs its helper and calls it at once through .invoke() or
        // .invoke(paddingValues), while HomeAppBarHost is called without a separate invoke. Every
        // argument is positional, so its order must match the helper's parameter list. Swapping
        // two arguments of the same type, such as two MutableState<Boolean> holders, would still
        // compile and silently wire the wrong state. The content lambda forwards the paddingValues
        // that Scaffold computes for its bars to HomeScreenBoxContent, which also receives
        // bottomBarHeightPx.
        Scaffold(
            topBar = {
                HomeAppBarHost(
                    showAppBar,
                    context,
                    scope,
                    drawerState,
                    onNavigateToNotifications,
                    navController,
                    isMultiSelectMode,
                    selectedCount,
                    homeTabViewModel,
                    targetAlbumIdValue,
                    albumsUiState,
                    albumsViewModel,
                    currentBottomNavItem,
                    notificationCount,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    showClearChatDialog,
                )
            },
            bottomBar = {
                AnimatedHomeBottomBar(
                    showBottomBar,
                    bottomBarHeightPx,
                    currentBottomNavItem,
                    context,
                    homeTabViewModel,
                    navController,
                    isMultiSelectMode,
                    selectedCount,
                    shouldShowUnfavorite,
                    hapticFeedback,
                    scope,
                    targetAlbumIdValue,
                    albumsUiState,
                    albumsViewModel,
                    onNavigateToAddAlbum,
                    executeDownloadFlow,
                    executeRestoreFlow,
                    shouldShowAds,
                    processingAction,
                    deleteSkipToConfirmation,
                    showDeleteBottomSheet,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    showShareOptionsSheet,
                    pendingColdStorageAction,
                    showColdStorageWarningDialog,
                    showMoreOptionsSheet,
                ).invoke()
            },
            snackbarHost = { HomeSnackbarContent(snackbarHostState).invoke() },
            content = { paddingValues ->
                HomeScreenBoxContent(
                    homeTabViewModel,
                    bottomBarHeightPx,
                    navController,
                    onNavigateToManageDevices,
                    onLogout,
                    scope,
                    onNavigateToAlbumDetails,
                    onNavigateToCreateAlbum,
                    onNavigateToAddAlbum,
                    onNavigateToAISearchResults,
                    onNavigateToAIPhotoViewer,
                    onNavigateToRestoreCategory,
                    onNavigateToPeople,
                    onNavigateToPersonDetail,
                    shouldRefreshAIFaces,
                    onAIFacesRefreshed,
                    showAppBar,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    targetAlbumIdValue,
                    clearChatFunction,
                    showClearChatDialog,
                    context,
                    navBackStackEntry,
                    pendingDeleteOperation,
                    downloadBannerState,
                ).invoke(paddingValues)
            },
        )
    }
}

/*
 * Builds the home screen's bottom area: an optional banner ad block framed by dividers, followed
 * by a BottomNavBar that works either as tab navigation or as a multi-select action bar. Every
 * value it reads or writes comes in through the constructor as a plain value or a Compose State
 * holder, so the caller owns the dialogs, sheets and notifications; this code opens them by
 * setting those MutableState values. Tab taps either navigate while saving and restoring
 * back-stack state, or, when Home is tapped again, ask HomeTabViewModel to scroll to the top.
 * Multi-select actions arrive as string keys. Some finish inline, some launch coroutines on the
 * caller's scope, and download and restore first pass through a warning dialog when any selected
 * photo is in cold storage.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.components.BannerAdComposable
import com.obrono.gcloudbackup.presentation.home.components.BottomNavBar
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Encapsulates the bottom bar area: optional ads and bottom navigation/action bar.
 */
class HomeScreenBottomBarContent(
    private val bottomBarHeightPx: MutableIntState,
    private val currentBottomNavItem: BottomNavItem,
    private val context: Context,
    private val homeTabViewModel: HomeTabViewModel,
    private val navController: androidx.navigation.NavHostController,
    private val isMultiSelectMode: Boolean,
    private val selectedCount: Int,
    private val shouldShowUnfavorite: Boolean,
    private val hapticFeedback: HapticFeedback,
    private val scope: CoroutineScope,
    private val targetAlbumIdValue: State<Long?>,
    private val albumsUiState: State<AlbumsUiState>,
    private val albumsViewModel: AlbumsViewModel,
    private val onNavigateToAddAlbum: (List<Long>, Long?) -> Unit,
    private val executeDownloadFlow: () -> Unit,
    private val executeRestoreFlow: () -> Unit,
    private val shouldShowAds: State<Boolean>,
    private val processingAction: androidx.compose.runtime.MutableState<String?>,
    private val deleteSkipToConfirmation: androidx.compose.runtime.MutableState<DeleteOption?>,
    private val showDeleteBottomSheet: androidx.compose.runtime.MutableState<Boolean>,
    private val showNotification: androidx.compose.runtime.MutableState<Boolean>,
    private val notificationMessage: androidx.compose.runtime.MutableState<String>,
    private val notificationIsSuccess: androidx.compose.runtime.MutableState<Boolean>,
    private val notificationIcon: androidx.compose.runtime.MutableState<ImageVector>,
    private val notificationKey: androidx.compose.runtime.MutableState<Int>,
    private val showShareOptionsSheet: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingColdStorageAction: androidx.compose.runtime.MutableState<String?>,
    private val showColdStorageWarningDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showMoreOptionsSheet: androidx.compose.runtime.MutableState<Boolean>
) {
    // Content is an extension on AnimatedVisibilityScope, so it can only be called inside an
    // animated-visibility content lambda. The body itself uses none of that scope's members.
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // ✅ Performance logging: Track when bottom bar is created
        val bottomBarCreateTime = System.currentTimeMillis()
        // The timestamp is taken in the composable body, so it is logged on every recomposition,
        // not only the first time the bar appears.
        Timber.d("NavigationPerf: 📱 [$bottomBarCreateTime] HomeScreen - Creating BottomBar (deferred)")

        // onSizeChanged writes the measured height of the whole column, in pixels, into
        // bottomBarHeightPx. Code holding the same state can then follow the bar's height. The
        // value includes the ad block, so it changes when ads are shown or hidden.
        Column(
            modifier = Modifier
                .onSizeChanged { size -> bottomBarHeightPx.value = size.height },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading shouldShowAds.value during composition subscribes this function to it. A
            // change adds or removes the ad block and, through onSizeChanged, updates
            // bottomBarHeightPx.
            if (shouldShowAds.value) {
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )
                BannerAdComposable(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                )
                // The ad block adds fixed height around the banner. Example: 1dp divider + 4dp top
                // and 4dp bottom padding + 30dp spacer + 1dp divider = 40dp, plus the banner's own
                // height.
                Spacer(modifier = Modifier.height(30.dp))
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )
            }

            // Each callback passed here is wrapped in remember, keyed on the values it captures.
            // BottomNavBar therefore gets the same lambda instance across recompositions until one
            // of those keys changes.
            BottomNavBar(
                selectedItem = currentBottomNavItem,
                onItemSelected = remember(context, currentBottomNavItem, homeTabViewModel, navController) {
                    { selectedItem: BottomNavItem ->
                        Timber.d("HomeScreen: Bottom nav item selected: $selectedItem")
                    // The when is used as a value and has no else branch. It compiles only while
                    // these cases cover every BottomNavItem, so a new item needs its own analytics
                    // label here.
                    val screenName = when (selectedItem) {
                        BottomNavItem.Home -> "Screen Home - action - Bottom Bar - Home"
                        BottomNavItem.Albums -> "Screen Home - action - Bottom Bar - Albums"
                        BottomNavItem.AI -> "Screen Home - action - Bottom Bar - AI"
                        BottomNavItem.Store -> "Screen Home - action - Bottom Bar - Store"
                    }
                    // The click is logged before the navigation check, so tapping the current tab
                    // again is logged as well.
                    AnalyticsHelper.logButtonClick(context, screenName)

                    // currentBottomNavItem is a remember key, so this comparison always uses the
                    // tab that was current when the lambda was last rebuilt.
                    if (selectedItem != currentBottomNavItem) {
                        navController.navigate(selectedItem.route) {
                            // Popping to the graph's start destination with saveState keeps the
                            // back stack from growing on every tab switch. Going Home, then
                            // Albums, then Store pops back each time instead of stacking three
                            // entries, and each popped tab's state is kept.
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // launchSingleTop stops a second copy of the destination from being
                            // pushed when it is already on top.
                            launchSingleTop = true
                            // restoreState brings back the state that an earlier popUpTo with
                            // saveState stored for this route.
                            restoreState = true
                        }
                    } else {
                        // When the current tab is tapped again, only Home reacts. Every other tab
                        // ignores the tap.
                        when (selectedItem) {
                            BottomNavItem.Home -> {
                                    homeTabViewModel.requestScrollToTop()
                            }
                            else -> Unit
                        }
                    }
                    }
                },
                isMultiSelectMode = isMultiSelectMode && currentBottomNavItem == BottomNavItem.Home,
                selectedCount = selectedCount,
                shouldShowUnfavorite = shouldShowUnfavorite,
                onMultiSelectAction = remember(
                    hapticFeedback,
                    scope,
                    context,
                    homeTabViewModel,
                    targetAlbumIdValue,
                    albumsUiState,
                    albumsViewModel,
                    onNavigateToAddAlbum,
                    executeDownloadFlow,
                    executeRestoreFlow,
                    shouldShowUnfavorite
                ) {
                    { action: String ->
                        Timber.d("HomeScreen: Multi-select action: $action")
                        // The haptic pulse fires before the branch is chosen, so it happens even
                        // when the action then does nothing, such as sharing an empty selection.
                        hapticFeedback.performHapticFeedback(
                            HapticFeedbackType.LongPress
                        )

                        // The action key is stored first. Branches that finish here (share, more)
                        // reset it to null themselves. The add_to_album and favorite branches hand
                        // processingAction to the code they call. The delete, download and restore
                        // branches leave it set here.
                        processingAction.value = action
                        // An action string that matches no branch does nothing further, and
                        // processingAction keeps that string.
                        when (action) {
                            "delete" -> {
                                // Delete resolution runs in a coroutine on the caller's scope, so
                                // the tap handler returns at once. The called function receives
                                // the confirmation and sheet states it may set.
                                scope.launch {
                                    resolveDeleteOptions(
                                        homeTabViewModel = homeTabViewModel,
                                        deleteSkipToConfirmation = deleteSkipToConfirmation,
                                        showDeleteBottomSheet = showDeleteBottomSheet
                                    )
                                }
                            }
                            "share" -> {
                                Timber.d("🚀 Share action triggered - showing share options")
                                // With an empty selection, no sheet opens. The warning is logged
                                // and processingAction is cleared, so the bar is not left marked
                                // busy.
                                if (homeTabViewModel.getSelectedPhotos().isEmpty()) {
                                    Timber.w("No photos selected for sharing")
                                    processingAction.value = null
                                } else {
                                    // The share sheet takes over from here, so processingAction is
                                    // cleared straight after the sheet is opened.
                                    showShareOptionsSheet.value = true
                                    processingAction.value = null
                                }
                            }
                            "add_to_album" -> {
                                Timber.d("HomeScreen: Add to Album action triggered")
                                AnalyticsHelper.logButtonClick(context, "Screen Bottom Actions - action - Add to Album")
                                // The selection is captured before launching. The coroutine
                                // therefore works on the photos selected at tap time, even if the
                                // selection changes before it runs.
                                val photosToAdd = homeTabViewModel.getSelectedPhotos()
                                scope.launch {
                                    addSelectedPhotosToAlbum(
                                        selectedPhotos = photosToAdd,
                                        homeTabViewModel = homeTabViewModel,
                                        context = context,
                                        albumsViewModel = albumsViewModel,
                                        onNavigateToAddAlbum = onNavigateToAddAlbum,
                                        scope = scope,
                                        showNotification = showNotification,
                                        notificationMessage = notificationMessage,
                                        notificationIsSuccess = notificationIsSuccess,
                                        notificationIcon = notificationIcon,
                                        notificationKey = notificationKey,
                                        processingAction = processingAction,
                                        targetAlbumIdValue = targetAlbumIdValue,
                                        albumsUiState = albumsUiState
                                    )
                                }
                            }
                            "download" -> {
                                // any() stops at the first match. One photo flagged isColdStorage
                                // == 1 is enough to send the whole download through the warning
                                // dialog; for example, 10 selected photos with 1 in cold storage
                                // show the dialog.
                                val hasColdStorage = homeTabViewModel.getSelectedPhotos().any { it.isColdStorage == 1 }
                                if (hasColdStorage) {
                                    // The pending action is recorded before the dialog is shown,
                                    // so the dialog's handler can tell which flow (download or
                                    // restore) to continue.
                                    pendingColdStorageAction.value = "download"
                                    showColdStorageWarningDialog.value = true
                                } else {
                                    // When no selected photo is in cold storage, the caller's
                                    // download flow runs directly, with no dialog.
                                    executeDownloadFlow()
                                }
                            }
                            "favorite" -> {
                                scope.launch {
                                    // A new FavoriteToggleAction is built for each tap and run
                                    // inside the coroutine. shouldShowUnfavorite is a remember
                                    // key, so a changed flag rebuilds this lambda and the action
                                    // gets the current value.
                                    FavoriteToggleAction(
                                        homeTabViewModel = homeTabViewModel,
                                        shouldShowUnfavorite = shouldShowUnfavorite,
                                        context = context,
                                        scope = scope,
                                        showNotification = showNotification,
                                        notificationMessage = notificationMessage,
                                        notificationIsSuccess = notificationIsSuccess,
                                        notificationIcon = notificationIcon,
                                        notificationKey = notificationKey,
                                        processingAction = processingAction
                                    ).run()
                                }
                            }
                            "restore" -> {
                                // This is the same cold-storage check as the download branch, but
                                // it records "restore" so the dialog continues the restore flow.
                                val hasColdStorage = homeTabViewModel.getSelectedPhotos().any { it.isColdStorage == 1 }
                                if (hasColdStorage) {
                                    pendingColdStorageAction.value = "restore"
                                    showColdStorageWarningDialog.value = true
                                } else {
                                    executeRestoreFlow()
                                }
                            }
                            "more" -> {
                                // Opening the more-options sheet ends this handler's part of the
                                // work, so processingAction is cleared right away.
                                showMoreOptionsSheet.value = true
                                processingAction.value = null
                            }
                        }
                    }
                },
                onExitMultiSelect = remember(homeTabViewModel) {
                    {
                        Timber.d("HomeScreen: Exiting multi-select from bottom nav")
                        // Leaving multi-select goes through HomeTabViewModel. The
                        // isMultiSelectMode value this class receives from its caller is read-only
                        // here.
                        homeTabViewModel.disableMultiSelectMode()
                    }
                },
                hasSelectedAlbum = targetAlbumIdValue.value != null,
                onAddToAlbum = remember(context, homeTabViewModel, scope, albumsViewModel, targetAlbumIdValue, albumsUiState) {
                    {
                        // This is a second entry point for adding to an album, and it logs the
                        // same analytics label as the add_to_album action. Unlike that branch, it
                        // passes neither onNavigateToAddAlbum nor processingAction, so those
                        // parameters take whatever defaults addSelectedPhotosToAlbum declares.
                        Timber.d("HomeScreen: Add To Album clicked from bottom bar")
                        AnalyticsHelper.logButtonClick(context, "Screen Bottom Actions - action - Add to Album")
                        // As in the add_to_album branch, the selection is captured before the
                        // coroutine starts, so later selection changes do not affect this call.
                        val photosToAdd = homeTabViewModel.getSelectedPhotos()
                        scope.launch {
                            addSelectedPhotosToAlbum(
                                selectedPhotos = photosToAdd,
                                homeTabViewModel = homeTabViewModel,
                                context = context,
                                albumsViewModel = albumsViewModel,
                                scope = scope,
                                showNotification = showNotification,
                                notificationMessage = notificationMessage,
                                notificationIsSuccess = notificationIsSuccess,
                                notificationIcon = notificationIcon,
                                notificationKey = notificationKey,
                                targetAlbumIdValue = targetAlbumIdValue,
                                albumsUiState = albumsUiState
                            )
                        }
                    }
                }
            )
        }
    }
}

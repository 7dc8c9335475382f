/*
 * Animates a home-screen bottom bar in and out and hands all of its state and callbacks to
 * HomeScreenBottomBarContent, which draws it. Visibility follows showBottomBar: when it turns true
 * the bar slides up from below while fading in, and when it turns false it slides back down while
 * fading out. The mutable holders are passed through unchanged, so when the inner content writes
 * to them (for example to open a sheet or post a notification), the change reaches the same state
 * objects the caller owns.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Plain parameters such as isMultiSelectMode, selectedCount and currentBottomNavItem are fixed for
 * the life of an instance, so the caller must build a new instance for their changes to show.
 * State parameters are read when composition happens, so their updates appear without a new
 * instance.
 */
internal class AnimatedHomeBottomBar(
    private val showBottomBar: MutableState<Boolean>,
    private val bottomBarHeightPx: MutableIntState,
    private val currentBottomNavItem: BottomNavItem?,
    private val context: Context,
    private val homeTabViewModel: HomeTabViewModel,
    private val navController: NavHostController,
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
    private val processingAction: MutableState<String?>,
    private val deleteSkipToConfirmation: MutableState<DeleteOption?>,
    private val showDeleteBottomSheet: MutableState<Boolean>,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableState<Int>,
    private val showShareOptionsSheet: MutableState<Boolean>,
    private val pendingColdStorageAction: MutableState<String?>,
    private val showColdStorageWarningDialog: MutableState<Boolean>,
    private val showMoreOptionsSheet: MutableState<Boolean>
) {
    // Being an operator invoke, an instance is called like a composable function, as bar(), from
    // within a composition.
    @Composable
    operator fun invoke() {
        // The offset lambdas return the full content height, so the bar enters from exactly one
        // bar height below its resting place and exits by the same distance. They are wrapped in
        // remember so recomposition reuses one lambda instance. Each fade lasts 200 ms and each
        // slide 300 ms, so the bar is fully opaque or fully gone before its movement ends.
        // HomeScreenBottomBarContent is constructed inside the content lambda, so each
        // recomposition of that lambda builds a fresh one. A null currentBottomNavItem is passed
        // on as BottomNavItem.Home.
        AnimatedVisibility(
            visible = showBottomBar.value,
            enter = slideInVertically(
                initialOffsetY = remember { { it } },
                animationSpec = tween(durationMillis = 300, easing = EaseOutCubic)
            ) + fadeIn(animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing)),
            exit = slideOutVertically(
                targetOffsetY = remember { { it } },
                animationSpec = tween(durationMillis = 300, easing = EaseInCubic)
            ) + fadeOut(animationSpec = tween(durationMillis = 200)),
            content = {
                with(HomeScreenBottomBarContent(
                    bottomBarHeightPx = bottomBarHeightPx,
                    currentBottomNavItem = currentBottomNavItem ?: BottomNavItem.Home,
                    context = context,
                    homeTabViewModel = homeTabViewModel,
                    navController = navController,
                    isMultiSelectMode = isMultiSelectMode,
                    selectedCount = selectedCount,
                    shouldShowUnfavorite = shouldShowUnfavorite,
                    hapticFeedback = hapticFeedback,
                    scope = scope,
                    targetAlbumIdValue = targetAlbumIdValue,
                    albumsUiState = albumsUiState,
                    albumsViewModel = albumsViewModel,
                    onNavigateToAddAlbum = onNavigateToAddAlbum,
                    executeDownloadFlow = executeDownloadFlow,
                    executeRestoreFlow = executeRestoreFlow,
                    shouldShowAds = shouldShowAds,
                    processingAction = processingAction,
                    deleteSkipToConfirmation = deleteSkipToConfirmation,
                    showDeleteBottomSheet = showDeleteBottomSheet,
                    showNotification = showNotification,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    notificationKey = notificationKey,
                    showShareOptionsSheet = showShareOptionsSheet,
                    pendingColdStorageAction = pendingColdStorageAction,
                    showColdStorageWarningDialog = showColdStorageWarningDialog,
                    showMoreOptionsSheet = showMoreOptionsSheet
                )) { Content() }
            }
        )
    }
}

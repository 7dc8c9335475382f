/*
 * Builds the home tab screen. It collects the view model's flows into Compose state, works out the
 * sync-dependent filter tabs and the current process state, and hands the state holders to a
 * HomeTabContent overload that draws the grid. Around the grid it hosts pull-to-refresh, the
 * upload logs dialog, the fullscreen viewer and the error dialog. Several mutable holders
 * (selected photo id, fullscreen flag, notification-origin flag, top-element visibility, last grid
 * photos) are created here and shared by reference with the child composables and collectors.
 * Those children write to these holders, so changes made deep in the grid or viewer show up here
 * on the next recomposition.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.components.ModernErrorDialog
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.presentation.service.SyncForegroundService
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.FullscreenViewerTrigger
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Home tab: photo grid with filters, backup status, pull-to-refresh and the
 * logs, fullscreen viewer and error dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTabContent(
    viewModel: HomeTabViewModel = hiltViewModel(),
    onNavigateToStore: () -> Unit = {},
    onNavigateToManageDevices: () -> Unit = {},
    onLogout: () -> Unit = {},
    onShowTopElementsChanged: (Boolean) -> Unit = {},
    onScrollToTopRequested: ((() -> Unit) -> Unit) = {},
    onShowNotification: (String, Boolean, ImageVector?) -> Unit = { _, _, _ -> },
    onNavigateToAddAlbum: (List<Long>, Long) -> Unit = { _, _ -> },
    onNavigateToRestoreCategory: (RestoreCategory) -> Unit = {},
    isSyncing: Boolean = false,
    modifier: Modifier = Modifier,
    isAddingToAlbum: Boolean = false
) {
    // A local alias, so every call below goes through the same injected view model instance that
    // was passed in or supplied by Hilt.
    val model = viewModel

    // Photos currently shown in the grid
    val lastGridPhotos = remember { mutableStateOf(emptyList<PhotoModel>()) }

    // The context is used to tell SyncForegroundService that the app is in the foreground, and it
    // is also passed down to the grid content.
    val context = LocalContext.current

    // Use WindowInsets for proper safe area handling
    val insets = WindowInsets.systemBars.asPaddingValues()
    // These are system bar insets converted to Dp. In this function they are only logged.
    val topInset = insets.calculateTopPadding()
    // The bottom inset is taken from the same system bar padding values as the top inset.
    val bottomInset = insets.calculateBottomPadding()

    // This runs on every recomposition, so it logs once per recomposition of this composable, not
    // once per screen entry.
    Timber.d("HomeTabContent: Composing (isAddingToAlbum=$isAddingToAlbum)")
    Timber.d("📐 WindowInsets - topInset: $topInset, bottomInset: $bottomInset")

    // Some flows are kept both as State objects and as delegated values. The State objects are
    // passed down so children can read them, and the delegated values drive the logic in this
    // function.
    val syncStatusState = model.syncStatus.collectAsState()
    val syncStatus by syncStatusState
    // Whether a sync is currently running
    val isSyncingNow = isSyncing || syncStatus == SyncState.SYNCING

    // Dynamic tabs based on syncing state. During sync the list has four entries instead of five,
    // so index 3 is "Others" when idle and "Favorites" while syncing. Anything that maps tabs by
    // position must follow the same switch.
    val tabs = if (isSyncingNow) {
        // The sync flag comes from two sources: the caller's isSyncing parameter, or the model
        // reporting SYNCING. Either one is enough to drop "Others" from the list.
        listOf("All", "Videos", "Images", "Favorites") // No "Others" tab during sync
    } else {
        listOf("All", "Videos", "Images", "Others", "Favorites")
    }

    // The value maps a key to a list of groups, each of which carries its own photos list, as the
    // count below shows.
    val photoGroups = model.filteredPhotoGroups.collectAsState()
    val timelineYearCounts = model.timelineYearCounts.collectAsState()
    val isPhotoListPartial = model.isPhotoListPartial.collectAsState()
    val selectedFilterState = model.selectedFilter.collectAsState()
    val selectedFilter by selectedFilterState
    val isLoading = model.isLoading.collectAsState()
    val isMultiSelectModeState = model.isMultiSelectMode.collectAsState()
    val isMultiSelectMode by isMultiSelectModeState
    val selectedCountState = model.selectedCount.collectAsState()
    val selectedCount by selectedCountState
    val selectedPhotoIds = model.selectedPhotoIds.collectAsState()
    val uploadStatus by model.uploadStatus.collectAsState()
    val uploadProgress = model.uploadProgress.collectAsState()
    val currentUploadingFile = model.currentUploadingFile.collectAsState()
    val isUploading by model.isUploading.collectAsState()
    val currentFileNumber = model.currentFileNumber.collectAsState()
    val totalFiles = model.totalFiles.collectAsState()
    val totalProgress = model.totalProgress.collectAsState()
    val uploadLogs by model.uploadLogs.collectAsState()
    val uploadError by model.uploadError.collectAsState()
    val showUploadCompleted by model.showUploadCompleted.collectAsState()
    val lastBackupTime = model.lastBackupTime.collectAsState()
    val isInitializingState = model.isInitializing.collectAsState()
    val isInitializing by isInitializingState
    val backupJobState by model.backupJobState.collectAsState()
    val isNetworkConnected by model.isNetworkConnected.collectAsState()

    // Observe notification events from ViewModel
    LaunchedEffect(model.notificationEvent) {
        Timber.d("HomeTabContent: Starting to observe notification events")
        model.notificationEvent.collect(notificationCollector(onShowNotification))
    }

    // This is recomputed on every recomposition from these ten inputs. The result feeds the debug
    // log below and is passed to the grid content to select the status shown.
    val currentProcessState = getProcessState(
        syncStatus,
        uploadStatus,
        isUploading,
        showUploadCompleted,
        currentUploadingFile.value,
        uploadError,
        isInitializing,
        totalFiles.value,
        backupJobState,
        isNetworkConnected
    )

    // Track state changes for debugging
    LaunchedEffect(syncStatus, uploadStatus, isUploading, showUploadCompleted, currentProcessState, isInitializing, backupJobState, isNetworkConnected) {
        // The effect restarts only when one of its keys changes. The progress values read here
        // (file number, totals, progress) are not keys, so they are logged as they stand at that
        // moment.
        Timber.d("HomeTabContent: State update - syncStatus: $syncStatus, uploadStatus: $uploadStatus, isUploading: $isUploading, showUploadCompleted: $showUploadCompleted, isInitializing: $isInitializing, isNetworkConnected: $isNetworkConnected, processState: $currentProcessState")
        Timber.d("HomeTabContent: JobTracker state - status: ${backupJobState?.status}, phase: ${backupJobState?.phase}, message: ${backupJobState?.message}")
        Timber.d("HomeTabContent: Progress values - currentFileNumber: ${currentFileNumber.value}, totalFiles: ${totalFiles.value}, uploadProgress: ${uploadProgress.value}, totalProgress: ${totalProgress.value}")

        // This is logging only. The completion message itself is drawn elsewhere from
        // currentProcessState.
        if (showUploadCompleted) {
            Timber.d("HomeTabContent: UPLOAD COMPLETION FLAG IS TRUE - should show 'Backup completed successfully'")
        }

        // Like the check above, this only logs and does not change what is displayed.
        if (isInitializing) {
            Timber.d("HomeTabContent: INITIALIZATION IN PROGRESS - showing stable idle state to prevent flickering")
        }
    }

    // Track filter changes for debugging
    LaunchedEffect(selectedFilter, photoGroups.value) {
        // The effect reruns when the filter changes or when a new groups map arrives.
        val groups = photoGroups.value
        // Worked example: groups {2024: [a with 3 photos, b with 2], 2023: [c with 4]} gives 2
        // year groups and 3 + 2 + 4 = 9 photos.
        val totalPhotosInGroups = groups.values.sumOf { photos -> photos.sumOf { it.photos.size } }
        Timber.d("HomeTabContent: Filter '$selectedFilter' resulted in ${groups.size} year groups with $totalPhotosInGroups total photos")

        // Debug: Log details of the first photo of the first group
        if (groups.isNotEmpty()) {
            // The key that counts as "first" follows the map's own iteration order. The nulls
            // guard against an empty group list or an empty photos list.
            val firstYear = groups.keys.first()
            val firstPhoto = groups[firstYear]?.firstOrNull()?.photos?.firstOrNull()
            if (firstPhoto != null) {
                Timber.d("HomeTabContent: Sample photo - id: ${firstPhoto.id}, isFavorite: ${firstPhoto.isFavorite}, isVideo: ${firstPhoto.isVideo}")
            }
        }
    }

    // Track multi-select mode changes for counter bar
    LaunchedEffect(isMultiSelectMode, selectedCount) {
        // The counter bar should show only when both conditions hold. Multi-select with zero items
        // selected counts as hidden.
        val shouldShowCounterBar = isMultiSelectMode && selectedCount > 0
        Timber.d("🎯 ACTION BAR: isMultiSelectMode=$isMultiSelectMode, selectedCount=$selectedCount, shouldShow=$shouldShowCounterBar")

        // This branch only logs. The slide animation is not driven from here.
        if (shouldShowCounterBar) {
            Timber.d("🚀 ACTION BAR: SHOULD SLIDE UP NOW!")
        } else {
            Timber.d("⬇️ ACTION BAR: SHOULD SLIDE DOWN NOW!")
        }
    }

    // Pull-to-refresh state
    val isRefreshingState = remember { mutableStateOf(false) }
    // The delegated value is read by PullToRefreshBox. The State object itself is handed to
    // pullRefreshSync so it can switch the flag on and off.
    val isRefreshing by isRefreshingState

    // State for upload logs dialog
    var showLogsDialog by remember { mutableStateOf(false) }

    // State for fullscreen photo viewing
    val showFullscreenState = remember { mutableStateOf(false) }
    // The viewer reads this flag. It is set here by notification requests and shared with the grid
    // and viewer so they can open or close it.
    val showFullscreen by showFullscreenState
    // This stays null until a photo is chosen from the grid or requested by a notification.
    val selectedPhotoIdState = remember { mutableStateOf<Long?>(null) }

    // State for modern error dialog
    var showErrorDialog by remember { mutableStateOf(false) }
    // The dialog below is shown only when this is non-null and showErrorDialog is true. Both are
    // cleared together on every exit path.
    var errorInfo by remember { mutableStateOf<ErrorInfo?>(null) }

    // Track scroll state for hiding top elements and sticky bar
    // Use rememberSaveable to persist scroll position across navigation
    val scrollState = rememberSaveable(saver = LazyGridState.Saver, key = "home_tab_scroll_state") {
        // A new state starts at item 0 with offset 0. Later restores come from the saver under the
        // fixed key, so the grid returns to its saved index and offset.
        LazyGridState(0, 0)
    }
    // This starts visible. It is written by the scroll collector, the filter effect, the entry
    // effect and the scroll-to-top action.
    val showTopElementsState = remember { mutableStateOf(true) }
    val showTopElements by showTopElementsState
    // The last seen first-visible index, kept so the scroll collector can compare each new
    // position with the previous one.
    val lastScrollIndex = remember { mutableStateOf(0) }
    // The pixel offset that goes with lastScrollIndex. Together they describe the last position
    // the collector saw.
    val lastScrollOffset = remember { mutableStateOf(0) }
    // A counter the scroll collector keeps across emissions, so a run of small downward steps can
    // be treated together.
    val consecutiveDownScrolls = remember { mutableStateOf(0) }
    // This is shared with the grid content, and the scroll collector reads it, so scrollbar drags
    // can be handled apart from normal scrolling.
    val isDraggingScrollbar = remember { mutableStateOf(false) }

    // Report top elements visibility to the parent
    LaunchedEffect(showTopElements) {
        // Every change in visibility, from any writer, is forwarded to the parent here. This keeps
        // the parent's top bar in step.
        onShowTopElementsChanged(showTopElements)
    }

    // On entry to composition, the elements are forced visible and the parent is told, whatever
    // state a previous visit left behind.
    LaunchedEffect(Unit) {
        showTopElementsState.value = true
        onShowTopElementsChanged(true)
    }

    // The "Others" filter always shows the top elements
    LaunchedEffect(selectedFilter) {
        // "Others" exists in the tab list only while not syncing. When it is selected, the top
        // elements are pinned visible immediately.
        if (selectedFilter == "Others") {
            showTopElementsState.value = true
            onShowTopElementsChanged(true)
        }
    }

    // Track scroll direction to decide when top elements are shown. This emits only when the
    // first visible item index or its scroll offset changes, so one fling gives a series of
    // small steps rather than one event.
    LaunchedEffect(scrollState) {
        // snapshotFlow emits only when the pair differs from the last one. A position that has not
        // changed therefore never reaches the collector.
        snapshotFlow {
            Pair(scrollState.firstVisibleItemIndex, scrollState.firstVisibleItemScrollOffset)
        }.collect(
            HomeTabScrollCollector(
                isDraggingScrollbar = isDraggingScrollbar,
                lastScrollIndex = lastScrollIndex,
                lastScrollOffset = lastScrollOffset,
                selectedFilter = selectedFilterState,
                showTopElements = showTopElementsState,
                consecutiveDownScrolls = consecutiveDownScrolls
            )
        )
    }

    // Coroutine scope for scroll operations
    val scope = rememberCoroutineScope()

    // Register one scroll-to-top action with both the model and the parent
    LaunchedEffect(scrollState) {
        // The model and the parent both receive this same lambda. The scroll runs in the
        // composition scope, and the top elements are shown only after the jump to item 0.
        val scrollToTopAction: () -> Unit = {
            scope.launch {
                scrollToTop(scrollState, showTopElementsState)
            }
        }
        // The model's copy lets model-side logic trigger the same scroll. The effect reruns only
        // if scrollState changes identity.
        model.registerScrollToTopCallback(scrollToTopAction)
        // The parent receives the same lambda, for example to wire a tab reselect to it.
        onScrollToTopRequested(scrollToTopAction)
    }

    // Notify model when HomeScreen is resumed and clear foreground notifications
    LaunchedEffect(Unit) {
        // These steps run once each time the tab enters composition: the model is told about the
        // resume first, then the service is told about the foreground, and then the entry refresh
        // runs.
        model.onHomeScreenResumed()
        // Notify SyncForegroundService that app is now in foreground
        SyncForegroundService.notifyAppForeground(context)
        // Trigger refresh when entering HomeScreen
        model.handleHomeTabEntry()
    }

    // This flag decides whether the viewer is given the grid list or null. While it is true, the
    // viewer works from the photo id alone.
    val isFromDownloadNotificationState = remember { mutableStateOf(false) }

    // Requests come from a shared trigger object outside this screen. A change of value restarts
    // the effect below.
    val viewerRequest by FullscreenViewerTrigger.viewerRequest.collectAsState()

    // Handle fullscreen viewer requests from notifications
    LaunchedEffect(viewerRequest) {
        // A null request does nothing. Only a non-null request opens the viewer.
        viewerRequest?.let { request ->
            Timber.d("HomeTabContent: Received fullscreen viewer request for photo ID: ${request.photoId}")

            // Find the photo in the current photo list
            val targetPhoto = lastGridPhotos.value.find { it.id == request.photoId }

            // The photo is matched against the list last shown in the grid. If the grid has not
            // reported any photos yet, every request takes the direct-by-ID path.
            if (targetPhoto != null) {
                Timber.d("HomeTabContent: Found matching photo in grid, showing fullscreen viewer")
                // The viewer is given the grid list, so it can move between the neighbouring grid
                // photos.
                selectedPhotoIdState.value = targetPhoto.id
                isFromDownloadNotificationState.value = false
                showFullscreenState.value = true
            } else {
                // Photo not in the current grid: open it directly by ID. Setting this flag makes
                // the viewer load its own snapshot, so it opens the photo by its ID alone.
                Timber.d("HomeTabContent: Photo ID ${request.photoId} not in current grid - opening directly by ID")
                // The requested id is used as it is, with no check against the grid.
                selectedPhotoIdState.value = request.photoId
                isFromDownloadNotificationState.value = true
                showFullscreenState.value = true
            }

            // Clear the request after processing
            FullscreenViewerTrigger.clearRequest()
        }
    }

    // Pull-to-refresh state
    val pullRefreshState = rememberPullToRefreshState()

    // Pull-to-refresh handler: the indicator stays on through the manual sync and one more second.
    val handleRefresh: () -> Unit = {
        scope.launch {
            // The launch runs in the composition scope. It ends if this composable leaves
            // composition partway through the sync.
            pullRefreshSync(model, isRefreshingState)
        }
    }

    // The LaunchedEffect inside this branch leaves composition when the dialog closes. Reopening
    // the dialog therefore refreshes the logs again.
    if (showLogsDialog) {
        LaunchedEffect(Unit) { refreshUploadLogs(model) }
        // Dismissing by tapping outside or pressing back clears the same flag as the Close button.
        AlertDialog(
            onDismissRequest = { showLogsDialog = false },
            title = { Text("Upload Logs") },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(400.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // The log is one string. Monospace keeps its columns aligned, and the 400dp
                    // scrolling column keeps a long log inside the dialog.
                    Text(
                        text = uploadLogs,
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { refreshUploadLogs(model) }) {
                    // Refreshing keeps the dialog open, so the new log shows straight away.
                    Text("Refresh")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogsDialog = false }) {
                    // Close only hides the dialog. The logs stay in the model.
                    Text("Close")
                }
            }
        )
    }

    // Fullscreen photo viewer dialog
    if (showFullscreen) {
        // Opened from a notification: the grid list is not passed
        val photosToPass = if (isFromDownloadNotificationState.value) null else lastGridPhotos.value

        // When no list is passed, the log shows "null" rather than a size.
        Timber.d("HomeTabContent: Showing fullscreen dialog for photoId=${selectedPhotoIdState.value}, isFromDownloadNotification=${isFromDownloadNotificationState.value}, photoList=${photosToPass?.size ?: "null"}")

        // Dismissing also resets the notification flag, so the next grid tap opens the viewer with
        // the grid list again.
        Dialog(
            onDismissRequest = {
                Timber.d("HomeTabContent: Fullscreen dialog dismissed")
                showFullscreenState.value = false
                isFromDownloadNotificationState.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            // The viewer content is built again only when photosToPass changes, meaning a new list
            // reference or a switch between null and a list. The state holders passed in stay the
            // same objects across recompositions.
            val viewerContent = remember(photosToPass) {
                HomeTabPhotoViewerContent(
                    viewModel = model,
                    photoListToUse = photosToPass,
                    onNavigateToAddAlbum = onNavigateToAddAlbum,
                    isFromDownloadNotification = isFromDownloadNotificationState,
                    selectedPhotoId = selectedPhotoIdState,
                    showFullscreen = showFullscreenState
                )
            }
            // The remembered content is invoked here, inside the Dialog's window.
            viewerContent()
        }
    }

    // Modern error dialog for centralized error handling
    if (showErrorDialog && errorInfo != null) {
        // Closing the dialog and navigating to the store both clear the flag and the info.
        // Navigation clears them before calling onNavigateToStore, so the dialog is not left open
        // behind the new screen.
        ModernErrorDialog(
            info = errorInfo!!,
            onDismiss = {
                showErrorDialog = false
                errorInfo = null
            },
            onNavigateToStore = {
                Timber.d("HomeTabContent: onNavigateToStore triggered from error dialog")
                showErrorDialog = false
                errorInfo = null
                onNavigateToStore()
            }
        )
    }

    // The indicator follows isRefreshing. The box's content hands State holders rather than plain
    // values to the grid overload, so children read the current values themselves.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = handleRefresh,
        state = pullRefreshState,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullRefreshState,
                isRefreshing = isRefreshing,
                modifier = Modifier.align(Alignment.TopCenter),
                containerColor = MaterialTheme.colorScheme.surface,
                color = MaterialTheme.colorScheme.primary
            )
        },
        modifier = modifier.fillMaxSize()
    ) {
        // Example: if the groups map is empty, loading and initializing are false, and a sync is
        // running, then shouldShowShimmer is false and shouldShowEmpty is also false.
        logHomeTabState(
            shouldShowShimmer = (isLoading.value || isInitializing) && photoGroups.value.isEmpty(),
            shouldShowEmpty = photoGroups.value.isEmpty() && !isLoading.value && !isInitializing && !isSyncingNow,
            isSyncing = isSyncingNow,
            photoGroups = photoGroups,
            isLoading = isLoading,
            isInitializing = isInitializingState
        )
        // Main content: skeleton, empty state or the grid with its status overlay
        HomeTabContent(
            isSyncing = isSyncingNow,
            photoGroups = photoGroups,
            isLoading = isLoading,
            isInitializing = isInitializingState,
            timelineYearCounts = timelineYearCounts,
            selectedFilter = selectedFilterState,
            filters = tabs,
            isMultiSelectMode = isMultiSelectModeState,
            selectedCount = selectedCountState,
            selectedPhotoIds = selectedPhotoIds,
            selectedPhotoId = selectedPhotoIdState,
            lastGridPhotos = lastGridPhotos,
            isFromDownloadNotification = isFromDownloadNotificationState,
            showFullscreen = showFullscreenState,
            scrollState = scrollState,
            isPhotoListPartial = isPhotoListPartial,
            isDraggingScrollbar = isDraggingScrollbar,
            showTopElements = showTopElementsState,
            viewModel = model,
            context = context,
            scope = scope,
            currentFileNumber = currentFileNumber,
            totalFiles = totalFiles,
            uploadProgress = uploadProgress,
            totalProgress = totalProgress,
            lastBackupTime = lastBackupTime,
            currentUploadingFile = currentUploadingFile,
            currentProcessState = currentProcessState,
            onNavigateToStore = onNavigateToStore,
            onNavigateToManageDevices = onNavigateToManageDevices,
            onNavigateToRestoreCategory = onNavigateToRestoreCategory,
            onShowNotification = onShowNotification
        )
    }
}

/**
 * Multi-select counter card with smooth number transitions
 */
@Composable
private fun MultiSelectCounterCard(
    selectedCount: Int,
    maxCount: Int,
    onClearAll: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The container is primaryContainer at 10% alpha, which gives a faint tint behind the outline.
    OutlinedCard(
        modifier = modifier,
        colors = CardDefaults.outlinedCardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.1f)
        )
    ) {
        // The fixed 32dp height keeps the card from changing size when the width of the number
        // text changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .height(32.dp), // Fixed height
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left side: selection count with animated transitions
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.weight(1f)
            ) {
                // For example, with selectedCount 3 and maxCount 50, this box shows "3" and the
                // animated text shows "3 / 50". The 20dp box keeps the left number in a fixed
                // slot.
                Box(
                    modifier = Modifier.size(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "$selectedCount",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                    )
                }
                
                // An 8dp gap separates the static count from the animated "count / max" text.
                Spacer(modifier = Modifier.width(8.dp))
                
                // Smooth number transition animation
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Each change of selectedCount fades the new text in over 150ms while the old
                    // text fades out over 100ms. The outgoing text is gone before the incoming
                    // text is fully shown.
                    AnimatedContent(
                        targetState = selectedCount,
                        transitionSpec = {
                            (fadeIn(animationSpec = tween(150, easing = HomeAnimations.standardEasing)) togetherWith
                             fadeOut(animationSpec = tween(100, easing = HomeAnimations.standardEasing)))
                        },
                        label = "count_animation"
                    ) { count ->
                        Text(
                            text = "$count / $maxCount",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                        )
                    }
                }
            }
            
            // Right side: clear button
            IconButton(
                onClick = onClearAll,
                modifier = Modifier.size(32.dp)
            ) {
                // The 16dp icon sits centred in a 32dp touch target. Its content description gives
                // the button an accessible name.
                Icon(
                    Icons.Default.Clear,
                    contentDescription = "Clear selection",
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

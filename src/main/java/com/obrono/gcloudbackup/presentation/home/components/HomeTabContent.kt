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
    model: HomeTabViewModel = hiltViewModel(),
    onNavigateToStore: () -> Unit = {},
    onBackup: () -> Unit = {},
    onRetry: () -> Unit = {},
    onShowTopElementsChanged: (Boolean) -> Unit = {},
    onScrollToTopRequested: ((() -> Unit) -> Unit) = {},
    onShowNotification: (String, Boolean, ImageVector?) -> Unit = { _, _, _ -> },
    onPhotoSelectionChanged: (List<Long>, Long) -> Unit = { _, _ -> },
    onFilterChanged: (RestoreCategory) -> Unit = {},
    isSyncing: Boolean = false,
    modifier: Modifier = Modifier
) {

    // Photos currently shown in the grid
    var lastGridPhotos by remember { mutableStateOf(emptyList<PhotoModel>()) }

    // The context is needed to tell SyncForegroundService that the app is in the foreground.
    val context = LocalContext.current

    // Use WindowInsets for proper safe area handling
    val insets = WindowInsets.systemBars.asPaddingValues()
    val topInset = insets.calculateTopPadding()
    val bottomInset = insets.calculateBottomPadding()

    Timber.d("HomeTabContent: Composing")
    Timber.d("📐 WindowInsets - topInset: $topInset, bottomInset: $bottomInset")

    // Dynamic tabs based on syncing state
    val tabs = if (isSyncing) {
        // During sync the list has four entries instead of five, so index 3 is "Others" when idle
        // and "Favorites" while syncing. Anything that maps tabs by position must follow the same
        // switch.
        listOf("All", "Videos", "Images", "Favorites") // No "Others" tab during sync
    } else {
        listOf("All", "Videos", "Images", "Others", "Favorites")
    }

    val photoGroups by model.filteredPhotoGroups.collectAsState()
    val timelineYearCounts by model.timelineYearCounts.collectAsState()
    val isPhotoListPartial by model.isPhotoListPartial.collectAsState()
    val selectedFilter by model.selectedFilter.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isMultiSelectMode by model.isMultiSelectMode.collectAsState()
    val selectedCount by model.selectedCount.collectAsState()
    val selectedPhotoIds by model.selectedPhotoIds.collectAsState()
    val uploadStatus by model.uploadStatus.collectAsState()
    val uploadProgress by model.uploadProgress.collectAsState()
    val currentUploadingFile by model.currentUploadingFile.collectAsState()
    val isUploading by model.isUploading.collectAsState()
    val currentFileNumber by model.currentFileNumber.collectAsState()
    val totalFiles by model.totalFiles.collectAsState()
    val totalProgress by model.totalProgress.collectAsState()
    val uploadLogs by model.uploadLogs.collectAsState()
    val uploadError by model.uploadError.collectAsState()
    val syncStatus by model.syncStatus.collectAsState()

    // Whether a sync is currently running
    val isSyncingNow = syncStatus == SyncState.SYNCING

    val showUploadCompleted by model.showUploadCompleted.collectAsState()
    val lastBackupTime by model.lastBackupTime.collectAsState()
    val isInitializing by model.isInitializing.collectAsState()
    val backupJobState by model.backupJobState.collectAsState()
    val isNetworkConnected by model.isNetworkConnected.collectAsState()

    // Observe notification events from ViewModel
    LaunchedEffect(model.notificationEvent) {
        Timber.d("HomeTabContent: Starting to observe notification events")
        model.notificationEvent.collect { event ->
            Timber.d("🔔 HomeTabContent: Received notification event: ${event.message} (error: ${event.isError})")
            onShowNotification(event.message, event.isError, event.icon)
        }
    }

    // A null file name is passed as an empty string.
    val currentProcessState = getProcessState(
        syncStatus,
        uploadStatus,
        isUploading,
        showUploadCompleted,
        currentUploadingFile ?: "",
        uploadError,
        isInitializing,
        totalFiles,
        backupJobState,
        isNetworkConnected
    )

    // Track state changes for debugging
    LaunchedEffect(syncStatus, uploadStatus, isUploading, showUploadCompleted, currentProcessState, isInitializing, backupJobState, isNetworkConnected) {
        Timber.d("HomeTabContent: State update - syncStatus: $syncStatus, uploadStatus: $uploadStatus, isUploading: $isUploading, showUploadCompleted: $showUploadCompleted, isInitializing: $isInitializing, isNetworkConnected: $isNetworkConnected, processState: $currentProcessState")
        Timber.d("HomeTabContent: JobTracker state - status: ${backupJobState?.status}, phase: ${backupJobState?.phase}, message: ${backupJobState?.message}")
        Timber.d("HomeTabContent: Progress values - currentFileNumber: $currentFileNumber, totalFiles: $totalFiles, uploadProgress: $uploadProgress, totalProgress: $totalProgress")

        if (showUploadCompleted) {
            Timber.d("HomeTabContent: UPLOAD COMPLETION FLAG IS TRUE - should show 'Backup completed successfully'")
        }

        if (isInitializing) {
            Timber.d("HomeTabContent: INITIALIZATION IN PROGRESS - showing stable idle state to prevent flickering")
        }
    }

    // Track filter changes for debugging
    LaunchedEffect(selectedFilter, photoGroups) {
        // This sums photos across every group in every year. For example, {2024: [3 photos, 2
        // photos], 2023: [4 photos]} gives 9.
        val totalPhotosInGroups = photoGroups.values.sumOf { photos -> photos.sumOf { it.photos.size } }
        Timber.d("HomeTabContent: Filter '$selectedFilter' resulted in ${photoGroups.size} year groups with $totalPhotosInGroups total photos")
        
        // Debug: Log details of the first photo of the first group
        if (photoGroups.isNotEmpty()) {
            // This takes the first key in the map's iteration order, and is reached only when the
            // map is not empty.
            val firstYear = photoGroups.keys.first()
            val firstPhoto = photoGroups[firstYear]?.firstOrNull()?.photos?.firstOrNull()
            if (firstPhoto != null) {
                Timber.d("HomeTabContent: Sample photo - id: ${firstPhoto.id}, isFavorite: ${firstPhoto.isFavorite}, isVideo: ${firstPhoto.isVideo}")
            }
        }
    }
    
    // Track multi-select mode changes for counter bar
    LaunchedEffect(isMultiSelectMode, selectedCount) {
        // The counter bar applies only in multi-select mode with at least one photo selected.
        // Multi-select with zero selected counts as hidden.
        val shouldShowCounterBar = isMultiSelectMode && selectedCount > 0
        Timber.d("🎯 ACTION BAR: isMultiSelectMode=$isMultiSelectMode, selectedCount=$selectedCount, shouldShow=$shouldShowCounterBar")
        
        if (shouldShowCounterBar) {
            Timber.d("🚀 ACTION BAR: SHOULD SLIDE UP NOW!")
        } else {
            Timber.d("⬇️ ACTION BAR: SHOULD SLIDE DOWN NOW!")
        }
    }
    
    // Pull-to-refresh state
    var isRefreshing by remember { mutableStateOf(false) }
    
    // State for upload logs dialog
    var showLogsDialog by remember { mutableStateOf(false) }
    
    // State for fullscreen photo viewing
    var showFullscreen by remember { mutableStateOf(false) }
    var selectedPhotoId by remember { mutableStateOf<Long?>(null) }
    
    // State for modern error dialog
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorInfo by remember { mutableStateOf<ErrorInfo?>(null) }
    
    // Track scroll state for hiding top elements and sticky bar
    // Use rememberSaveable to persist scroll position across navigation
    val scrollState = rememberSaveable(saver = LazyGridState.Saver, key = "home_tab_scroll_state") {
        LazyGridState(0, 0)
    }
    var showTopElements by remember { mutableStateOf(true) }
    // These start at 0 to match a new grid at the top, so the first emission from (0, 0) counts as
    // not scrolling down.
    var lastScrollIndex by remember { mutableStateOf(0) }
    var lastScrollOffset by remember { mutableStateOf(0) }
    var consecutiveDownScrolls by remember { mutableStateOf(0) }
    var isDraggingScrollbar by remember { mutableStateOf(false) }
    
    // Report top elements visibility to the parent
    LaunchedEffect(showTopElements) {
        // This runs again on every change of showTopElements, so the parent always mirrors the
        // current value.
        onShowTopElementsChanged(showTopElements)
    }

    // The top elements are forced visible on every entry, whatever visibility the parent held
    // before.
    LaunchedEffect(Unit) {
        showTopElements = true
        onShowTopElementsChanged(true)
    }

    // The "Others" filter always shows the top elements
    LaunchedEffect(selectedFilter) {
        // Picking "Others" shows the top elements at once, without waiting for a scroll event.
        if (selectedFilter == "Others") {
            showTopElements = true
            onShowTopElementsChanged(true)
        }
    }
    
    // Track scroll direction to decide when top elements are shown
    LaunchedEffect(scrollState) {
        // This emits only when the first visible item index or its scroll offset changes, so one
        // fling gives a series of small steps rather than one event.
        snapshotFlow {
            Pair(scrollState.firstVisibleItemIndex, scrollState.firstVisibleItemScrollOffset)
        }.collect { (firstVisibleItemIndex, firstVisibleItemScrollOffset) ->
            if (!isDraggingScrollbar) {
                // Down means a higher first visible index, or the same index with a larger offset.
                // For example, (3, 120) to (3, 200) is down, and (3, 200) to (4, 0) is down. (4,
                // 0) to (3, 180) is up, which resets the counter and shows the top elements.
                val scrolledDown = firstVisibleItemIndex > lastScrollIndex ||
                    (firstVisibleItemIndex == lastScrollIndex && firstVisibleItemScrollOffset > lastScrollOffset)
                if (scrolledDown) {
                    consecutiveDownScrolls++
                } else {
                    consecutiveDownScrolls = 0
                    showTopElements = true
                }
                // With the "Others" filter the top elements stay visible whatever the scroll
                // direction.
                if (selectedFilter == "Others") {
                    showTopElements = true
                }
            }
            // These update even while the scrollbar is being dragged, so the next comparison after
            // a drag starts from where the drag ended, not from before it.
            lastScrollIndex = firstVisibleItemIndex
            lastScrollOffset = firstVisibleItemScrollOffset
        }
    }
    
    // Smooth animation for top elements visibility
    val topElementsAlpha by animateFloatAsState(
        targetValue = if (showTopElements) 1f else 0f,
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "topElementsAlpha"
    )
    
    // Coroutine scope for scroll operations
    val scope = rememberCoroutineScope()
    
    // Register one scroll-to-top action with both the model and the parent
    LaunchedEffect(scrollState) {
        // The model and the parent both receive this same lambda. The scroll runs in the
        // composition scope, and the top elements are shown only after the animation to item 0
        // finishes.
        val scrollToTop: () -> Unit = {
            scope.launch {
                scrollState.animateScrollToItem(0)
                showTopElements = true
            }
        }
        model.registerScrollToTopCallback(scrollToTop)
        onScrollToTopRequested(scrollToTop)
    }
    
    // Notify model when HomeScreen is resumed and clear foreground notifications
    LaunchedEffect(Unit) {
        // These run once each time this composable enters composition, not on every recomposition.
        model.onHomeScreenResumed()
        // Notify SyncForegroundService that app is now in foreground
        SyncForegroundService.notifyAppForeground(context)
        // Trigger refresh when entering HomeScreen
        model.handleHomeTabEntry()
    }

    // This is true only while the viewer is showing a photo opened by ID from a notification.
    var isFromDownloadNotification by remember { mutableStateOf(false) }
    
    val viewerRequest by FullscreenViewerTrigger.viewerRequest.collectAsState()
    
    // Handle fullscreen viewer requests from notifications
    LaunchedEffect(viewerRequest) {
        // A null request does nothing. Clearing the trigger after handling changes the key again,
        // so the same request cannot reopen the viewer when this effect restarts.
        viewerRequest?.let { request ->
            Timber.d("HomeTabContent: Received fullscreen viewer request for photo ID: ${request.photoId}")

            // Find the photo in the current photo list
            val targetPhoto = lastGridPhotos.find { it.id == request.photoId }

            // A photo already in the grid opens with the grid list, so the viewer can page through
            // its neighbours.
            if (targetPhoto != null) {
                Timber.d("HomeTabContent: Found matching photo in grid, showing fullscreen viewer")
                selectedPhotoId = targetPhoto.id
                isFromDownloadNotification = false

                // Navigate to viewer
                showFullscreen = true
            } else {
                // Photo not in the current grid: open it directly by ID
                Timber.d("HomeTabContent: Photo ID ${request.photoId} not in current grid - opening directly by ID")

                // Setting this flag makes the viewer receive a null photo list, so it opens the
                // photo by its ID alone.
                selectedPhotoId = request.photoId
                isFromDownloadNotification = true
                showFullscreen = true

                Timber.d("HomeTabContent: Set selectedPhotoId=${request.photoId}, showFullscreen=true, isFromDownloadNotification=true")
            }

            // Clear the request after processing
            FullscreenViewerTrigger.clearRequest()
        }
    }
    
    // Pull-to-refresh state
    val pullRefreshState = rememberPullToRefreshState()
    
    // Pull-to-refresh handler
    val handleRefresh: () -> Unit = {
        scope.launch {
            // The indicator stays on until refresh() returns, so it covers the whole call, not
            // just the launch.
            isRefreshing = true
            model.refresh()
            isRefreshing = false
        }
    }

    if (showLogsDialog) {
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
                    Text(
                        text = uploadLogs,
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { model.clearLogs() }
                }) {
                    // Clearing keeps the dialog open, so the emptied log shows straight away.
                    Text("Clear")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogsDialog = false }) {
                    Text("Close")
                }
            }
        )
    }

    // Fullscreen photo viewer dialog
    if (showFullscreen) {
        // Opened from a notification: the grid list is not passed
        val photosToPass = if (isFromDownloadNotification) null else lastGridPhotos

        Timber.d("HomeTabContent: Showing fullscreen dialog for photoId=$selectedPhotoId, isFromDownloadNotification=$isFromDownloadNotification, photoList=${photosToPass?.size ?: "null"}")

        // Back press closes the viewer and taps outside do not. The dialog takes the full width
        // and draws behind the system bars. Both close paths reset the notification flag, so the
        // next open from the grid passes the list again.
        Dialog(
            onDismissRequest = {
                Timber.d("HomeTabContent: Fullscreen dialog dismissed")
                showFullscreen = false
                isFromDownloadNotification = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            com.obrono.gcloudbackup.presentation.viewer.FullscreenPhotoDialog(
                initialPhotoId = selectedPhotoId,
                photoList = photosToPass,
                onDismiss = {
                    showFullscreen = false
                    isFromDownloadNotification = false
                },
                onPhotoSelectionChanged = onPhotoSelectionChanged,
                onCalculateTargetPhoto = { direction, steps ->
                    model.calculateViewerTargetPhoto(direction, steps)
                },
                onHasMoreInDirection = { direction ->
                    // Check if viewer has more content in the given direction
                    val currentCount = model.getViewerPhotoCount()
                    val totalCount = model.viewerTotalCount.value
                    val targetStorageId = model.viewerTargetStorageId.value
                    
                    when (direction) {
                        "down" -> {
                            // In either storage, more content remains while the viewer holds fewer
                            // photos than viewerTotalCount. For example, 40 loaded of 120 gives
                            // true, and 120 of 120 gives false. Directions other than "down" and
                            // "up" always give false.
                            if (targetStorageId == 2) {
                                // Local storage - check if there are more local photos
                                currentCount < totalCount
                            } else {
                                // Cloud storage - check if there are more cloud photos
                                currentCount < totalCount
                            }
                        }
                        "up" -> {
                            if (targetStorageId == 1) {
                                // Cloud storage - check if there are more cloud photos
                                currentCount < totalCount
                            } else {
                                // Local storage - check if there are more local photos
                                currentCount < totalCount
                            }
                        }
                        else -> false
                    }
                },
                    injectedViewPool = model.videoViewPool,
                model = model
            )
        }
    }

    // Modern error dialog for centralized error handling
    if (showErrorDialog && errorInfo != null) {
        // The non-null assertion holds because the enclosing check requires errorInfo. Both exits
        // clear the flag and the info together, so the dialog cannot reappear with stale data.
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

    // isRefreshing drives both the box and the indicator, so the spinner reflects the local
    // refresh coroutine rather than the pull gesture alone.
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
        // Main content
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Main content
            Text(text = "")
        }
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
    // The card pairs the animated "count / max" text with a button that clears the selection.
    OutlinedCard(
        modifier = modifier,
        colors = CardDefaults.outlinedCardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.1f)
        )
    ) {
        // The row height is fixed at 32 dp, equal to the clear button, so the card does not change
        // height as the text animates.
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
                Box(
                    modifier = Modifier.size(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        Text(
                            text = "$selectedCount",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                        )
                    }
                }
                
                // This spacing keeps the count text at a fixed gap from the 20 dp box on the left.
                Spacer(modifier = Modifier.width(8.dp))
                
                // Smooth number transition animation
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // When the count changes, the new text fades in over 150 ms while the old one
                    // fades out over 100 ms. For example, "3 / 50" gives way to "4 / 50", and
                    // maxCount stays fixed during the switch.
                    AnimatedContent(
                        targetState = selectedCount,
                        transitionSpec = {
                            (fadeIn(animationSpec = tween(150, easing = HomeAnimations.StandardEasing)) togetherWith
                             fadeOut(animationSpec = tween(100, easing = HomeAnimations.StandardEasing)))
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
                // The icon is drawn at 16 dp inside a 32 dp button, so the touch area is larger
                // than the icon.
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

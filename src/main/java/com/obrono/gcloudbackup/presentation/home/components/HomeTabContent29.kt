/*
 * Builds the Home tab body, choosing between three mutually exclusive layouts from the loading
 * flags, the photo map and the sync flag: a skeleton grid, an empty or "Others" state, or the
 * dated photo grid with the status card and filter chips drawn over it. The first two layouts end
 * the function with an early return, so only one layout is composed per pass. Every layout gets
 * its data as State or MutableState holders from the caller, reads the account-expired and
 * device-disconnected flows from HomeTabViewModel, and sends user actions back to the view model
 * or to the navigation callbacks. Grid taps write the caller-owned selectedPhotoId,
 * lastGridPhotos, isFromDownloadNotification and showFullscreen, which the caller uses to open the
 * fullscreen viewer.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.FilterChips
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.navigation.RestoreCategory
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Pull-to-refresh content of the Home tab.
 * Shows a skeleton while loading, an empty state with status card and filters,
 * or the photo grid with the status card and filter chips as an overlay.
 */
@Composable
fun BoxScope.HomeTabContent(
    // Backup state
    isSyncing: Boolean,
    // Main list data
    photoGroups: State<Map<String, List<PhotoDateGroup>>>,
    isLoading: State<Boolean>,
    isInitializing: State<Boolean>,
    // Timeline data
    timelineYearCounts: State<Map<String, Int>>,
    // Filter state
    selectedFilter: State<String>,
    filters: List<String>,
    // Multi-select state
    isMultiSelectMode: State<Boolean>,
    selectedCount: State<Int>,
    selectedPhotoIds: State<Set<Long>>,
    selectedPhotoId: MutableState<Long?>,
    lastGridPhotos: MutableState<List<PhotoModel>>,
    isFromDownloadNotification: MutableState<Boolean>,
    showFullscreen: MutableState<Boolean>,
    scrollState: LazyGridState,
    isPhotoListPartial: State<Boolean>,
    isDraggingScrollbar: MutableState<Boolean>,
    showTopElements: MutableState<Boolean>,
    // ViewModel and context
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    // Backup progress
    currentFileNumber: State<Int>,
    totalFiles: State<Int>,
    uploadProgress: State<Float>,
    totalProgress: State<Float>,
    lastBackupTime: State<String>,
    currentUploadingFile: State<String?>,
    currentProcessState: ProcessState,
    // Navigation callbacks
    onNavigateToStore: () -> Unit,
    onNavigateToManageDevices: () -> Unit,
    onNavigateToRestoreCategory: (RestoreCategory) -> Unit,
    onShowNotification: (message: String, isSuccess: Boolean, icon: ImageVector) -> Unit
) {
    // The skeleton appears only while nothing is cached: with isLoading true and an empty map it
    // shows, but once one group exists loading continues behind the real grid.
    val showSkeleton = (isLoading.value || isInitializing.value) && photoGroups.value.isEmpty()
    // Requires every activity flag to be false as well. An empty map while isSyncing is true and
    // nothing is loading matches neither this nor the skeleton, so it falls through to the main
    // grid with no groups.
    val showInitial = photoGroups.value.isEmpty() && !isLoading.value && !isInitializing.value && !isSyncing

    // Keyed on both derived flags and the group count, so the debug line is written again only
    // when the chosen layout or the number of groups changes, not on every recomposition.
    LaunchedEffect(showSkeleton, showInitial, photoGroups.value.size) {
        // The extra flags are read as they stand when the effect starts and are not keys, so a
        // change to them alone writes no log line.
        Timber.d("HomeTabContent: showSkeleton=$showSkeleton, showInitial=$showInitial, groups=${photoGroups.value.size}, isLoading=${isLoading.value}, isInitializing=${isInitializing.value}, isSyncing=$isSyncing")
    }
    
    // Show loading skeleton
    if (showSkeleton) {
        // Observe expiry/disconnect flags
        val accountExpired by viewModel.isAccountExpired.collectAsState()
        // The two flags are collected inside this branch and the same collection is repeated in
        // the other two layouts, so each layout observes them only while it is composed.
        val deviceDisconnected by viewModel.isDeviceDisconnected.collectAsState()
        // Card, chips and skeleton are stacked, and the skeleton takes the remaining height
        // through weight(1f), so the card and chips stay at their natural size.
        Column(modifier = Modifier.fillMaxSize()) {
            // Status Card - Using UnifiedStatusCard for all states
            Timber.tag("UPLOAD_PROGRESS").d("HomeTabContent PASSING TO UnifiedStatusCard: currentFileNumber=${currentFileNumber.value}, totalFiles=${totalFiles.value}, fileProgress=${uploadProgress.value}, totalProgress=${totalProgress.value}")
            // Each upload action launches, on the caller's scope, the block returned by
            // onStartUpload, onRetryUpload or onStopService for the view model, so the button
            // click does not wait for the work. Start and stop clicks log an analytics event
            // first; resume and retry clicks log nothing.
            UnifiedStatusCard(
                stateType = currentProcessState,
                backupProgress = lastBackupTime.value,
                currentUploadingFile = currentUploadingFile.value ?: "",
                currentFileNumber = currentFileNumber.value,
                totalFiles = totalFiles.value,
                fileProgress = uploadProgress.value,
                totalProgress = totalProgress.value,
                accountExpired = accountExpired,
                deviceDisconnected = deviceDisconnected,
                isLoading = isInitializing.value,
                isMultiSelectMode = isMultiSelectMode.value,
                selectedCount = selectedCount.value,
                onDisableMultiSelectMode = {
                    viewModel.disableMultiSelectMode()
                },
                onBackupNow = {
                    // Log button click for analytics
                    AnalyticsHelper.logButtonClick(context, "Screen Home - action - Backup Now")
                    scope.launch(block = onStartUpload(viewModel))
                },
                onResumeBackup = {
                    scope.launch(block = onRetryUpload(viewModel))
                },
                onStopBackup = {
                    // Log button click for analytics
                    AnalyticsHelper.logButtonClick(context, "Screen Home - action - Stop Backup")
                    scope.launch(block = onStopService(viewModel))
                },
                onStartBackup = {
                    // Log button click for analytics
                    AnalyticsHelper.logButtonClick(context, "Screen Home - action - Backup Now")
                    scope.launch(block = onStartUpload(viewModel))
                },
                onStopUpload = {
                    // Log button click for analytics
                    AnalyticsHelper.logButtonClick(context, "Screen Home - action - Stop Backup")
                    scope.launch(block = onStopService(viewModel))
                },
                onResumeUpload = {
                    scope.launch(block = onRetryUpload(viewModel))
                },
                onRenewAccount = {
                    Timber.d("HomeTabContent: UnifiedStatusCard onNavigateToStore callback triggered")
                    onNavigateToStore()
                },
                onRetry = {
                    scope.launch(block = onRetryUpload(viewModel))
                },
                onReconnectDevice = onNavigateToManageDevices,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
            
            // Filter chips
            FilterChips(
                filters = filters,
                selectedFilter = selectedFilter.value,
                onFilterSelected = { viewModel.updateSelectedFilter(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
            
            // Grid skeleton loading
            PhotoGridSkeletonLoader(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                itemCount = 30,
                columns = 3
            )
        }
        // Leaves the function so that neither the empty state nor the grid is composed under the
        // skeleton.
        return
    }
    
    // Show empty state
    if (showInitial) {
        // Because the inner Column fills the whole box, the centring given here has no visible
        // effect on it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Same card, chips and body order as the skeleton layout, with the body again taking
            // the remaining height through weight(1f).
            Column(modifier = Modifier.fillMaxSize()) {
                // Status Card - Using UnifiedStatusCard for all states
                val accountExpired by viewModel.isAccountExpired.collectAsState()
                val deviceDisconnected by viewModel.isDeviceDisconnected.collectAsState()
                // Matches the skeleton card except for the helpers: resume and retry use
                // onUploadRetry, and both stop actions use onStopServiceSecond.
                UnifiedStatusCard(
                    stateType = currentProcessState,
                    backupProgress = lastBackupTime.value,
                    currentUploadingFile = currentUploadingFile.value ?: "",
                    currentFileNumber = currentFileNumber.value,
                    totalFiles = totalFiles.value,
                    fileProgress = uploadProgress.value,
                    totalProgress = totalProgress.value,
                    accountExpired = accountExpired,
                    deviceDisconnected = deviceDisconnected,
                    isLoading = isInitializing.value,
                    isMultiSelectMode = isMultiSelectMode.value,
                    selectedCount = selectedCount.value,
                    onDisableMultiSelectMode = {
                        viewModel.disableMultiSelectMode()
                    },
                    onBackupNow = {
                        // Log button click for analytics
                        AnalyticsHelper.logButtonClick(context, "Screen Home - action - Backup Now")
                        scope.launch(block = onStartUpload(viewModel))
                    },
                    onResumeBackup = {
                        scope.launch(block = onUploadRetry(viewModel))
                    },
                    onStopBackup = {
                        // Log button click for analytics
                        AnalyticsHelper.logButtonClick(context, "Screen Home - action - Stop Backup")
                        scope.launch(block = onStopServiceSecond(viewModel))
                    },
                    onStartBackup = {
                        // Log button click for analytics
                        AnalyticsHelper.logButtonClick(context, "Screen Home - action - Backup Now")
                        scope.launch(block = onStartUpload(viewModel))
                    },
                    onStopUpload = {
                        // Log button click for analytics
                        AnalyticsHelper.logButtonClick(context, "Screen Home - action - Stop Backup")
                        scope.launch(block = onStopServiceSecond(viewModel))
                    },
                    onResumeUpload = {
                        scope.launch(block = onUploadRetry(viewModel))
                    },
                    onRenewAccount = {
                        Timber.d("HomeTabContent: UnifiedStatusCard onNavigateToStore callback triggered")
                        onNavigateToStore()
                    },
                    onRetry = {
                        scope.launch(block = onUploadRetry(viewModel))
                    },
                    onReconnectDevice = onNavigateToManageDevices,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                )
                
                // Filter chips
                FilterChips(
                    filters = filters,
                    selectedFilter = selectedFilter.value,
                    onFilterSelected = { viewModel.updateSelectedFilter(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )
                
                // Show Others content for "Others" filter, otherwise empty state
                if (selectedFilter.value == "Others") {
                    // The "Others" filter shows its category list even when no photos are loaded,
                    // so restore categories stay reachable from an empty library.
                    OthersContent(
                        onNavigateToRestoreCategory = onNavigateToRestoreCategory,
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                    )
                } else {
                    // Empty state
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                    ) {
                        // One text row built from the filter label, so selecting "Videos" reads
                        // "No Videos to show".
                        item {
                            // Empty state for the selected filter
                            Text(
                                text = "No ${selectedFilter.value} to show",
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
            }
        }
        // Stops here so the grid and its overlay are never composed on top of the empty state.
        return
    }
    
    // Main content when data is available
    val accountExpired by viewModel.isAccountExpired.collectAsState()
    // Collected after both early returns, so this pair exists only while the grid layout is shown.
    val deviceDisconnected by viewModel.isDeviceDisconnected.collectAsState()

    // Local handler for a tap on a grid cell. It works through the view model in multi-select mode
    // and through the caller's fullscreen state otherwise.
    fun onClickInGrid(photo: PhotoModel) {
        // Flattens the map in its iteration order, then each date group's photos. For example, two
        // keys holding one group of 3 photos and one group of 2 photos give a single list of 5.
        val groups = photoGroups.value.values.flatten().flatMap { it.photos }
        // Written before the mode check, so the caller's copy of the visible photo order is
        // refreshed on every tap, selection taps included.
        lastGridPhotos.value = groups
        // Logs the list size and the first five ids only, which keeps the line short for large
        // libraries.
        Timber.d("[GRID CLICK] Grid photo count: ${groups.size}, first 5 IDs: ${groups.take(5).map { it.id }}")
        // The mode is read at tap time from the State holder, so a tap that lands just after the
        // mode changes follows the new mode.
        if (isMultiSelectMode.value) {
            // togglePhotoSelection returns false when the toggle is refused; the selected set
            // itself is kept by the view model and reaches the grid through selectedPhotoIds.
            val selectionSuccess = viewModel.togglePhotoSelection(photo.id)
            // Only a refused toggle gives feedback; a successful select or deselect shows nothing
            // here.
            if (!selectionSuccess) {
                // Notify when the selection limit is reached
                val message = context.getString(R.string.toast_max_selection_reached, 200)
                // The notice is marked as not a success and uses the warning icon; the limit shown
                // is the 200 formatted into the string, not a value read from the view model.
                onShowNotification(message, false, Icons.Default.Warning)
            }
        } else {
            // A normal tap opens the viewer by setting the three caller-owned flags below instead
            // of navigating.
            Timber.d("HomeTabContent: Photo clicked, opening fullscreen viewer for photo ${photo.id}")
            // The caller's viewer reads this id to know which photo to open.
            selectedPhotoId.value = photo.id
            // Cleared so that a viewer opened from the grid is not treated as one opened from a
            // download notification.
            isFromDownloadNotification.value = false
            // Set last, after the id and the source flag are in place.
            showFullscreen.value = true
        }
    }

    // A long press starts multi-select mode and selects the pressed photo in one gesture.
    fun onLongPressInGrid(photo: PhotoModel) {
        // While multi-select is already on, a long press does nothing; taps handle selection then.
        if (!isMultiSelectMode.value) {
            // Must come before the toggle so the first selection is made inside the new mode.
            viewModel.enableMultiSelectMode()
            // The returned Boolean is ignored here, so no limit notice is shown for this first
            // pick.
            viewModel.togglePhotoSelection(photo.id)
        }
    }
    
    // Later children are drawn on top, so the overlay declared after the grid sits above it while
    // the grid still fills the whole box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Grid occupies full space (no top padding; overlay sits above)
        if (selectedFilter.value == "Others") {
            // Starts 140.dp down, whereas the photo grid fills the box with no top offset and lets
            // the overlay cover its upper part.
            OthersContent(
                onNavigateToRestoreCategory = onNavigateToRestoreCategory,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 140.dp)
            )
        } else {
            // All selection rules stay in the view model; the grid only receives the current mode,
            // the selected ids and query lambdas, and reports taps, header toggles, scrollbar
            // drags and the request to show the top elements.
            PhotoGridWithHeaders(
                photoGroups = photoGroups.value,
                onPhotoClick = { onClickInGrid(it) },
                onPhotoLongPress = { onLongPressInGrid(it) },
                onHeaderSelectionChange = { yearMonth, dateString, isSelected ->
                    // Header checkbox toggles the whole date group
                    if (isSelected) {
                        // A checked header selects every photo in the group given by its yearMonth
                        // and dateString keys.
                        viewModel.selectAllInDateGroup(yearMonth, dateString)
                    } else {
                        // An unchecked header clears the whole group, even when only some of its
                        // photos were selected.
                        viewModel.deselectAllInDateGroup(yearMonth, dateString)
                    }
                },
                scrollState = scrollState,
                selectedFilter = selectedFilter.value,
                isMultiSelectMode = isMultiSelectMode.value,
                selectedPhotoIds = selectedPhotoIds.value,
                areAllPhotosSelectedInDateGroup = { yearMonth, dateString ->
                    // Tri-state query functions for the headers
                    viewModel.areAllPhotosSelectedInDateGroup(yearMonth, dateString)
                },
                areAnyPhotosSelectedInDateGroup = { yearMonth, dateString ->
                    viewModel.areAnyPhotosSelectedInDateGroup(yearMonth, dateString)
                },
                onScrollbarDrag = { isDragging ->
                    Timber.d("HomeTabContent: Scrollbar drag state changed to: $isDragging")
                    isDraggingScrollbar.value = isDragging
                },
                onSetShowTopElements = {
                    showTopElements.value = true
                },
                timelineYearCounts = timelineYearCounts.value,
                isPartial = isPhotoListPartial.value,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Overlay: Status Card + Filter Chips
        val cardsVisible = showTopElements.value
        // Enter fades in over 400 ms while sliding down from a quarter of the overlay's height
        // above its place, so a 200 px overlay starts 50 px up. Exit is shorter at 250 ms and
        // slides back by the same quarter. This file only ever sets showTopElements to true,
        // through onSetShowTopElements.
        AnimatedVisibility(
            visible = cardsVisible,
            enter = fadeIn(animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)) +
                    slideInVertically(animationSpec = tween(400, easing = FastOutSlowInEasing), initialOffsetY = { -it / 4 }),
            exit = fadeOut(animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)) +
                   slideOutVertically(animationSpec = tween(250, easing = FastOutSlowInEasing), targetOffsetY = { -it / 4 }),
            modifier = Modifier.align(Alignment.TopCenter)
        ) {
            // Unlike the two earlier layouts, this card logs no analytics events, and its stop
            // actions use onUploadStopService for onStopBackup and onCancelUpload for
            // onStopUpload.
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 0.dp)) {
                // Status card
                UnifiedStatusCard(
                    stateType = currentProcessState,
                    backupProgress = lastBackupTime.value,
                    currentUploadingFile = currentUploadingFile.value ?: "",
                    currentFileNumber = currentFileNumber.value,
                    totalFiles = totalFiles.value,
                    fileProgress = uploadProgress.value,
                    totalProgress = totalProgress.value,
                    accountExpired = accountExpired,
                    deviceDisconnected = deviceDisconnected,
                    isLoading = isInitializing.value,
                    isMultiSelectMode = isMultiSelectMode.value,
                    selectedCount = selectedCount.value,
                    onDisableMultiSelectMode = { viewModel.disableMultiSelectMode() },
                    onBackupNow = { scope.launch(block = onStartUpload(viewModel)) },
                    onResumeBackup = { scope.launch(block = onUploadRetry(viewModel)) },
                    onStopBackup = { scope.launch(block = onUploadStopService(viewModel)) },
                    onStartBackup = { scope.launch(block = onStartUpload(viewModel)) },
                    onStopUpload = { scope.launch(block = onCancelUpload(viewModel)) },
                    onResumeUpload = { scope.launch(block = onUploadRetry(viewModel)) },
                    onRenewAccount = {
                        Timber.d("HomeTabContent: UnifiedStatusCard onNavigateToStore callback triggered")
                        onNavigateToStore()
                    },
                    onRetry = { scope.launch(block = onUploadRetry(viewModel)) },
                    onReconnectDevice = onNavigateToManageDevices,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                )

                // Filter chips
                FilterChips(
                    filters = filters,
                    selectedFilter = selectedFilter.value,
                    onFilterSelected = { viewModel.updateSelectedFilter(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
        }
    }
}

/*
 * Shows AI search results as a scaffold with a top bar, a paged results grid and a bottom action
 * bar, all driven by state flows collected from AISearchResultsViewModel. Scrolling near the end
 * of the grid asks the view model for another page. The bottom bar and the share, more-options and
 * delete sheets turn user choices into view-model calls, most of them run only after an
 * interstitial ad, whose callback also preloads the next ad. Deletes that need system consent go
 * through an intent-sender launcher, whose result goes back to the view model through whichever
 * pending id list is set. A photo viewer and a deletion progress card are drawn over the scaffold
 * while their states are non-null, and one message-and-icon slot carries short notifications to
 * the content.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.ai.components.AISearchResultsBottomBar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchFilter
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.MultiSelectMoreOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch
import timber.log.Timber

private const val VIDEO_TYPE = 2

/**
 * Hosts the whole screen and keeps the sheet visibility and notification state locally, while
 * selection, paging and deletion state live in the view model; the callbacks let the parent handle
 * navigation and react to multi-select mode.
 */
@Composable
fun AISearchResultsScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onPhotoClick: (fileId: Long) -> Unit = {},
    onAddToAlbum: (fileIds: List<Long>) -> Unit = {},
    onMultiSelectModeChanged: (Boolean) -> Unit = {},
    model: AISearchResultsViewModel = hiltViewModel(),
) {
    Timber.d("AISearchResultsScreen: Composing")
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    // One grid state is shared by the load-more detection below and the content grid, so both see
    // the same scroll position.
    val gridState = rememberLazyGridState()

    // Keyed on Unit, so the screen view is logged once each time this screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen AI Search Results")
    }

    // The State objects, not just their values, are kept so the top bar and content can be handed
    // the holders and read the values themselves.
    val uiStateHolder = model.uiState.collectAsState()
    val uiState by uiStateHolder
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsState()
    val filteredFilesHolder = model.filteredFiles.collectAsState()
    val groupedFilesHolder = model.groupedFiles.collectAsState()
    val selectedFilter by model.selectedFilter.collectAsState()
    val photoViewerSnapshot by model.photoViewerSnapshot.collectAsState()
    val isMultiSelectModeHolder = model.isMultiSelectMode.collectAsState()
    val isMultiSelectMode by isMultiSelectModeHolder
    val selectedFileIdsHolder = model.selectedItemIds.collectAsState()
    val selectedCountHolder = model.selectedCount.collectAsState()
    val selectedCount by selectedCountHolder

    // Notify parent when multi-select mode changes
    LaunchedEffect(isMultiSelectMode) {
        onMultiSelectModeChanged(isMultiSelectMode)
    }

    DisposableEffect(Unit) {
        // The block must end in a DisposableEffectResult, so the value returned here decides what
        // runs when the screen leaves composition.
        DisposeOnMultiSelectModeChanged(onMultiSelectModeChanged)
    }

    // Download banner state
    val downloadBannerState = model.downloadBannerState.collectAsState()

    val deleteResult by model.deleteResult.collectAsState()
    val bothDeleteState by model.bothDeleteState.collectAsState()
    val pendingBothDeleteFileIds by model.pendingBothDeleteFileIds.collectAsState()
    val pendingLocalDeleteFileIds by model.pendingLocalDeleteFileIds.collectAsState()
    val pendingDeleteOperation = model.pendingDeleteOperation.collectAsState()

    // Delete UI state
    var showDeleteBottomSheet by remember { mutableStateOf(false) }
    // Share bottom sheet state
    var showShareSheet by remember { mutableStateOf(false) }
    // More options bottom sheet state
    var showMoreSheet by remember { mutableStateOf(false) }
    // Notification message state
    val notificationMessageHolder = remember { mutableStateOf<String?>(null) }
    // Message and icon are set and cleared together by the two helpers below, and the holders are
    // passed to the content, which reads them.
    var notificationMessage by notificationMessageHolder
    val notificationIconHolder = remember { mutableStateOf<ImageVector?>(null) }
    var notificationIcon by notificationIconHolder

    // Only one notification exists at a time, so a second call before the first is cleared
    // replaces it.
    fun showNotification(message: String, icon: ImageVector? = null) {
        notificationMessage = message
        notificationIcon = icon
    }

    fun clearNotification() {
        notificationMessage = null
        notificationIcon = null
    }

    // The system consent result is sent to both handlers whose pending id list is non-null, so a
    // local-only and a both-places delete each get the same granted flag.
    val deleteLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val permissionGranted = result.resultCode == Activity.RESULT_OK
        Timber.d("AISearchResultsScreen: Delete permission result: granted=$permissionGranted")
        pendingLocalDeleteFileIds?.let { model.handleLocalDeletePermissionResult(it, permissionGranted) }
        pendingBothDeleteFileIds?.let { model.handleBothDeletePermissionResult(it, permissionGranted) }
    }

    // Only a RequiresPermission result opens the system consent dialog, and every other result is
    // ignored here; a launch failure is logged and the pending ids keep their values.
    LaunchedEffect(deleteResult) {
        when (val result = deleteResult) {
            is DeleteResult.RequiresPermission -> {
                try {
                    val intentSenderRequest = IntentSenderRequest.Builder(result.intent.intentSender).build()
                    deleteLauncher.launch(intentSenderRequest)
                } catch (e: Exception) {
                    Timber.e(e, "AISearchResultsScreen: Error launching delete permission")
                }
            }
            else -> { }
        }
    }

    // Collects for as long as the screen stays composed and shows one short toast per emission
    // from the view model.
    LaunchedEffect(Unit) {
        model.maxSelectionReached.collect {
            android.widget.Toast.makeText(
                context,
                context.getString(R.string.max_selection_limit_reached),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Back is only intercepted while multi-select is on, where it leaves selection mode instead of
    // navigating; otherwise the normal back handling applies.
    BackHandler(enabled = isMultiSelectMode) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        model.disableMultiSelectMode()
    }

    // Infinite scroll detection
    val shouldLoadMore = remember {
        // derivedStateOf only reports a change when the boolean flips, not on every scroll frame.
        // For example, with 40 grid items and last visible index 35, 35 >= 35 is true; with 0
        // items it is always false, even though the index defaults to 0.
        derivedStateOf {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItemsCount = gridState.layoutInfo.totalItemsCount
            lastVisibleItem >= totalItemsCount - 5 && totalItemsCount > 0
        }
    }

    // Restarts whenever proximity, hasMore or isLoadingMore changes, so after a page finishes
    // loading while the user is still near the end, another load fires, and while a load is
    // running the guard stops duplicates.
    LaunchedEffect(shouldLoadMore.value, uiState.hasMore, uiState.isLoadingMore) {
        if (shouldLoadMore.value && uiState.hasMore && !uiState.isLoadingMore) {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItemsCount = gridState.layoutInfo.totalItemsCount
            Timber.d("[AiPagination] Grid scroll: LOAD MORE triggered (lastVisible=$lastVisibleItem, totalGridItems=$totalItemsCount)")
            model.loadMore()
        }
    }

    // The when is exhaustive over the three filters, so a new filter value will not compile until
    // it gets a label here.
    val filterText = when (selectedFilter) {
        AISearchFilter.ALL -> stringResource(R.string.ai_search_filter_all)
        AISearchFilter.IMAGES -> stringResource(R.string.ai_search_filter_images)
        AISearchFilter.VIDEOS -> stringResource(R.string.ai_search_filter_videos)
    }

    LaunchedEffect(Unit) {
        model.interstitialAdUtil.loadInterstitialAd(context)
    }

    // Takes action strings from the bottom bar; an empty selection, or any string not matched
    // below, does nothing beyond the haptic and log.
    fun handleMultiSelectAction(action: String) {
        Timber.d("AISearchResultsScreen: Multi-select action: $action")
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)

        val selectedFiles = model.getSelectedFiles()
        if (selectedFiles.isEmpty()) {
            Timber.w("No files selected for action: $action")
            return
        }

        when (action) {
            "add_to_album" -> {
                // Ids are captured before multi-select is disabled, because leaving the mode may
                // clear the selection.
                val albumSelectedFileIds = selectedFiles.map { it.id }
                onAddToAlbum(albumSelectedFileIds)
                model.disableMultiSelectMode()
            }
            "download" -> {
                // The download starts only in the ad's completion callback, which first preloads
                // the next ad and then runs the suspending download in the screen's scope.
                model.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    model.interstitialAdUtil.loadInterstitialAd(context)
                    scope.launch {
                        downloadSelectedFiles(selectedFiles, model, context, ::showNotification, ::clearNotification)
                    }
                }
            }
            "share" -> {
                showShareSheet = true
            }
            "more" -> {
                showMoreSheet = true
            }
        }
    }

    // The selection is read before the ad is shown, so the files acted on are those selected when
    // the sheet option was tapped; unlike the bottom-bar actions, there is no empty-selection
    // check here.
    fun handleShareOptionSelected(action: String) {
        showShareSheet = false
        val selectedFiles = model.getSelectedFiles()

        if (action == "send_file") {
            model.interstitialAdUtil.showInterstitialAd(context as Activity) {
                model.interstitialAdUtil.loadInterstitialAd(context)
                scope.launch {
                    sendSelectedFiles(model, selectedFiles, context, ::showNotification, ::clearNotification)
                }
            }
        } else if (action == "share_link") {
            model.interstitialAdUtil.showInterstitialAd(context as Activity) {
                model.interstitialAdUtil.loadInterstitialAd(context)
                // Loading results are ignored; success opens a chooser with the link and leaves
                // multi-select, while an error shows a warning and keeps the selection so the user
                // can retry.
                model.createShareLinkAsync(selectedFiles) { result: CreateShareLinkResult ->
                    when (result) {
                        is CreateShareLinkResult.Loading -> { /* no-op */ }
                        is CreateShareLinkResult.Success -> {
                            val shareIntent = model.createShareLinkIntent(result.shareUrl)
                            val chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_via))
                            (context as Activity).startActivity(chooser)
                            model.disableMultiSelectMode()
                        }
                        is CreateShareLinkResult.Error -> {
                            showNotification(result.message, Icons.Filled.Warning)
                        }
                    }
                }
            }
        }
    }

    // Favorite and unfavorite run directly without an ad, restore waits for the ad, and delete
    // only opens the delete sheet; other strings do nothing.
    fun handleMoreOptionSelected(action: String) {
        showMoreSheet = false
        val selectedFiles = model.getSelectedFiles()

        when (action) {
            "favorite" -> {
                scope.launch {
                    val currentPhotos = model.getSelectedPhotoModels()
                    val result = model.updatePhotosAndWaitForResult(photos = currentPhotos, targetFavoriteState = true)
                    // Both notifications go into the same slot, so with 3 processed and 1 failed
                    // the failure message replaces the success one.
                    if (result.processedCount > 0) {
                        showNotification(context.getString(R.string.files_favorited, result.processedCount), Icons.Filled.Star)
                    }
                    if (result.failedCount > 0) {
                        showNotification(context.getString(R.string.favorite_operation_failed, result.failedCount), Icons.Filled.Warning)
                    }
                    // Multi-select ends whether the update succeeded, partly failed or processed
                    // nothing.
                    model.disableMultiSelectMode()
                }
            }
            "unfavorite" -> {
                scope.launch {
                    val currentPhotos = model.getSelectedPhotoModels()
                    val result = model.updatePhotosAndWaitForResult(photos = currentPhotos, targetFavoriteState = false)
                    if (result.processedCount > 0) {
                        showNotification(context.getString(R.string.favorite_multiple_removed, result.processedCount), Icons.Filled.Star)
                    }
                    if (result.failedCount > 0) {
                        showNotification(context.getString(R.string.favorite_operation_failed, result.failedCount), Icons.Filled.Warning)
                    }
                    model.disableMultiSelectMode()
                }
            }
            "restore" -> {
                model.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    model.interstitialAdUtil.loadInterstitialAd(context)
                    scope.launch {
                        restoreSelectedFiles(selectedFiles, model, context, ::showNotification, ::clearNotification)
                    }
                }
            }
            "delete" -> {
                showDeleteBottomSheet = true
            }
        }
    }

    // Ids are taken when the option is picked, and queueing waits for the ad callback, so the
    // deletion itself and any consent request start only after the ad.
    fun handleDeleteOptionSelected(option: DeleteOption) {
        showDeleteBottomSheet = false
        val fileIdsToDelete = model.getSelectedFiles().map { it.id }

        model.interstitialAdUtil.showInterstitialAd(context as Activity) {
            model.interstitialAdUtil.loadInterstitialAd(context)
            model.queueFilesForDeletion(fileIdsToDelete, option)
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            AISearchResultsTopAppBar(
                isMultiSelectMode = isMultiSelectModeHolder,
                selectedCount = selectedCountHolder,
                uiState = uiStateHolder,
                onNavigateBack = onBack,
                viewModel = model
            )
        },
        bottomBar = {
            AISearchResultsBottomBar(
                shouldShowAds = shouldShowAds,
                isMultiSelectMode = isMultiSelectMode,
                selectedCount = selectedCount,
                onAction = { action -> handleMultiSelectAction(action) }
            )
        }
    ) { paddingValues ->
        AISearchResultsContent(
            viewModel = model,
            selectedFilterName = filterText,
            uiState = uiStateHolder,
            filteredFiles = filteredFilesHolder,
            isMultiSelectMode = isMultiSelectModeHolder,
            haptic = haptic,
            gridState = gridState,
            groupedFiles = groupedFilesHolder,
            selectedItemIds = selectedFileIdsHolder,
            notificationMessage = notificationMessageHolder,
            notificationIcon = notificationIconHolder,
            downloadBannerState = downloadBannerState,
            pendingDeleteOperation = pendingDeleteOperation
        )(paddingValues)
    }

    // Composed after the scaffold, so the viewer is drawn over it while a snapshot is set; closing
    // clears the snapshot and then refreshes the results.
    photoViewerSnapshot?.let { snapshot ->
        val currentViewerPhotos by model.viewerPhotos.collectAsState()
        // Use the viewer's current photos if available, else fall back to snapshot
        val effectivePhotos = currentViewerPhotos.takeIf { it.isNotEmpty() } ?: snapshot.photos
        PhotoViewerScreen(
            photos = effectivePhotos,
            initialPhotoId = snapshot.selectedPhotoId,
            false,
            null,
            onNavigateToAddToAlbum = { photoIds, _ ->
                onAddToAlbum(photoIds)
            },
            onClose = { model.closePhotoViewer(); model.refreshAfterViewer() },
            onPageChanged = { first, second -> model.onViewerPageChanged(first, second) }
        )
    }

    if (showShareSheet) {
        ShareOptionsBottomSheet(
            selectedCount = selectedCount,
            onShareLink = {
                handleShareOptionSelected("share_link")
            },
            onShareFiles = {
                handleShareOptionSelected("send_file")
            },
            onDismiss = { showShareSheet = false }
        )
    }

    // More Options Bottom Sheet
    if (showMoreSheet) {
        val selectedFiles = model.getSelectedFiles()
        // all() is true for an empty list, so with nothing selected the toggle offers unfavorite.
        val allFavorite = selectedFiles.all { it.isFavorite == 1 }

        MultiSelectMoreOptionsBottomSheet(
            selectedCount = selectedCount,
            allSelectedFavorites = allFavorite,
            onToggleFavorite = {
                handleMoreOptionSelected(if (allFavorite) "unfavorite" else "favorite")
            },
            onDownloadSelected = {
                handleMoreOptionSelected("restore")
            },
            onDeleteSelected = {
                handleMoreOptionSelected("delete")
            },
            onDismiss = {
                showMoreSheet = false
            }
        )
    }

    if (showDeleteBottomSheet) {
        val fileIds = model.getSelectedFiles().map { it.id }
        // Remembered inside this if block, so the map starts empty each time the sheet opens and
        // is refilled when the selected ids change.
        var localExistenceMap by remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }
        LaunchedEffect(fileIds) { localExistenceMap = model.checkFilesExistLocally(fileIds) }
        // Server-only is preselected only once the check has returned and no file exists locally;
        // for example, {5=false, 7=false} picks SERVER_ONLY, while {5=false, 7=true} or an empty
        // map leaves no preselection.
        val isServerOnly = localExistenceMap.isNotEmpty() && localExistenceMap.values.none { it }
        DeleteFilesBottomSheet(
            selectedCount = selectedCount,
            localFileExistence = localExistenceMap,
            onDeleteOptionSelected = ::handleDeleteOptionSelected,
            onDismiss = { showDeleteBottomSheet = false },
            selectedOption = if (isServerOnly) DeleteOption.SERVER_ONLY else null
        )
    }

    // Copied to a local val because a delegated property cannot be smart cast in the checks below.
    val currentBothDeleteState = bothDeleteState
    // The progress card shows for every non-null state except success and a pending permission
    // request, so it also covers states between those two.
    if (currentBothDeleteState != null && currentBothDeleteState !is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess && currentBothDeleteState !is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired) {
        Box(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                tonalElevation = 8.dp
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    CircularProgressIndicator()
                    // Local and server phases get specific labels; any other state shown here uses
                    // the generic deleting text.
                    Text(
                        text = when (bothDeleteState) {
                            is DeleteFilesBothUseCase.BothDeletionResult.LocalInProgress -> stringResource(R.string.deleting_local_files)
                            is DeleteFilesBothUseCase.BothDeletionResult.ServerInProgress -> stringResource(R.string.deleting_from_server)
                            else -> stringResource(R.string.deleting)
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

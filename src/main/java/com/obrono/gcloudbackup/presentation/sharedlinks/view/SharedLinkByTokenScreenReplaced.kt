package com.obrono.gcloudbackup.presentation.sharedlinks.view

// The earlier body of SharedLinkByTokenScreen, kept out of the build (build-excluded.txt): it is
// written against members the shared-files view model and the photo viewer do not have (a local
// search, page tokens, grouped-item prefetch, PhotoViewerOverlay, BatchSharedLinkDownloadService).
// SharedLinkByTokenScreen.kt now builds the screen from the view model and the pieces beside it;
// the function here is renamed so the two do not clash.

import android.app.Activity
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.InterstitialAdState
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SharedLinkByTokenScreenEarlier(navController: NavController, model: SharedFilesViewModel = hiltViewModel()) {

    val uiState by model.uiState.collectAsStateWithLifecycle()
    val isRefreshing by model.isRefreshing.collectAsStateWithLifecycle()
    val groupedItems by model.groupedItems.collectAsStateWithLifecycle()
    val isMultiSelectMode by model.isMultiSelectMode.collectAsStateWithLifecycle()
    val selectedPhotoIds by model.selectedPhotoIds.collectAsStateWithLifecycle()
    val downloadBannerState by model.downloadBannerState.collectAsStateWithLifecycle()
    val photoViewerSnapshot by model.photoViewerSnapshot.collectAsStateWithLifecycle()
    val isCurrentUserOwner by model.isCurrentUserOwner.collectAsStateWithLifecycle()

    var showAnalysisDialog by remember { mutableStateOf(false) }
    var coldStorageAnalysis by remember { mutableStateOf<ColdStorageSelectionAnalysis?>(null) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    // Get app and AdMobManager for ads
    val app = remember {
        context.applicationContext as? GCloudApp
    }
    val adMobManager = remember { app?.getAdMobManager() }
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()

    // Find activity from context for interstitial ad
    val activity = remember(context) {
        var ctx = context
        // Walks the ContextWrapper chain until an Activity is found. The result is null when none
        // wraps this context.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return@remember ctx
            }
            ctx = ctx.baseContext
        }
        null
    }

    // When ads are off or there is no manager, a locally remembered default state stands in, so
    // later reads of isLoaded need no null handling.
    val interstitialAdState by (if (shouldShowAds && adMobManager != null) {
        adMobManager.interstitialAdState.collectAsStateWithLifecycle()
    } else {
        remember { mutableStateOf(InterstitialAdState()) }
    })

    // Pagination: load more when user scrolls near the end
    val gridState = rememberLazyGridState()
    val pullRefreshState = rememberPullRefreshState(isRefreshing, { model.refresh() })
    
    // Reset viewer state when entering screen
    LaunchedEffect(Unit) {
        // Runs once on entry, so the viewer cache is bound to the shared-files source before any
        // item opens.
        PhotoViewerLruCache.setActiveSource(context, PhotoViewerState.SOURCE_SHARED_FILES)
    }
    
    val shouldLoadMore = remember {
        derivedStateOf {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItems = gridState.layoutInfo.totalItemsCount
            // Worked example: with 40 items, reaching index 34 (40 - 6) asks for more. With 0
            // items the last index defaults to 0 and 0 >= -6, so an empty grid counts as "near the
            // end".
            val loadMoreThreshold = 6
            (lastVisibleItem?.index ?: 0) >= totalItems - loadMoreThreshold
        }
    }
    
    // Keyed on the boolean and the UI state, so the effect reruns when the threshold is crossed or
    // the loaded state changes, not on every scroll frame. If the end is still near after a page
    // is appended, the next load starts without further scrolling.
    LaunchedEffect(shouldLoadMore.value, uiState) {
        if (shouldLoadMore.value) {
            // If we are searching locally, stop fetching remote pages
            if (model.searchQuery.value.isNotEmpty()) {
                return@LaunchedEffect
            }

            val currentState = model.uiState.value
            if (currentState is SharedLinkFilesUiState.Success) {
                // A null token means the last page was reached. The isLoadingMore check keeps a
                // second request from starting while one is in flight.
                if (currentState.nextPageToken != null && !currentState.isLoadingMore) {
                    model.loadMore()
                }
            }
        }
    }
    
    // Prefetch items for bidirectional prefetching
    LaunchedEffect(Unit) {
        model.prefetchGroupedItems(2, context)
    }

    // Preload the interstitial ad
    LaunchedEffect(Unit) {
        // Runs once with the values from first composition. A later change of shouldShowAds does
        // not trigger a load here.
        if (adMobManager != null && context is Activity) {
            if (shouldShowAds && !interstitialAdState.isLoaded) {
                adMobManager.loadInterstitialAd(context)
            }
        }
    }

    // Handle Back Gesture for Multi-select
    BackHandler(enabled = isMultiSelectMode) {
        model.disableMultiSelectMode()
    }
    
    if (photoViewerSnapshot != null) {
        Dialog(
            onDismissRequest = { 
                model.closePhotoViewer()
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            // The snapshot is read again inside the content because it can turn null while the
            // dialog is still composed.
            photoViewerSnapshot?.let { snapshot ->
                Box(modifier = Modifier.zIndex(5f)) {
                    PhotoViewerOverlay(
                        visibleIds = snapshot.visibleIds,
                        initialPage = snapshot.initialPage,
                        onClose = { 
                            model.closePhotoViewer()
                         },
                        currentAlbumId = null,
                        viewerSource = PhotoViewerState.SOURCE_SHARED_FILES,
                        onPrefetchGroupedItems = { direction ->
                            model.prefetchGroupedItems(direction)
                        },
                        onTrimCache = { keep ->
                            model.trimCache(keep)
                        }
                    )
                }
            }
        }
    }

    if (showAnalysisDialog && coldStorageAnalysis != null) {
        // The condition above guarantees non-null here. The delegated var can't be smart-cast, so
        // it is copied to a local.
        val analysis = coldStorageAnalysis!!
        AlertDialog(
            onDismissRequest = { showAnalysisDialog = false },
            title = {
                Text(
                    text = stringResource(R.string.cold_storage_alert),
                    style = MaterialTheme.typography.titleMedium
                )
            },
            text = {
                Column {
                    Text(
                        text = when {
                            analysis.allRestricted -> "Bufacă! Cảnh báo chuẩn báo động đỏ: Tất cả file bạn chọn đều là file Lưu trữ đóng băng cực lạnh. Vui lòng bỏ chọn các file này trước khi ấn tải xuống nhé!"
                            analysis.hasRestricted -> "có file đông lạnh nhe"
                            else -> "🔍 Phân tích chuẩn xác: Tất cả file bạn chọn đều an toàn và sẵn sàng tải về."
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !analysis.allRestricted,
                    onClick = {
                        val extractedLinks = (model.uiState.value as? SharedLinkFilesUiState.Success)
                            ?.items
                            ?.filter { it.id in analysis.movableIds }
                            ?.mapNotNull { it.pageLink }
                            ?.filter { it.isNotEmpty() }
                            ?: emptyList()

                        BatchSharedLinkDownloadService.startDownload(
                            context = context,
                            links = extractedLinks,
                            authToken = "shared"
                        )

                        model.exitPhotoViewModelMode()
                        showAnalysisDialog = false
                    },
                    colors = ButtonDefaults.textButtonColors(
                        disabledContentColor = Color.Gray,
                        contentColor = Color(0xFF4285F4)
                    )
                ) {
                    Text(
                        text = if (analysis.allRestricted) "Vẫn tiếp tục" else "Tải ${analysis.movableCount}",
                        fontWeight = if (analysis.allRestricted) FontWeight.Normal else FontWeight.ExtraBold
                    )
                }
            },
            dismissButton = if (!analysis.allRestricted) {
                {
                    TextButton(
                        onClick = {
                            showAnalysisDialog = false
                            coldStorageAnalysis = null
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        Text(stringResource(R.string.alert_button_cancel))
                    }
                }
            } else {
                null
            }
        )
    }

    Scaffold(
        topBar = {
            SharedFilesTopBar(
                title = if (isMultiSelectMode) "Đã chọn" else stringResource(R.string.secondary_menu_item_shared),
                isMultiSelectMode = isMultiSelectMode,
                selectionCount = 0, // We don't show count in top bar for shared
                onBackClick = { navController.navigateUp() },
                onCancelSelection = { model.disableMultiSelectMode() },
                onSearchClick = { model.toggleSearch() },
                isSearchActive = model.isSearchActive.collectAsStateWithLifecycle().value,
                onSearchQueryChange = { model.updateSearchQuery(it) },
                searchQuery = model.searchQuery.collectAsStateWithLifecycle().value,
                isSearchPerforming = (model.uiState.value as? SharedLinkFilesUiState.Success)?.isLoadingMore == true
            )
        },
        bottomBar = {
            SharedPhotosFlatBottomBar(
                isMultiSelectMode = isMultiSelectMode,
                isDownloadEnabled = selectedPhotoIds.isNotEmpty(),
                isRemoveEnabled = selectedPhotoIds.isNotEmpty(),
                onAddToAlbum = { /* No-op or disabled for shared */ },
                onRemoveOrReport = {
                    model.removeSelectedPhotos()
                },
                onDownloadSelected = {
                    val currentPhotos = (model.uiState.value as? SharedLinkFilesUiState.Success)
                        ?.items
                        ?.filter { it.id in selectedPhotoIds } ?: emptyList()

                    val analysis = ColdStorageSelectionAnalysis(
                        allRestricted = if (!isCurrentUserOwner) currentPhotos.isNotEmpty() && currentPhotos.all { it.isInColdStorage } else false,
                        hasRestricted = currentPhotos.any { it.isInColdStorage },
                        wasCleaned = false,
                        deletedCount = 0,
                        movableIds = currentPhotos.filter { isCurrentUserOwner || !it.isInColdStorage }.map { it.id }
                    )

                    coldStorageAnalysis = analysis
                    showAnalysisDialog = true
                },
                onCancelSelection = { model.disableMultiSelectMode() }
            )
        }
    ) { paddingValues ->
        SharedLinkStateHost(
            paddingValues = paddingValues,
            pullRefreshState = pullRefreshState,
            isMultiSelectMode = isMultiSelectMode,
            model = model,
            gridState = gridState,
            uiState = uiState,
            groupedItems = groupedItems,
            selectedPhotoIds = selectedPhotoIds,
            isRefreshing = isRefreshing,
            downloadBannerState = downloadBannerState
        )
    }
}

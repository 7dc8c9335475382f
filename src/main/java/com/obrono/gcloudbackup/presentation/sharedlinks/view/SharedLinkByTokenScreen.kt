/*
 * Shows a shared link's files by feeding the view model's flows into Compose state and handing
 * those state holders to helper composables for the top bar, bottom bar, grid body and dialogs. A
 * shown flag and a cold storage analysis live here and are passed to both the bottom bar and the
 * alert dialog; the dialog clears both on dismiss. Effects keyed on Unit run once per entry into
 * composition: one collects max-selection events and one loads an interstitial ad. A third effect
 * restarts as the grid nears its end or the loaded count changes.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.application.InterstitialAdState
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

/**
 * The files of a link someone shared, opened by its token: a photo grid by date with multi-select
 * download (files in cold storage the viewer may not fetch are held back, with a dialog), a full
 * screen viewer, and paging as the grid nears its end.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SharedLinkByTokenScreen(navController: NavController, model: SharedFilesViewModel = hiltViewModel()) {
    // Each flow is kept as a State holder, not read into a value here, so the helpers that receive
    // these holders read the current value when they recompose.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val isRefreshing = model.isRefreshing.collectAsStateWithLifecycle()
    val groupedItems = model.groupedItems.collectAsStateWithLifecycle()
    val isMultiSelectMode = model.isMultiSelectMode.collectAsStateWithLifecycle()
    val selectedPhotoIds = model.selectedPhotoIds.collectAsStateWithLifecycle()
    val downloadBannerState = model.downloadBannerState.collectAsStateWithLifecycle()
    val photoViewerSnapshot = model.photoViewerSnapshot.collectAsStateWithLifecycle()
    val isCurrentUserOwner = model.isCurrentUserOwner.collectAsStateWithLifecycle()

    // The dialog below appears only while this flag is true and an analysis is set.
    val showColdStorageDialog = remember { mutableStateOf(false) }
    val coldStorageAnalysis = remember { mutableStateOf<ColdStorageSelectionAnalysis?>(null) }

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val hapticFeedback = LocalHapticFeedback.current

    // Without a GCloudApp there is no ad manager and the ad paths stay off.
    val adMobManager = remember { (context.applicationContext as? GCloudApp)?.adMobManager }
    val shouldShowAds = AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    // Keyed on the context so a new context is searched again; the result is null when no Activity
    // wraps the context.
    val activity = remember(context) { context.findActivity() }
    // Both branches give a State<InterstitialAdState>, so readers need no null check; without a
    // manager the state holds a default value that never changes.
    val interstitialAdState = if (adMobManager != null) {
        adMobManager.interstitialAdState.collectAsStateWithLifecycle()
    } else {
        remember { mutableStateOf(InterstitialAdState()) }
    }

    val gridState = rememberLazyGridState()
    // The indicator follows isRefreshing, and a pull calls refresh on the model.
    val pullRefreshState = rememberPullRefreshState(isRefreshing.value, { model.refresh() })

    // Near the end of the grid (within 6 items) the next page is asked for; an empty grid counts
    // as near the end. Keyed on the count of loaded files as well, so an end still near after a
    // page arrives asks for the next one.
    val shouldLoadMore = remember {
        derivedStateOf {
            // With 40 items and the last visible index at 34, 34 >= 40 - 6 holds and more is
            // wanted; at index 30 it does not.
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= gridState.layoutInfo.totalItemsCount - 6
        }
    }
    // Null whenever the state is not Success, so entering or leaving Success also changes this
    // key.
    val loadedFileCount = (uiState.value as? SharedLinkFilesUiState.Success)?.files?.size
    // The helper gets the derived state itself, so it can read the latest flag rather than the one
    // the effect was keyed with.
    LaunchedEffect(shouldLoadMore.value, loadedFileCount) { sharedLinkByTokenScreenLoadMore(model, shouldLoadMore) }

    // Cancelled when the screen leaves composition and started again when it returns.
    LaunchedEffect(Unit) { collectMaxSelectionReached(model, context) }

    LaunchedEffect(Unit) {
        loadInterstitialAdIfNeeded(adMobManager, context, shouldShowAds, interstitialAdState)
    }

    // Back is only intercepted in multi-select mode; otherwise it reaches the usual handlers.
    BackHandler(enabled = isMultiSelectMode.value) { model.disableMultiSelectMode() }

    if (photoViewerSnapshot.value != null) {
        // Back closes the viewer through closePhotoViewer, taps outside are ignored, and the
        // dialog fills the screen and draws under the system bars.
        Dialog(
            onDismissRequest = { model.closePhotoViewer() },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            // The dialog content is composed in its own window and reads the snapshot again, so it
            // draws nothing if the snapshot has turned null by then.
            if (photoViewerSnapshot.value != null) PhotoViewerContent(model, photoViewerSnapshot)
        }
    }

    // Copied to a local so the null check smart-casts and the lambdas below use a non-null
    // analysis.
    val analysis = coldStorageAnalysis.value
    if (showColdStorageDialog.value && analysis != null) {
        AlertDialog(
            onDismissRequest = {
                showColdStorageDialog.value = false
                coldStorageAnalysis.value = null
            },
            title = { Text(stringResource(R.string.cold_storage_alert), style = MaterialTheme.typography.titleMedium) },
            text = {
                Text(
                    text = if (analysis.allRestricted) {
                        stringResource(R.string.shared_link_cold_storage_all_restricted)
                    } else {
                        // The format arguments go in the order restricted, total, available, and
                        // the string resource must use them in that order.
                        stringResource(
                            R.string.shared_link_cold_storage_some_restricted,
                            analysis.restricted,
                            analysis.total,
                            analysis.available
                        )
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                SharedLinkByTokenButton(
                    analysis = analysis,
                    viewModel = model,
                    coroutineScope = coroutineScope,
                    context = context,
                    adMobManager = adMobManager,
                    shouldShowAds = shouldShowAds,
                    activity = activity,
                    showColdStorageDialog = showColdStorageDialog,
                    coldStorageAnalysis = coldStorageAnalysis
                )
            },
            dismissButton = if (!analysis.allRestricted) {
                { ColdStorageDialogDismissButton(showColdStorageDialog, coldStorageAnalysis) }
            } else {
                // When every file is restricted, the dialog has only its confirm button.
                null
            }
        )
    }

    Scaffold(
        topBar = {
            BackTopAppBar(
                titleRes = R.string.shared_link_files_title,
                navController = navController,
                onClick = {
                    if (isMultiSelectMode.value) model.disableMultiSelectMode() else navController.popBackStack()
                }
            )
        },
        bottomBar = {
            val bottom = remember(model, adMobManager, activity, coroutineScope) {
                // The builder returns a composable that is invoked just below. It is rebuilt only
                // when one of the remember keys changes, and because it holds State holders it
                // still sees current selection and owner values.
                SharedLinkByTokenScreenColumnContent(
                    isMultiSelectMode = isMultiSelectMode,
                    viewModel = model,
                    isCurrentUserOwner = isCurrentUserOwner,
                    hapticFeedback = hapticFeedback,
                    coroutineScope = coroutineScope,
                    context = context,
                    adMobManager = adMobManager,
                    shouldShowAds = shouldShowAds,
                    activity = activity,
                    selectedPhotoIds = selectedPhotoIds,
                    coldStorageAnalysis = coldStorageAnalysis,
                    showColdStorageDialog = showColdStorageDialog
                )
            }
            bottom()
        }
    ) { paddingValues ->
        val content = remember(model, gridState, pullRefreshState) {
            // Built once per model, grid state and pull-refresh state. It returns a composable
            // that takes the Scaffold padding and reads each passed State when drawing.
            SharedLinkByTokenScreenBoxContent(
                pullRefreshState = pullRefreshState,
                isMultiSelectModeDelegate = isMultiSelectMode,
                viewModel = model,
                gridState = gridState,
                uiStateDelegate = uiState,
                groupedItemsDelegate = groupedItems,
                selectedPhotoIdsDelegate = selectedPhotoIds,
                isRefreshingDelegate = isRefreshing,
                downloadBannerStateDelegate = downloadBannerState
            )
        }
        // Passing the Scaffold padding keeps the grid clear of the top and bottom bars.
        content(paddingValues)
    }
}

/** The Activity this context belongs to, through any wrappers; null when there is none. */
private fun Context.findActivity(): Activity? {
    // Walks down the chain of base contexts, since an Activity is often wrapped, for example by a
    // theme wrapper.
    var current: Context? = this
    while (current is ContextWrapper) {
        // Checked before unwrapping because an Activity is itself a ContextWrapper and would
        // otherwise be stepped past.
        if (current is Activity) return current
        current = current.baseContext
    }
    // Reached when the chain ends at a context that is not a wrapper without passing an Activity.
    return null
}

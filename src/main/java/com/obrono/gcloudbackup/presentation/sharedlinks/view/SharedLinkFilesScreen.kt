/*
 * Shows a paged grid of files from a shared link, with pull-to-refresh, multi-select, a
 * full-screen photo viewer dialog and a bottom bar that can carry ads. Each view-model flow is
 * collected into a lifecycle-aware State holder. A few values are read here to choose branches,
 * while the holders themselves are handed to the bar and list content objects, which read current
 * values on their own. One-shot effects log the screen view, show selection-limit toasts and
 * preload an interstitial ad. A derived scroll check drives page loading, and both back paths
 * leave multi-select mode before navigating away.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.InterstitialAdState
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
fun SharedLinkFilesScreen(
	navController: NavController,
	model: SharedFilesViewModel = hiltViewModel()
) {
	// Holders are kept unread where they are passed on, so this screen does not recompose for
	// values only the child content uses.
	val stateHolder = model.uiState.collectAsStateWithLifecycle()
	val isRefreshingHolder = model.isRefreshing.collectAsStateWithLifecycle()
	val isRefreshing by isRefreshingHolder
	val groupedItemsHolder = model.groupedItems.collectAsStateWithLifecycle()
	val isMultiSelectModeHolder = model.isMultiSelectMode.collectAsStateWithLifecycle()
	val isMultiSelectMode by isMultiSelectModeHolder
	val selectedIdsHolder = model.selectedPhotoIds.collectAsStateWithLifecycle()
	val downloadBannerStateHolder = model.downloadBannerState.collectAsStateWithLifecycle()
	val photoViewerSnapshotHolder = model.photoViewerSnapshot.collectAsStateWithLifecycle()
	val photoViewerSnapshot by photoViewerSnapshotHolder

	val context = LocalContext.current
	val coroutineScope = rememberCoroutineScope()
	val hapticFeedback = LocalHapticFeedback.current
	// The safe cast gives null when the application is not a GCloudApp. That leaves adManager
	// null, which turns off ad loading and keeps the default interstitial state.
	val app = remember { context.applicationContext as? GCloudApp }
	val adManager = remember { app?.adMobManager }
	val shouldShowAdsHolder = AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
	val shouldShowAds by shouldShowAdsHolder
	// Walk the ContextWrapper chain to find the hosting Activity
	val activity = remember(context) {
		var current: Context = context
		var found: Activity? = null
		while (current is ContextWrapper) {
			if (current is Activity) {
				found = current
				break
			}
			current = current.baseContext
		}
		// Stays null if the chain reaches a non-wrapper context without meeting an Activity. The
		// bottom bar gets that null as is.
		found
	}
	// With ads off or no manager, a remembered default InterstitialAdState stands in, so reads of
	// isLoaded and isLoading still work.
	val interstitialState by if (shouldShowAds && adManager != null) {
		adManager.interstitialAdState.collectAsStateWithLifecycle()
	} else {
		remember { mutableStateOf(InterstitialAdState()) }
	}
	val gridState: LazyGridState = rememberLazyGridState()
	val pullRefreshState = rememberPullToRefreshState()
	// Request the next page once the last visible item is within 6 items of the end
	val shouldLoadMore by remember {
		derivedStateOf {
			val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
			val totalItems = gridState.layoutInfo.totalItemsCount
			val lastVisibleIndex = lastVisibleItem?.index ?: 0
			// With 40 items and the last visible index at 34, 34 >= 34 gives true. With nothing
			// laid out, 0 >= 0 - 6 is also true, so an empty grid asks for more.
			lastVisibleIndex >= totalItems - 6
		}
	}

	LaunchedEffect(key1 = Unit) {
		AnalyticsHelper.logScreenView(context, "Screen Shared Link Files")
	}

	// This effect is keyed on the Boolean and the count of loaded files, so it reruns when the
	// value flips or a page arrives. An end that is still near after a page asks for the next one.
	val loadedFileCount = (stateHolder.value as? SharedLinkFilesUiState.Success)?.files?.size
	LaunchedEffect(shouldLoadMore, loadedFileCount) {
		if (shouldLoadMore) {
			model.loadMoreFiles()
		}
	}

	LaunchedEffect(Unit) {
		// Collects for as long as the screen is composed. Each emission shows one short toast.
		model.maxSelectionReached.collect {
			Toast.makeText(
				context,
				context.getString(R.string.max_selection_limit_reached),
				Toast.LENGTH_SHORT
			).show()
		}
	}

	// Keyed on Unit, so this runs only on first composition, using the ad flags as they stood
	// then.
	LaunchedEffect(Unit) {
		if (shouldShowAds && adManager != null &&
			!interstitialState.isLoaded && !interstitialState.isLoading
		) {
			adManager.loadInterstitialAd(context)
		}
	}

	// Only active in multi-select mode. Otherwise back presses get default handling.
	BackHandler(enabled = isMultiSelectMode) {
		model.disableMultiSelectMode()
	}

	// The dialog exists only while a snapshot is present. Back press dismisses it through
	// closePhotoViewer, but taps outside do not. The viewer gets the holder rather than the value,
	// so it sees later snapshots.
	photoViewerSnapshot?.let { snapshot ->
		Dialog(
			onDismissRequest = { model.closePhotoViewer() },
			properties = DialogProperties(
				dismissOnBackPress = true,
				dismissOnClickOutside = false,
				usePlatformDefaultWidth = false,
				decorFitsSystemWindows = false
			)
		) {
			PhotoViewerContent(model, photoViewerSnapshotHolder)
		}
	}

	// The top bar's click mirrors BackHandler: it leaves multi-select mode first, and only pops
	// the back stack outside that mode.
	Scaffold(
		topBar = {
			BackTopAppBar(
				titleRes = R.string.shared_link_files_title,
				navController = navController,
				onClick = {
					if (isMultiSelectMode) model.disableMultiSelectMode()
					else navController.popBackStack()
				}
			)
		},
		bottomBar = {
			val bottomBar = remember(model, adManager, activity, coroutineScope) {
				// Rebuilt only when model, adManager, activity or coroutineScope change. Changing
				// selection and ad flags reach it through the passed holders.
				SharedLinkFilesScreenContent(
					context = context,
					viewModel = model,
					adMobManager = adManager,
					activity = activity,
					hapticFeedback = hapticFeedback,
					coroutineScope = coroutineScope,
					isMultiSelectMode = isMultiSelectModeHolder,
					selectedPhotoIds = selectedIdsHolder,
					shouldShowAds = shouldShowAdsHolder
				)
			}
			bottomBar()
		}
	) { paddingValues ->
		PullToRefreshBox(
			isRefreshing = isRefreshing,
			onRefresh = { model.refresh() },
			modifier = Modifier
				.fillMaxSize()
				.padding(paddingValues),
			state = pullRefreshState,
			contentAlignment = Alignment.Center,
			indicator = {
				with(PullToRefreshIndicatorContent(pullRefreshState, isRefreshingHolder)) { invoke() }
			},
			content = {
				val listContent = remember(model, gridState) {
					// Built once per model and grid state. List, grouping, selection and banner
					// changes flow in through the holders, not by recreating this object.
					SharedLinkFilesBoxContent(
						isMultiSelectMode = isMultiSelectModeHolder,
						viewModel = model,
						gridState = gridState,
						uiState = stateHolder,
						groupedItems = groupedItemsHolder,
						selectedPhotoIds = selectedIdsHolder,
						downloadBannerState = downloadBannerStateHolder
					)
				}
				with(listContent) { invoke() }
			}
		)
	}
}

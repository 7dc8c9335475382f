/*
 * Shows a full-screen pager of photos and videos for a caller-supplied list, which it hands to the
 * view model, and draws the content, controls, overlays and sheets over a black box. Everything it
 * renders comes from the view model's uiState, and user actions come back as PhotoViewerEvent
 * values. The local handleEvent routes share, download and restore actions through an optional
 * interstitial ad before forwarding them. Side effects keep the pager page in range as the list
 * shrinks, close the viewer once the loaded list is empty, link ad show and dismiss to video pause
 * and resume, and launch the system delete-permission dialog whenever the state holds a pending
 * request.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.content.PhotoViewerContent
import com.obrono.gcloudbackup.presentation.photoviewer.content.PhotoViewerOverlays
import com.obrono.gcloudbackup.presentation.photoviewer.controls.ViewerControls
import com.obrono.gcloudbackup.presentation.photoviewer.sheets.PhotoViewerSheets
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs onExecute at once unless ads are enabled, a manager and an activity are present, and an
 * interstitial is loaded. Otherwise it defers the action until the ad is dismissed, so the gated
 * action still runs whether or not an ad appears.
 */
private fun showAdThenExecute(
    adMobManager: AdMobManager?,
    activity: Activity?,
    shouldShowAds: Boolean,
    context: Context,
    onExecute: () -> Unit
) {
    // This is null when there is no manager, which sends the call down the no-ad path below.
    val adState = adMobManager?.interstitialAdState?.value
    if (!shouldShowAds || adMobManager == null || activity == null || adState == null || !adState.isLoaded) {
        Timber.d("PhotoViewerScreen: No ad to show (shouldShowAds=$shouldShowAds, adLoaded=${adState?.isLoaded})")
        onExecute()
        return
    }

    // The dismiss handler requests the next ad before running the action, so a later gated action
    // can find one already loaded.
    adMobManager.setVideoControlCallbacks(
        onAdShown = {
            Timber.d("PhotoViewerScreen: Ad shown before action")
        },
        onAdDismissed = {
            Timber.d("PhotoViewerScreen: Ad dismissed, executing action")
            adMobManager.loadInterstitialAd(context)
            onExecute()
        }
    )

    val shown = adMobManager.showInterstitialAdIfAvailable(activity)
    // When showing fails, the dismiss handler installed above is cleared before the action runs
    // directly, so it is not left pending.
    if (!shown) {
        Timber.w("PhotoViewerScreen: Ad was loaded but showInterstitialAdIfAvailable returned false")
        adMobManager.clearVideoControlCallbacks()
        onExecute()
    }
}

/**
 * onPageChanged is optional and receives the current page and the current viewer list size. Its
 * size comes from displayPhotos, not from the photos argument.
 */
@Composable
fun PhotoViewerScreen(
    photos: List<PhotoModel>,
    initialPhotoId: Long?,
    isSharedAlbum: Boolean = false,
    sourceAlbumId: Long? = null,
    onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit,
    onClose: () -> Unit,
    onPageChanged: ((currentPage: Int, totalSize: Int) -> Unit)? = null,
    viewModel: PhotoViewerViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isConnected by viewModel.isConnected.collectAsStateWithLifecycle()
    var player by remember { mutableStateOf<ExoPlayer?>(null) }

    val context = LocalContext.current
    val activity = remember(context) {
        var ctx: Context? = context
        // Unwraps ContextWrapper layers until an Activity is found. The result is null when none
        // exists, and then ads are skipped because showing an interstitial needs an activity.
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        ctx as? Activity ?: context as? Activity
    }

    // The close is scheduled in an effect rather than called during composition. The early return
    // means no pager with zero pages is built and none of the effects below are registered.
    if (photos.isEmpty()) {
        LaunchedEffect(Unit) {
            onClose()
        }
        return
    }

    // Prefers the view model's list, which shrinks as items are deleted. It falls back to the
    // argument while initialize has not yet filled the state.
    val displayPhotos = uiState.photos.ifEmpty { photos }
    val initialIndex = remember(initialPhotoId, photos) {
        if (initialPhotoId != null) {
            // indexOfFirst returns -1 for an unknown id. With ids [5, 9, 12], id 12 gives page 2
            // and id 7 gives -1, which is coerced to 0.
            photos.indexOfFirst { it.id == initialPhotoId }.coerceAtLeast(0)
        } else 0
    }

    BackHandler(enabled = true) {
        onClose()
    }

    // Resolves to null when the application is not a GCloudApp, and then every gated action runs
    // without an ad.
    val adMobManager: AdMobManager? = remember {
        (context.applicationContext as? GCloudApp)?.adMobManager
    }

    val shouldShowAds = uiState.shouldShowAds

    // Re-initializes the view model whenever the input list or the requested start photo changes.
    LaunchedEffect(photos, initialPhotoId) {
        viewModel.initialize(photos, initialPhotoId, isSharedAlbum, sourceAlbumId)
    }

    // Set up video ad callbacks and load ad
    LaunchedEffect(shouldShowAds, adMobManager) {
        // When the key changes, the running effect, including its collect below, is cancelled and
        // restarted. These callbacks turn ad visibility into pause and resume events for the
        // video.
        if (uiState.shouldShowAds && adMobManager != null) {
            adMobManager.setVideoControlCallbacks(
                onAdShown = {
                    Timber.d("PhotoViewerScreen: Ad shown, pausing video")
                    viewModel.onEvent(PhotoViewerEvent.AdShowing)
                },
                onAdDismissed = {
                    Timber.d("PhotoViewerScreen: Ad dismissed, resuming video")
                    viewModel.onEvent(PhotoViewerEvent.AdDismissed)
                }
            )

            val currentAdState = adMobManager.interstitialAdState.value
            // Requests an ad only when none is loaded or in flight, which avoids duplicate load
            // requests.
            if (!currentAdState.isLoaded && !currentAdState.isLoading) {
                Timber.d("PhotoViewerScreen: Loading interstitial ad")
                adMobManager.loadInterstitialAd(context)
            }

            // This collect suspends for as long as the key stays the same. After a failed load it
            // waits, then requests a new ad.
            adMobManager.interstitialAdState.collect(AdRetryCollector(adMobManager, context))
        }
    }

    DisposableEffect(adMobManager) {
        // Removes the ad callbacks when the screen leaves composition or the manager changes, so
        // they do not keep calling into this view model.
        onDispose { adMobManager?.clearVideoControlCallbacks() }
    }

    // Forward one-off view model events that need a context
    LaunchedEffect(Unit) {
        // Each observer runs in its own child coroutine so both collect at once. Both are
        // cancelled when the screen leaves composition.
        launch { ShareIntentObserver(viewModel, context).observe() }
        launch { EditReadyObserver(viewModel, context).observe() }
    }

    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            Timber.d("PhotoViewerScreen: Delete permission result received with code: ${result.resultCode}")
            // Only RESULT_OK counts as granted, so a cancelled dialog reports false.
            val granted = result.resultCode == Activity.RESULT_OK
            viewModel.onEvent(PhotoViewerEvent.DeletePermissionResult(granted))
        }

    // Keyed on the request itself, so each new request launches the dialog once, and a null
    // request does nothing.
    LaunchedEffect(uiState.pendingDeletePermission) {
        uiState.pendingDeletePermission?.let { request ->
            try {
                Timber.d("PhotoViewerScreen: Launching delete permission dialog for photo ${request.photo.id}")
                val intentSender = request.intent.intentSender
                launcher.launch(IntentSenderRequest.Builder(intentSender).build())
            } catch (e: Exception) {
                Timber.e(e, "PhotoViewerScreen: Failed to launch delete permission intent")
                // Clearing the request on failure keeps the state from staying stuck on a dialog
                // that never opened.
                viewModel.onEvent(PhotoViewerEvent.ClearDeletePermissionRequest)
            }
        }
    }

    // The page-count lambda reads displayPhotos each time, so the count follows deletions.
    // initialIndex is used only when the pager state is first created.
    val pagerState = rememberPagerState(initialPage = initialIndex) {
        displayPhotos.size
    }

    // Adjust pager position when list size changes
    LaunchedEffect(displayPhotos.size) {
        if (onPageChanged != null) {
            Timber.d("[AiPagination] Pager list updated: size=${displayPhotos.size}, currentPage=${pagerState.currentPage}")
        }
        // With 5 items and page 4 showing, deleting the last item gives size 4, and page 4 >= 4
        // scrolls to page 3. An empty list is left to the close effect below.
        if (pagerState.currentPage >= displayPhotos.size && displayPhotos.isNotEmpty()) {
            val newPage = (displayPhotos.size - 1).coerceAtLeast(0)
            Timber.d("[AiPagination] Pager adjusting: currentPage=${pagerState.currentPage} >= size=${displayPhotos.size}, scrolling to $newPage")
            pagerState.scrollToPage(newPage)
        }
    }

    // Close viewer when all photos are deleted
    LaunchedEffect(uiState.photos.isEmpty(), uiState.isInitialized) {
        // The isInitialized check stops the viewer from closing before the view model has loaded
        // any photos.
        if (uiState.photos.isEmpty() && uiState.isInitialized) {
            Timber.d("PhotoViewerScreen: All photos deleted, closing viewer")
            onClose()
        }
    }

    // Lets the long-lived page collector read the latest list size without restarting it.
    val currentViewerSize = rememberUpdatedState(displayPhotos.size)

    // Report page changes to the view model and the caller
    LaunchedEffect(pagerState) {
        // distinctUntilChanged reports each page once, even when recomposition re-reads the same
        // currentPage.
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect(PageChangedCollector(viewModel, onPageChanged, currentViewerSize))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // zIndex 10 keeps the banner above the pager and controls drawn after it.
        NoInternetBanner(
            visible = !isConnected,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(10f)
        )
        PhotoViewerContent(
            photos = displayPhotos,
            uiState = uiState,
            pagerState = pagerState,
            onTap = { viewModel.onEvent(PhotoViewerEvent.ToggleControls) },
            onExoPlayerCreated = { videoId, videoPlayer ->
                player = videoPlayer
                viewModel.onEvent(PhotoViewerEvent.VideoPlayerReady(videoId, videoPlayer))
            },
            onColdStorageVideoTap = {
                val metadata = uiState.currentPhoto?.sharedItemMetadata
                val shouldShowRestore = metadata?.isCurrentUserOwner ?: !uiState.isSharedAlbum
                if (shouldShowRestore) {
                    viewModel.onEvent(PhotoViewerEvent.ShowColdStorageRestoreDialog)
                } else {
                    viewModel.onEvent(PhotoViewerEvent.ShowColdStorageDialog)
                }
            },
            modifier = Modifier.fillMaxSize(),
            isPendingDelete = uiState.pendingDeleteOperation != null
        )

        // A single router shared by the controls, overlays and sheets, so each of them gets the
        // same ad gating.
        fun handleEvent(event: PhotoViewerEvent) {
            when (event) {
                is PhotoViewerEvent.ShareLinkClicked,
                is PhotoViewerEvent.ShareFilesClicked -> {
                    showAdThenExecute(adMobManager, activity, uiState.shouldShowAds, context) {
                        viewModel.onEvent(event)
                    }
                }
                is PhotoViewerEvent.ShareClicked -> {
                    // In a shared album, a non-owner's ShareClicked is turned into
                    // ShareFilesClicked. Owners and non-album viewers have ShareClicked forwarded
                    // unchanged.
                    val isAlbumShare = uiState.isSharedAlbum
                    val meta = uiState.currentPhoto?.sharedItemMetadata
                    if (isAlbumShare && meta != null) {
                        val isOwner = meta.isCurrentUserOwner
                        // currentPhoto is non-null here because meta was read from it. Restricted
                        // items skip the ad, since the action is forwarded without one.
                        if (!isOwner && meta.isFullyRestricted(uiState.currentPhoto!!.isVideo)) {
                            Timber.d("PhotoViewerScreen: Share blocked - cold storage restricted, skipping ad")
                            viewModel.onEvent(PhotoViewerEvent.ShareFilesClicked)
                            return
                        }
                        if (!isOwner) {
                            showAdThenExecute(adMobManager, activity, uiState.shouldShowAds, context) {
                                viewModel.onEvent(PhotoViewerEvent.ShareFilesClicked)
                            }
                            return
                        }
                    }
                    viewModel.onEvent(event)
                }
                is PhotoViewerEvent.DownloadClicked -> {
                    val isAlbumDownload = uiState.isSharedAlbum

                    if (isAlbumDownload) {
                        val meta = uiState.currentPhoto?.sharedItemMetadata
                        // Without metadata, an item counts as blocked when isColdStorage equals 1.
                        val isBlocked = meta?.isFullyRestricted(uiState.currentPhoto?.isVideo ?: false)
                            ?: (uiState.currentPhoto?.isColdStorage == 1)

                        if (isBlocked) {
                            Timber.d("PhotoViewerScreen: Download blocked - cold storage restricted, skipping ad")
                            // A blocked download is still forwarded, only without an ad.
                            viewModel.onEvent(PhotoViewerEvent.DownloadToDeviceClicked)
                            return
                        }

                        showAdThenExecute(adMobManager, activity, uiState.shouldShowAds, context) {
                            viewModel.onEvent(PhotoViewerEvent.DownloadToDeviceClicked)
                        }
                    } else {
                        // Outside shared albums, DownloadClicked passes through as is.
                        viewModel.onEvent(event)
                    }
                }
                is PhotoViewerEvent.DownloadToDeviceClicked,
                is PhotoViewerEvent.RestoreOriginalClicked -> {
                    // These two actions are always routed through the ad gate.
                    showAdThenExecute(adMobManager, activity, uiState.shouldShowAds, context) {
                        viewModel.onEvent(event)
                    }
                }
                else -> {
                    // Every other event goes straight to the view model.
                    viewModel.onEvent(event)
                }
            }
        }

        ViewerControls(
            uiState = uiState,
            player = player,
            shouldShowAds = shouldShowAds,
            onEvent = ::handleEvent,
            onClose = onClose,
            onNavigateToAddToAlbum = onNavigateToAddToAlbum,
            onVideoControlsInteraction = { viewModel.onEvent(PhotoViewerEvent.RestartAutoHideTimer) },
            modifier = Modifier.fillMaxSize()
        )

        PhotoViewerOverlays(
            state = uiState,
            onEvent = ::handleEvent,
            modifier = Modifier.fillMaxSize()
        )

        PhotoViewerSheets(
            uiState = uiState,
            onEvent = ::handleEvent
        )
    }
}

/*
 * Renders the animated action bar for the photo being viewed, along with the share sheet,
 * more-actions sheet, photo info sheet and cold storage dialogs that its buttons open. The bar's
 * visibility flags live here and are handed to PhotoControlsBottomBarContent as value-and-setter
 * pairs, so the sheets and dialogs below can be driven from here. Sharing as files goes through
 * HomeTabViewModel.shareMultipleFilesAsync, which writes progress into the shared
 * localFileOperations map keyed by photo id. Sharing as a link goes through createShareLinkAsync.
 * Both share paths can first show an interstitial ad, and the share runs only once that ad is
 * dismissed. Details for the info sheet are loaded lazily from the album view model, the
 * shared-files view model or the home view model, in that order of precedence.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.components.PhotoInfoBottomSheet
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The bottom bar with the actions for the current photo.
 */
@Composable
fun PhotoControlsBottomBar(
    photo: PhotoModel,
    progress: Float,
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    localFileExistence: Map<Long, Boolean>,
    localFileOperations: MutableMap<Long, FileOperationState>,
    fileId: Long?,
    isRestricted: Boolean = false,
    albumDetailsViewModel: AlbumDetailsViewModel? = null,
    sharedFilesViewModel: SharedFilesViewModel? = null,
    onPhotoIdClick: (Long) -> Unit = {},
    onDismiss: () -> Unit = {},
    onMenuAction: (String, Boolean, ImageVector) -> Unit = { _, _, _ -> },
    onLocalFileChanged: (Long) -> Unit = {},
    onInfoDialogStateChange: (Boolean) -> Unit = {},
    onColdStorageDialogStateChange: (Boolean) -> Unit = {},
    onClose: () -> Unit = {},
    onPhotoUpdated: (PhotoModel) -> Unit = {},
    albumId: Long? = null,
    onSelectionChange: (List<Long>, Long) -> Unit = { _, _ -> },
    adMobManager: AdMobManager? = null,
    isInterstitialEnabled: Boolean = false,
    activity: Activity? = null,
    modifier: Modifier = Modifier
) {
    // The flags keyed on photo.id reset to false when the viewer moves to another photo, which
    // closes any open info, share or more-actions sheet. The three cold storage dialog flags use a
    // plain remember, so they stay open across a photo change.
    var showPhotoInfo by remember(photo.id) { mutableStateOf(false) }
    var photoDetails by remember(photo.id) { mutableStateOf<PhotoDetailsResult?>(null) }
    var showColdStorageRestoreDialog by remember { mutableStateOf(false) }
    var showColdStorageDownloadDialog by remember { mutableStateOf(false) }
    var showMoreActions by remember(photo.id) { mutableStateOf(false) }
    var showShareOptions by remember(photo.id) { mutableStateOf(false) }
    var showColdStorageViewerDialog by remember { mutableStateOf(false) }
    // Recomputed only when the photo or isRestricted changes, then passed down to the bar content.
    val isColdStorageFullyRestricted = remember(photo, isRestricted) {
        ColdStorageViewerHelper.isColdStorageFullyRestricted(photo, isRestricted)
    }
    val canUseThumbnailFallback = remember(photo, isRestricted) {
        ColdStorageViewerHelper.canUseThumbnailFallback(photo, isRestricted)
    }

    // Runs when the info sheet opens or the photo changes, and fetches details only if none are
    // cached. Because photoDetails is remembered on photo.id, switching photos clears it and the
    // next open fetches again. An album view model takes precedence over a shared-files view
    // model, and the home view model is the fallback for the user's own files.
    LaunchedEffect(showPhotoInfo, photo.id) {
        if (showPhotoInfo && photoDetails == null) {
            photoDetails = when {
                albumDetailsViewModel != null -> {
                    Timber.tag("photoViewer").d("shared album image")
                    albumDetailsViewModel.getPhotoDetailsForAlbum(photo.id)
                }

                sharedFilesViewModel != null -> {
                    Timber.tag("photoViewer").d("shared link by token image")
                    sharedFilesViewModel.getPhotoDetails(photo.id)
                }

                else -> {
                    Timber.tag("photoViewer").d("user owned file")
                    viewModel.getPhotoDetails(photo.id)
                }
            }
        }
    }
    // Reports every change of the info sheet flag to the caller, including the initial false on
    // first composition.
    LaunchedEffect(showPhotoInfo) { onInfoDialogStateChange(showPhotoInfo) }
    // Tells the caller whether any one of the three cold storage dialogs is showing. For example,
    // restore closed, download open and viewer closed reports true.
    LaunchedEffect(
        showColdStorageRestoreDialog,
        showColdStorageDownloadDialog,
        showColdStorageViewerDialog
    ) {
        onColdStorageDialogStateChange(
            showColdStorageRestoreDialog || showColdStorageDownloadDialog || showColdStorageViewerDialog
        )
    }

    // Sharing as files first sets this photo's entry in localFileOperations to PREPARING with
    // progress 0. The same entry is updated as download progress arrives and removed on failure.
    val onShareFiles: () -> Unit = {
        Timber.d("📺 Share Files triggered for photo: ${photo.id}")
        val performShareFilesOperation = {
            localFileOperations[photo.id] =
                FileOperationState(
                    downloadState = FileDownloadState.PREPARING,
                    isUploading = false,
                    downloadProgress = 0f
                )
            val selectedPhotos = listOf(photo)
            val originalName = if (albumDetailsViewModel != null) {
                // The original file name comes from the album item when an album view model is
                // present, otherwise from the shared-files view model. If neither is present it is
                // null, and originalNameMap is then passed as null.
                albumDetailsViewModel.getAlbumItemById(photo.id)?.file?.name
            } else {
                sharedFilesViewModel?.getFileById(photo.id)?.name
            }
            val thumbUrl = if (sharedFilesViewModel != null) {
                // Thumbnail lookup checks the shared-files view model first, the reverse of the
                // name lookup above. Videos use videoThumb and other files use largeThumb.
                sharedFilesViewModel.getFileById(photo.id)?.let {
                    if (photo.isVideo) it.videoThumb else it.largeThumb
                }
            } else {
                albumDetailsViewModel?.getAlbumItemById(photo.id)?.file?.let {
                    if (photo.isVideo) it.videoThumb else it.largeThumb
                }
            }
            viewModel.shareMultipleFilesAsync(
                photos = selectedPhotos,
                onShareIntentReady = { shareIntent ->
                    scope.launch {
                        // Launched on the caller's scope because the share intent callback is a
                        // plain lambda, while performShareIntent is launched as a coroutine.
                        performShareIntent(
                            localFileOperations = localFileOperations,
                            photo = photo,
                            context = context,
                            shareIntent = shareIntent
                        )
                    }
                },
                onDownloadProgress = { progress ->
                    localFileOperations[photo.id] =
                        FileOperationState(
                            downloadState = FileDownloadState.PREPARING,
                            isUploading = false,
                            downloadProgress = progress
                        )
                },
                onResult = { result ->
                    when (result) {
                        is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                            // A ready result is handed to performShareReady on the caller's scope,
                            // together with the same localFileOperations map so that it can update
                            // this photo's entry.
                            scope.launch {
                                performShareReady(
                                    localFileOperations = localFileOperations,
                                    photo = photo,
                                    context = context,
                                    result = result
                                )
                            }
                        }

                        is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                            // Nothing changes here; the PREPARING entry stays in place and
                            // onDownloadProgress keeps updating it.
                            Timber.d("📥 Download started for single photo sharing")
                        }

                        is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                            Timber.e("Failed to share photo: ${result.message}")
                            // Removing the entry drops the PREPARING state for this photo so it no
                            // longer shows a share in progress.
                            localFileOperations.remove(photo.id)
                        }
                    }
                },
                originalNameMap = originalName?.let { mapOf(photo.id to it) },
                thumbUrlById = thumbUrl?.takeIf {
                    // An empty thumbnail URL is treated as missing, so thumbUrlById becomes null
                    // rather than a map holding an empty value.
                    it.isNotEmpty()
                }?.let { mapOf(photo.id to it) }
            )
        }

        val adState = adMobManager?.interstitialAdState?.value
        if (isInterstitialEnabled && adMobManager != null && activity != null && adState?.isLoaded == true) {
            // The ad path is taken only when ads are enabled, a manager and an activity exist, and
            // an ad is already loaded. Callbacks are registered before showing the ad, so that
            // dismissing it preloads the next ad and then starts the share.
            adMobManager.setVideoControlCallbacks(
                onAdShown = {
                    Timber.d("📺 Share Files - Ad shown")
                },
                onAdDismissed = {
                    Timber.d("📺 Share Files - Ad dismissed, now sharing files")
                    adMobManager.loadInterstitialAd(context)
                    performShareFilesOperation()
                }
            )

            // If the ad does not show, the callbacks just registered are cleared and the share
            // runs at once instead of waiting for a dismissal that will not come.
            val shown = adMobManager.showInterstitialAdIfAvailable(activity)
            if (!shown) {
                adMobManager.clearVideoControlCallbacks()
                performShareFilesOperation()
            }
        } else {
            // With no loaded ad, loading starts only if one is not already in progress, so
            // repeated taps do not stack load requests. A null ad state skips loading entirely.
            // The share never waits for the ad.
            if (isInterstitialEnabled && adMobManager != null && adState?.isLoaded == false && !adState.isLoading) {
                adMobManager.loadInterstitialAd(context)
            }
            performShareFilesOperation()
        }
    }


    // Closes the share options sheet before anything else, since this handler is passed to that
    // sheet directly.
    val onShareLink: () -> Unit = {
        showShareOptions = false
        Timber.d("📺 Share Link selected for photo: ${photo.id}")

        val performCreateShareLink = {
            viewModel.createShareLinkAsync(listOf(photo)) { result ->
                when (result) {
                    is CreateShareLinkResult.Loading -> {
                        Timber.d("📺 Creating share link...")
                    }

                    is CreateShareLinkResult.Success -> {
                        Timber.d("📺 Share link created: ${result.shareUrl}")
                        try {
                            // The link intent is wrapped in a system chooser. Any exception from
                            // building or starting it is caught and reported with a short toast
                            // instead of crashing.
                            val shareIntent = viewModel.createShareLinkIntent(result.shareUrl)
                            context.startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    context.getString(R.string.share_options_title)
                                )
                            )
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to start share activity")
                            Toast.makeText(
                                context,
                                context.getString(R.string.share_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    is CreateShareLinkResult.Error -> {
                        Timber.e("📺 Share link creation failed: ${result.message}")
                        // A failed link creation shows the message from the result as a long
                        // toast.
                        Toast.makeText(
                            context,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }

        // Try to show interstitial ad first (if enabled and available)
        val adState = adMobManager?.interstitialAdState?.value
        if (isInterstitialEnabled && adMobManager != null && activity != null && adState?.isLoaded == true) {
            // Set completion callback that will create the share link after the ad is dismissed
            adMobManager.setVideoControlCallbacks(
                onAdShown = {
                    Timber.d("📺 Share Link - Ad shown")
                },
                onAdDismissed = {
                    Timber.d("📺 Share Link - Ad dismissed, now creating share link")
                    // Preload next ad for future use
                    adMobManager.loadInterstitialAd(context)
                    // Create share link after ad completes
                    performCreateShareLink()
                }
            )

            // Show the ad - the callback will fire when user closes it
            val adShown = adMobManager.showInterstitialAdIfAvailable(activity)

            // If ad didn't show for some reason, fall back to immediate share
            if (!adShown) {
                // Clearing the callbacks keeps a later ad dismissal from running this link
                // creation a second time.
                adMobManager.clearVideoControlCallbacks()
                performCreateShareLink()
            }
        } else {
            // If interstitial ad is enabled but not loaded yet, start loading it for next time
            if (isInterstitialEnabled && adMobManager != null && adState?.isLoaded == false && !adState.isLoading) {
                adMobManager.loadInterstitialAd(context)
            }
            // NO delay or waiting - proceed immediately to share link creation
            performCreateShareLink()
        }
    }

    // Enters by sliding up from half its own height on a bouncy spring with damping 0.5 and
    // stiffness 1500, while fading in over 300 ms. For example, a 120 px bar starts 60 px below
    // its resting place.
    val enter = slideInVertically(
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f)
    ) { it / 2 } + fadeIn(tween(300))
    // Exits by sliding down half its height and fading out, both over 200 ms.
    val exit = slideOutVertically(tween(200)) { it / 2 } + fadeOut(tween(200))

    // Any progress above 0 shows the bar, and exactly 0 hides it.
    AnimatedVisibility(
        visible = progress > 0f,
        modifier = modifier,
        enter = enter,
        exit = exit
    ) {
        // Sheets and dialogs are drawn outside AnimatedVisibility below, so one that is already
        // open stays on screen even when progress drops to 0 and the bar hides.
        PhotoControlsBottomBarContent(
            context = context,
            photo = photo,
            isRestricted = isRestricted,
            isColdStorageFullyRestricted = isColdStorageFullyRestricted,
            canUseThumbnailFallback = canUseThumbnailFallback,
            onShareFilesClick = onShareFiles,
            showShareOptions = showShareOptions,
            onShowShareOptionsChange = { showShareOptions = it },
            onSelectionChange = onSelectionChange,
            albumId = albumId,
            onClose = onClose,
            localFileOperations = localFileOperations,
            scope = scope,
            albumDetailsViewModel = albumDetailsViewModel,
            sharedFilesViewModel = sharedFilesViewModel,
            homeTabViewModel = viewModel,
            onLocalFileChanged = onLocalFileChanged,
            onMenuAction = onMenuAction,
            adMobManager = adMobManager,
            isInterstitialEnabled = isInterstitialEnabled,
            activity = activity,
            onPhotoIdClick = onPhotoIdClick,
            showPhotoInfo = showPhotoInfo,
            onShowPhotoInfoChange = { showPhotoInfo = it },
            showMoreActions = showMoreActions,
            onShowMoreActionsChange = { showMoreActions = it },
            showColdStorageDownloadDialog = showColdStorageDownloadDialog,
            onShowColdStorageDownloadDialogChange = { showColdStorageDownloadDialog = it },
            showColdStorageRestoreDialog = showColdStorageRestoreDialog,
            onShowColdStorageRestoreDialogChange = { showColdStorageRestoreDialog = it },
            showColdStorageViewerDialog = showColdStorageViewerDialog,
            onShowColdStorageViewerDialogChange = { showColdStorageViewerDialog = it },
        )
    }
    // Opening photo info from this sheet sets showPhotoInfo, which triggers the details fetch
    // above. The favorite toggle flips the flag through toBoolean and stores 1 or 0; for example,
    // 0 becomes 1. The caller gets the updated copy immediately, and updatePhotos receives the
    // unmodified photo together with the new flag.
    if (showMoreActions) {
        PhotoMoreActionsBottomSheet(
            onDismiss = {
                showMoreActions = false
            },
            onPhotoInfoClick = {
                showPhotoInfo = true
            },
            onFavoriteToggle = {
                AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Favorite")
                val newFavoriteState = !photo.isFavorite.toBoolean()
                val updatedPhoto = photo.copy(isFavorite = if (newFavoriteState) 1 else 0)
                onPhotoUpdated(updatedPhoto)
                val newFavorite = !photo.isFavorite.toBoolean()
                viewModel.updatePhotos(listOf(photo), newFavorite)
            },
            onSaveFav = {
                onDismiss()
            },
            isFavorite = photo.isFavorite.toBoolean(),
            isRestricted = isRestricted
        )
    }
    // Only a single photo is shared from here, so shareCount is fixed at 1. Share Files closes the
    // sheet itself, while Share Link closes it inside onShareLink.
    if (showShareOptions) {
        ShareOptionsBottomSheet(
            shareCount = 1,
            onShareFiles = {
                showShareOptions = false
                onShareFiles()
            },
            onShareLink = onShareLink,
            onDismiss = {
                showShareOptions = false
            }
        )
    }
    // Closing clears the cached details, so reopening the sheet fetches them again.
    if (showPhotoInfo) {
        PhotoInfoBottomSheet(
            photoDetails = photoDetails,
            onClose = {
                showPhotoInfo = false
                photoDetails = null
            },
            isRestricted = isRestricted
        )
    }
    // With an empty dismissText, both confirm and dismiss only close the dialog.
    if (showColdStorageRestoreDialog) {
        ConfirmationDialog(
            title = "Restore",
            message = "You will get notification when the cold storage data is ready and you can found them in ArchiveRestoreScreen",
            confirmText = "OK",
            dismissText = "",
            onConfirm = { showColdStorageRestoreDialog = false },
            onDismiss = { showColdStorageRestoreDialog = false },
        )
    }

    // Informational only, since both buttons just clear the flag and nothing is restored or
    // downloaded from here.
    if (showColdStorageDownloadDialog) {
        ConfirmationDialog(
            title = "File in Cold Storage",
            message = "This file is in cold storage. Please restore it first, then you can download it to your device.",
            confirmText = "Got it",
            dismissText = "",
            onConfirm = { showColdStorageDownloadDialog = false },
            onDismiss = { showColdStorageDownloadDialog = false },
        )
    }

    // The message depends on whether the current photo is a video, and string resources supply
    // both variants.
    if (showColdStorageViewerDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.cold_storage_viewer_unavailable_title),
            message = if (photo.isVideo) {
                stringResource(R.string.cold_storage_viewer_video_unavailable)
            } else {
                stringResource(R.string.cold_storage_viewer_image_unavailable)
            },
            confirmText = stringResource(R.string.ok),
            dismissText = "",
            onConfirm = { showColdStorageViewerDialog = false },
            onDismiss = { showColdStorageViewerDialog = false },
        )
    }

}

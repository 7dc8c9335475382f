/*
 * Draws the media viewer's bottom action bar for one photo, with Share, Add to Album, Edit and
 * Delete buttons, and runs the share flows behind the Share button. Share picks one of four paths
 * in order: a direct file share, a cold-storage info dialog, a direct share in shared albums, or a
 * bottom sheet offering file or link sharing. File sharing records progress in the caller's
 * localFileOperations map, keyed by photo id, and removes the entry when the chooser opens or the
 * share fails. Either share path may first show an interstitial ad and run the real work only
 * after that ad is dismissed or fails to show.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.AutoSizeText
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * localFileOperations is owned by the caller, which can watch it for the PREPARING state this bar
 * writes. isEditLocked dims the Edit button instead of hiding it. albumId is handed unchanged to
 * the add-to-album navigation and may be null.
 */
@Composable
fun PhotoViewerBottomBar(
    photo: PhotoModel,
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    localFileOperations: MutableMap<Long, FileOperationState>,
    isEditLocked: Boolean = false,
    isSharedAlbum: Boolean = false,
    albumDetailsViewModel: AlbumDetailsViewModel? = null,
    sharedFilesViewModel: SharedFilesViewModel? = null,
    albumId: Long? = null,
    adMobManager: AdMobManager? = null,
    showAd: Boolean = false,
    activity: Activity? = null,
    onColdStorageDialogStateChange: (Boolean) -> Unit = {},
    onNavigateToAddToAlbum: (fileIds: List<Long>, fromAlbumId: Long?) -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDark = isSystemInDarkTheme()
    // In dark theme the bar is drawn at 80% opacity so the content behind shows through; in light
    // theme it is fully opaque.
    val surfaceColor = MaterialTheme.colorScheme.surface.copy(alpha = if (isDark) 0.8f else 1f)
    val onSurface = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant

    // Keyed on photo.id, so moving to another photo closes the share sheet. The dialog flag below
    // has no key and stays as it is across photo changes.
    val showShareOptions = remember(photo.id) { mutableStateOf(false) }
    var showColdStorageViewerDialog by remember { mutableStateOf(false) }
    // Both cold-storage flags are recomputed only when the photo or isSharedAlbum changes, not on
    // every recomposition.
    val isColdStorageRestricted = remember(photo, isSharedAlbum) {
        ColdStorageViewerHelper.isColdStorageFullyRestricted(photo, isSharedAlbum)
    }
    val canUseThumbnailFallback = remember(photo, isSharedAlbum) {
        ColdStorageViewerHelper.canUseThumbnailFallback(photo, isSharedAlbum)
    }

    // Reports each change of the dialog flag to the caller, including the initial false on first
    // composition.
    LaunchedEffect(showColdStorageViewerDialog) {
        onColdStorageDialogStateChange(showColdStorageViewerDialog)
    }

    // The remember keys cover every value the lambda captures, so a new photo, map or view model
    // rebuilds it instead of leaving a stale capture.
    val onShareFiles = remember(photo, localFileOperations, albumDetailsViewModel, sharedFilesViewModel, viewModel, scope, context, adMobManager, showAd, activity) {
        {
            Timber.d("Share Files triggered for photo: ${photo.id}")

            // Wrapped in a lambda so it can run right away or later from the ad-dismissed
            // callback.
            val performShareFilesOperation = {
                // Use local operation state (set to preparing when button is clicked)
                localFileOperations[photo.id] = FileOperationState(
                    FileDownloadState.PREPARING,
                    false,
                    progress = 0f
                )

                // Share single photo
                val filesToShare = listOf(photo)

                // Create a map of fileMgrId -> fileName if we have album details
                val fileNamesForUpload = if (albumDetailsViewModel != null) {
                    // The file name is looked up in the album view model first, then in the
                    // shared-files view model; if the item is missing, no name map is passed.
                    val fileName = albumDetailsViewModel.getAlbumItemById(photo.id)?.file?.name
                    if (fileName != null) mapOf(photo.id to fileName) else null
                } else if (sharedFilesViewModel != null) {
                    val fileName = sharedFilesViewModel.getFileById(photo.id)?.name
                    if (fileName != null) mapOf(photo.id to fileName) else null
                } else {
                    null
                }

                // Create a map of fileMgrId -> thumbnail URL
                val largeThumbUrlsForUpload = if (sharedFilesViewModel != null) {
                    // This lookup checks shared files before the album, the reverse of the name
                    // lookup. Videos use videoThumb and everything else uses largeThumb. A null or
                    // empty URL gives no map: a video whose videoThumb is "" sends null even if
                    // largeThumb is set.
                    val file = sharedFilesViewModel.getFileById(photo.id)
                    val thumb = if (photo.isVideo) file?.videoThumb else file?.largeThumb
                    if (!thumb.isNullOrEmpty()) mapOf(photo.id to thumb) else null
                } else if (albumDetailsViewModel != null) {
                    val file = albumDetailsViewModel.getAlbumItemById(photo.id)?.file
                    val thumb = if (photo.isVideo) file?.videoThumb else file?.largeThumb
                    if (!thumb.isNullOrEmpty()) mapOf(photo.id to thumb) else null
                } else {
                    null
                }

                viewModel.shareMultipleFilesAsync(
                    filesToShare,
                    onSuccess = { intent ->
                        scope.launch {
                            // The map entry is removed before the chooser opens. If startActivity
                            // throws, the error is only logged, and the entry is already gone.
                            try {
                                // Clear download state after successful share
                                localFileOperations.remove(photo.id)
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)))
                            } catch (e: Exception) {
                                Timber.e(e, "Error showing share intent after download: ${e.message}")
                            }
                        }
                    },
                    onProgress = { progress ->
                        localFileOperations[photo.id] = FileOperationState(
                            FileDownloadState.PREPARING,
                            false,
                            progress = progress
                        )
                    },
                    onResult = { result ->
                        when (result) {
                            is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                                // A ReadyToShare result follows the same steps as onSuccess: clear
                                // the entry, then open the chooser under the share_via title.
                                scope.launch {
                                    try {
                                        localFileOperations.remove(photo.id)

                                        context.startActivity(Intent.createChooser(result.intent, context.getString(R.string.share_via)))
                                    } catch (e: Exception) {
                                        Timber.e(e, "Error during share: ${e.message}")
                                    }
                                }
                            }
                            is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                                // Nothing is cleared here, so the PREPARING entry stays in place
                                // and onProgress keeps updating it until onSuccess or Failed
                                // removes it.
                                Timber.d("Download started for single photo sharing")
                            }
                            is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                                Timber.e("Failed to share photo: ${result.message}")
                                // Removing the entry on failure stops the preparing state; the
                                // user gets no other message.
                                localFileOperations.remove(photo.id)
                            }
                        }
                    },
                    fileNames = fileNamesForUpload,
                    largeThumbUrls = largeThumbUrlsForUpload
                )
            }

            // The ad is shown first only when showAd is true, a manager and an activity are
            // present, and the interstitial state reports it as loaded.
            val adState = adMobManager?.interstitialAdState?.value
            if (showAd && adMobManager != null && activity != null && adState != null && adState.isLoaded) {
                // Callbacks are registered before showing the ad. On dismissal, a new ad load
                // starts and then the share runs.
                adMobManager.setVideoControlCallbacks(
                    onAdShown = { Timber.d("Share Files - Ad shown") },
                    onAdDismissed = {
                        Timber.d("Share Files - Ad dismissed, now sharing files")
                        adMobManager.loadInterstitialAd(context)
                        performShareFilesOperation()
                    }
                )
                val adShown = adMobManager.showInterstitialAdIfAvailable(activity)
                // If the ad could not be shown, its callbacks are cleared so a later dismissal
                // cannot start this share a second time, and the share runs at once.
                if (!adShown) {
                    adMobManager.clearVideoControlCallbacks()
                    performShareFilesOperation()
                }
            } else {
                // When an ad was wanted but is neither loaded nor loading, a load starts for next
                // time. The share still runs now without waiting.
                if (showAd && adMobManager != null && adState != null && !adState.isLoaded && !adState.isLoading) {
                    adMobManager.loadInterstitialAd(context)
                }
                performShareFilesOperation()
            }
        }
    }

    // Bottom action bar
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each button takes weight 1, so the row splits into equal cells: four in normal mode, two
        // in shared-album mode.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = ViewerConstants.BOTTOM_BAR_PADDING_VERTICAL)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The when order matters. A photo that is cold-storage restricted but has a thumbnail
            // fallback is still shared, because the fallback case is checked first. Shared-album
            // photos skip the options sheet and go straight to file sharing.
            BottomBarActionButton(
                icon = Icons.Filled.Share,
                label = stringResource(R.string.action_share),
                tint = onSurface,
                tintVariant = onSurfaceVariant,
                enabled = true,
                onClick = {
                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Share")
                    Timber.d("Share button clicked - photo.id: ${photo.id}, isSharedAlbum: $isSharedAlbum, isColdStorageRestricted: $isColdStorageRestricted, canUseThumbnailFallback: $canUseThumbnailFallback")
                    when {
                        // Case 1: If can use thumbnail fallback (cold storage with large thumb), allow share with thumbnail URL
                        canUseThumbnailFallback -> {
                            Timber.d("Sharing large thumbnail URL for cold storage file")
                            onShareFiles()
                        }
                        // Case 2: If cold storage fully restricted without thumbnail, show dialog
                        isColdStorageRestricted -> {
                            // This is the only place the cold-storage dialog is opened.
                            showColdStorageViewerDialog = true
                        }
                        // Case 3: If in shared album, directly share files, otherwise show share options
                        isSharedAlbum -> {
                            onShareFiles()
                        }
                        // Case 4: Regular files
                        else -> {
                            // Only regular, unrestricted files reach the options sheet, which
                            // offers file or link sharing.
                            showShareOptions.value = true
                        }
                    }
                }
            )

            // Hide "Add to Album" in shared album mode
            if (!isSharedAlbum) {
                // The current photo is passed as a one-item list along with the source album id,
                // which is null outside an album.
                BottomBarActionButton(
                    icon = Icons.Filled.LibraryAdd,
                    label = stringResource(R.string.action_add_to_album),
                    tint = onSurface,
                    tintVariant = onSurfaceVariant,
                    enabled = true,
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Add to Album")
                        // Navigate to add-to-album with the file and source album id
                        onNavigateToAddToAlbum(listOf(photo.id), albumId)
                    }
                )
            }

            // The Edit button stays visible when locked; BottomBarActionButton dims it and ignores
            // its clicks.
            BottomBarActionButton(
                icon = Icons.Filled.Edit,
                label = stringResource(R.string.action_edit),
                tint = onSurface,
                tintVariant = onSurfaceVariant,
                enabled = !isEditLocked,
                onClick = {
                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Edit")
                    onEditClick()
                }
            )

            // Hide Delete button in shared album mode
            if (!isSharedAlbum) {
                BottomBarActionButton(
                    icon = Icons.Filled.Delete,
                    label = stringResource(R.string.action_delete),
                    tint = onSurface,
                    tintVariant = onSurfaceVariant,
                    enabled = true,
                    onClick = {
                        AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Delete")
                        onDeleteClick()
                    }
                )
            }
        }
        // Adds space equal to the navigation bar inset, so the buttons sit above the system bar
        // while the background extends beneath it.
        Spacer(modifier = Modifier.navigationBarsPadding())
    }

    // Render share options bottom sheet
    if (showShareOptions.value) {
        // Built only while the sheet is showing. It closes the sheet before any ad or network work
        // starts.
        val onShareLink = remember(showShareOptions, photo, viewModel, context, adMobManager, showAd, activity) {
            {
                showShareOptions.value = false
                Timber.d("Share Link selected for photo: ${photo.id}")

                // Loading and Error results are only logged, so a failed link creation shows the
                // user nothing.
                val performShareLink = {
                    viewModel.createShareLinkAsync(listOf(photo)) { result ->
                        when (result) {
                            is com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult.Loading -> {
                                Timber.d("Creating share link...")
                            }
                            is com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult.Success -> {
                                Timber.d("Share link created: ${result.shareUrl}")
                                try {
                                    // On success the view model turns the URL into a share intent,
                                    // which opens under the share_options_title chooser; a launch
                                    // failure is logged.
                                    val shareIntent = viewModel.createShareLinkIntent(result.shareUrl)
                                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_options_title)))
                                } catch (e: Exception) {
                                    Timber.e(e, "Failed to start share activity")
                                }
                            }
                            is com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult.Error -> {
                                Timber.e("Share link creation failed: ${result.message}")
                            }
                        }
                    }
                }

                val adState = adMobManager?.interstitialAdState?.value
                // Uses the same ad gating, reload and fallback steps as file sharing, but runs
                // link creation afterward.
                if (showAd && adMobManager != null && activity != null && adState != null && adState.isLoaded) {
                    adMobManager.setVideoControlCallbacks(
                        onAdShown = { Timber.d("Share Link - Ad shown") },
                        onAdDismissed = {
                            Timber.d("Share Link - Ad dismissed, now creating share link")
                            adMobManager.loadInterstitialAd(context)
                            performShareLink()
                        }
                    )
                    val adShown = adMobManager.showInterstitialAdIfAvailable(activity)
                    if (!adShown) {
                        adMobManager.clearVideoControlCallbacks()
                        performShareLink()
                    }
                } else {
                    if (showAd && adMobManager != null && adState != null && !adState.isLoaded && !adState.isLoading) {
                        adMobManager.loadInterstitialAd(context)
                    }
                    performShareLink()
                }
            }
        }

        // The count is fixed at 1. Share Files closes the sheet and then reuses onShareFiles, so
        // the ad and progress handling match the direct share path.
        ShareOptionsBottomSheet(
            selectedCount = 1,
            onShareFiles = {
                showShareOptions.value = false
                Timber.d("Share Files selected for photo: ${photo.id}")
                onShareFiles()
            },
            onShareLink = onShareLink,
            onDismiss = { showShareOptions.value = false }
        )
    }

    // Show cold storage viewer unavailable dialog using ConfirmationDialog
    if (showColdStorageViewerDialog) {
        // The message depends on whether the photo is a video. Confirm and dismiss both clear the
        // flag, and the LaunchedEffect above reports that change to the caller.
        ConfirmationDialog(
            title = stringResource(R.string.cold_storage_viewer_unavailable_title),
            message = if (photo.isVideo) {
                stringResource(R.string.cold_storage_viewer_video_unavailable)
            } else {
                stringResource(R.string.cold_storage_viewer_image_unavailable)
            },
            confirmText = stringResource(R.string.ok),
            dismissText = "", // No cancel button for info dialogs
            onConfirm = { showColdStorageViewerDialog = false },
            onDismiss = { showColdStorageViewerDialog = false }
        )
    }
}

/**
 * Draws one equal-width cell of the row; the RowScope receiver is what lets it call weight. A
 * disabled cell is drawn at 35% opacity and still receives taps, but its onClick is not called.
 */
@Composable
private fun RowScope.BottomBarActionButton(
    icon: ImageVector,
    label: String,
    tint: Color,
    tintVariant: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val alpha = if (enabled) 1f else 0.35f

    Column(
        modifier = modifier
            .weight(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = { if (enabled) onClick() })
            .padding(horizontal = 10.dp)
            .padding(top = 16.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.padding(bottom = 16.dp).size(ViewerConstants.BOTTOM_BAR_ICON_SIZE),
            tint = tint.copy(alpha = alpha)
        )
        // The label's font size is bounded between 11 sp and 8 sp, and its tint carries the same
        // alpha as the icon.
        AutoSizeText(
            text = label,
            color = tintVariant.copy(alpha = alpha),
            maxFontSize = 11.sp,
            minFontSize = 8.sp,
            textAlign = TextAlign.Center,
        )
    }
}

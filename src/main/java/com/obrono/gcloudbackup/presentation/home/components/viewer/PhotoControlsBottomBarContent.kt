/*
 * Builds the action row inside the photo viewer's bottom bar card. Each tap logs an analytics
 * event, then flips a dialog or sheet flag, calls a navigation callback, or launches a coroutine
 * that runs a download, restore or edit operation. The caller owns all state: the MutableState
 * flags open dialogs and sheets, and localFileOperations gets an in-progress entry keyed by photo
 * id before each download or restore coroutine starts. Download and restore share one flow that
 * may show an interstitial ad first and run the operation only after the ad is dismissed. For
 * shared albums the Add to Album and Restore buttons are left out and Info replaces More.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Content of the photo viewer bottom bar card: a horizontally scrollable row of action buttons.
 */
class PhotoControlsBottomBarContent(
    private val context: Context,
    private val photo: PhotoModel,
    private val isSharedAlbum: Boolean,
    private val isColdStorageRestricted: Boolean,
    private val canUseThumbnailFallback: Boolean,
    private val triggerShareFilesWithAd: () -> Unit,
    private val showShareOptionsSheet: MutableState<Boolean>,
    private val onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit,
    private val sourceAlbumId: Long?,
    private val onShowTopBar: () -> Unit,
    private val localFileOperations: MutableMap<Long, FileOperationState>,
    private val scope: CoroutineScope,
    private val albumDetailsViewModel: AlbumDetailsViewModel,
    private val sharedFilesViewModel: SharedFilesViewModel,
    private val viewModel: HomeTabViewModel,
    private val onFileExistenceUpdate: (fileId: Long) -> Unit,
    private val onShowNotification: (message: String, isError: Boolean, icon: ImageVector) -> Unit,
    private val adMobManager: AdMobManager?,
    private val shouldShowAds: Boolean,
    private val activity: Activity?,
    private val onPendingEditPhotoIdChange: (Long?) -> Unit,
    private val showPhotoInfo: MutableState<Boolean>,
    private val showMoreActionsSheet: MutableState<Boolean>,
    private val showColdStorageViewerDialog: MutableState<Boolean>,
    private val showColdStorageDownloadDialog: MutableState<Boolean>,
    private val showColdStorageRestoreDialog: MutableState<Boolean>
) : @Composable ColumnScope.() -> Unit {
    /**
     * Lays out the buttons in one row that scrolls sideways when they don't fit. Which buttons
     * appear depends only on isSharedAlbum. A non-shared photo gets six (Share, Add to Album,
     * Download, Restore, Edit, More). A shared-album photo gets four (Share, Download, Edit,
     * Info).
     */
    @androidx.compose.runtime.Composable
    override fun invoke(columnScope: ColumnScope) {
                                    // Action Buttons Row - Horizontally scrollable for smaller screens
                                    Row(
                                        modifier = Modifier
                                            .padding(horizontal = 16.dp, vertical = 4.dp)
                                            .horizontalScroll(rememberScrollState()),
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Share Button
                                        val onShare = remember(context, photo, isSharedAlbum, isColdStorageRestricted, canUseThumbnailFallback, triggerShareFilesWithAd, showShareOptionsSheet) {
                                            {
                                                // Logs the tap before any branching, so every press
                                                // is counted in analytics, even one that only opens
                                                // a restriction dialog.
                                                AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Share")
                                                // Writes all four inputs that choose the branch
                                                // below, so the log shows which path a given tap
                                                // took.
                                                Timber.d("📺 Share button clicked - photo.id: ${photo.id}, isSharedAlbum: $isSharedAlbum, isColdStorageRestricted: $isColdStorageRestricted, canUseThumbnailFallback: $canUseThumbnailFallback")
                                                // The branch order sets precedence: a thumbnail
                                                // fallback wins over the cold storage restriction.
                                                // For example, canUseThumbnailFallback=true with
                                                // isColdStorageRestricted=true takes this first
                                                // branch and shares. With false/true the viewer
                                                // restriction dialog opens instead. With false/false
                                                // the choice falls to isSharedAlbum.
                                                if (canUseThumbnailFallback) {
                                                    // Share large thumbnail for cold storage files without showing options sheet
                                                    Timber.d("📺 Sharing large thumbnail URL for cold storage file, Url is : ${photo.largeThumb}")
                                                    // The fallback path uses the same ad-gated share
                                                    // callback as shared albums and never opens the
                                                    // share options sheet.
                                                    triggerShareFilesWithAd()
                                                } else if (isColdStorageRestricted) {
                                                    // Show restriction dialog for cold storage files without thumbnails
                                                    showColdStorageViewerDialog.value = true
                                                } else if (isSharedAlbum) {
                                                    // Shared album items skip the options sheet and go
                                                    // straight to the ad-gated share callback.
                                                    triggerShareFilesWithAd()
                                                } else {
                                                    // Only photos that are outside a shared album and
                                                    // have no cold storage restriction reach the options
                                                    // sheet, by setting the caller-owned flag to true.
                                                    showShareOptionsSheet.value = true
                                                }
                                            }
                                        }
                                        // The onClick lambdas are wrapped in remember, so one
                                        // instance is reused across recompositions and rebuilt
                                        // only when a listed key changes. Each button key embeds
                                        // photo.id, which gives every photo its own key per
                                        // button. The animationDelay values rise by 50 per slot,
                                        // from 0 to 250, in a fixed order. A hidden button leaves
                                        // its delay unused instead of shifting the buttons after
                                        // it.
                                        AnimatedActionButton(
                                            icon = Icons.Default.Share,
                                            label = stringResource(R.string.action_share),
                                            onClick = onShare,
                                            animationDelay = 0,
                                            key = "share_${photo.id}"
                                        )
                            
                                        // Add to Album Button - Hide for shared albums
                                        if (!isSharedAlbum) {
                                            // Built only for photos outside a shared album. Its
                                            // remember keys are limited to the four values the
                                            // lambda reads.
                                            val onAddToAlbum = remember(context, onNavigateToAddToAlbum, photo, sourceAlbumId) {
                                                {
                                                    // Logged before navigating, so the event is recorded
                                                    // even if navigation leaves this screen.
                                                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Add to Album")
                                                    // Passes a one-element list holding this photo's id,
                                                    // together with sourceAlbumId. The nullable album id
                                                    // is forwarded unchanged.
                                                    onNavigateToAddToAlbum(listOf(photo.id), sourceAlbumId)
                                                }
                                            }
                                            // Takes the second animation slot, delay 50. It is
                                            // absent for shared albums, so Download still waits
                                            // for its own delay of 100.
                                            AnimatedActionButton(
                                                icon = Icons.Default.LibraryAdd,
                                                label = stringResource(R.string.action_add_to_album),
                                                onClick = onAddToAlbum,
                                                animationDelay = 50,
                                                key = "add_to_album_${photo.id}"
                                            )
                                        }
                            
                                        // Download Button
                                        val onDownload = remember(context, photo, isColdStorageRestricted, albumDetailsViewModel, localFileOperations, scope, viewModel, onFileExistenceUpdate, onShowNotification, adMobManager, shouldShowAds, activity, onShowTopBar, canUseThumbnailFallback, sharedFilesViewModel) {
                                            {
                                                // Counts every tap, including taps that end in the
                                                // restriction dialog.
                                                AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Download")
                                                // Logs both cold storage flags because they decide
                                                // whether a download is attempted at all.
                                                Timber.d("📺 Download button clicked - photo.id: ${photo.id}, isColdStorageRestricted: $isColdStorageRestricted, canUseThumbnailFallback: $canUseThumbnailFallback")
                                                // Unlike Share, the restriction blocks here only
                                                // when no thumbnail fallback exists. With a
                                                // fallback, or with no restriction, the download
                                                // path runs. For example, restricted=true with
                                                // fallback=true proceeds, and
                                                // performDownloadOperation receives both flags.
                                                if (isColdStorageRestricted && !canUseThumbnailFallback) {
                                                    // Show restriction dialog for cold storage files without thumbnails (only if can't use large thumbnail)
                                                    showColdStorageViewerDialog.value = true
                                                } else {
                                                    // performDownload is built first but not run, so it
                                                    // can be called right away or later from the ad
                                                    // dismissal callback. It shows the top bar, stores
                                                    // DOWNLOADING with isInCloud=false under photo.id in
                                                    // the shared map, and then launches the work. The
                                                    // map entry is therefore written before the
                                                    // coroutine starts.
                                                    val performDownload = {
                                                        onShowTopBar() // Show controls when download initiates
                                                        // Immediately set downloading state
                                                        localFileOperations[photo.id] = FileOperationState(
                                                            downloadState = FileDownloadState.DOWNLOADING,
                                                            isInCloud = false
                                                        )
                                                        scope.launch {
                                                            // Runs inside the caller's scope, so cancelling that
                                                            // scope cancels the download. Everything the
                                                            // operation needs is passed explicitly: the map it
                                                            // may update, the existence callback, the notifier
                                                            // and the cold storage download dialog flag.
                                                            performDownloadOperation(
                                                                albumDetailsViewModel = albumDetailsViewModel,
                                                                photo = photo,
                                                                isColdStorageRestricted = isColdStorageRestricted,
                                                                canUseThumbnailFallback = canUseThumbnailFallback,
                                                                sharedFilesViewModel = sharedFilesViewModel,
                                                                viewModel = viewModel,
                                                                localFileOperations = localFileOperations,
                                                                onFileExistenceUpdate = onFileExistenceUpdate,
                                                                context = context,
                                                                onShowNotification = onShowNotification,
                                                                showColdStorageDownloadDialog = showColdStorageDownloadDialog
                                                            )
                                                        }
                                                    }
                                            
                                                    // Check if ads should be shown and try to show interstitial ad
                                                    val adState = adMobManager?.interstitialAdState?.value
                                                    // Reads the interstitial state once. adState is null
                                                    // when adMobManager is null or has no state. The
                                                    // checks below compare against true or false
                                                    // explicitly, so a null state never counts as either
                                                    // loaded or idle.
                                                    Timber.d("📺 Download Ad Check - shouldShowAds: $shouldShowAds, adMobManager: ${adMobManager != null}, activity: ${activity != null}, adState: isLoaded=${adState?.isLoaded}, isLoading=${adState?.isLoading}, error=${adState?.error}")
                                                    // The ad is tried only when ads are enabled, a
                                                    // manager exists, an Activity is available to host
                                                    // it and an ad is already loaded. If any one fails,
                                                    // execution drops to the else branch. For example,
                                                    // shouldShowAds=true with activity=null downloads at
                                                    // once.
                                                    if (shouldShowAds && adMobManager != null && activity != null && adState?.isLoaded == true) {
                                                        // Set up callbacks for ad lifecycle
                                                        adMobManager.setVideoControlCallbacks(
                                                            onAdShown = {
                                                                Timber.d("📺 Download - Ad shown")
                                                            },
                                                            onAdDismissed = {
                                                                Timber.d("📺 Download - Ad dismissed, now performing download operation")
                                                                // Load next ad
                                                                adMobManager.loadInterstitialAd(context)
                                                                // Perform download operation after ad is dismissed
                                                                performDownload()
                                                            }
                                                        )
                                                
                                                        // The callbacks are registered before the show call,
                                                        // so they are already in place when the ad is
                                                        // dismissed. On dismissal the next ad is requested
                                                        // first and then performDownload runs, so the
                                                        // download starts only after the user closes the ad.
                                                        val adShown = adMobManager.showInterstitialAdIfAvailable(activity)
                                                        // Logs the boolean that decides between waiting for
                                                        // dismissal and downloading now.
                                                        Timber.d("📺 Download Ad Result - adShown: $adShown")
                                                        // A false result means no dismissal will arrive for
                                                        // this tap, so the download must not wait on the
                                                        // callback.
                                                        if (!adShown) {
                                                            // Ad not shown, perform download immediately
                                                            Timber.d("📺 Download - Ad not shown, performing operation immediately")
                                                            // Removes the callbacks just registered, so the
                                                            // dismissal handler, which would call
                                                            // performDownload, is not left in place for a later
                                                            // ad.
                                                            adMobManager.clearVideoControlCallbacks()
                                                            // With the callbacks cleared, this is the only call
                                                            // to performDownload for this tap.
                                                            performDownload()
                                                        }
                                                    } else {
                                                        // Reached when ads are off, when there is no manager
                                                        // or Activity, or when no ad is loaded. The download
                                                        // is never held back on this path.
                                                        Timber.d("📺 Download - No ad available, performing operation immediately")
                                                        // Trigger ad load in background if not already loading
                                                        if (shouldShowAds && adMobManager != null && adState?.isLoaded == false && adState.isLoading == false) {
                                                            // A background load is requested only when the state
                                                            // exists and reports neither loaded nor loading. For
                                                            // example, isLoaded=false with isLoading=true makes
                                                            // no request, and a null state makes none either. In
                                                            // every case performDownload runs right after,
                                                            // whatever the ad state.
                                                            adMobManager.loadInterstitialAd(context)
                                                        }
                                                        // No ad loaded or ads disabled, proceed directly
                                                        performDownload()
                                                    }
                                                }
                                            }
                                        }
                                        // Download is shown for every photo, including
                                        // shared-album items and videos. Its delay is 100.
                                        AnimatedActionButton(
                                            icon = Icons.Default.Download,
                                            label = stringResource(R.string.action_download),
                                            onClick = onDownload,
                                            animationDelay = 100,
                                            key = "download_${photo.id}"
                                        )
                            
                                        // Restore Button - Hide for shared albums
                                        if (!isSharedAlbum) {
                                            // Built only for photos outside a shared album.
                                            // Restore makes no cold storage check before starting;
                                            // performRestoreOperation receives the restore dialog
                                            // flag instead.
                                            val onRestore = remember(context, photo, onShowTopBar, localFileOperations, scope, viewModel, onFileExistenceUpdate, onShowNotification, adMobManager, shouldShowAds, activity) {
                                                {
                                                    // Logged on every tap, before any ad or operation.
                                                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Restore")
                                                    // Records only the photo id, since no flags change
                                                    // which path Restore takes.
                                                    Timber.d("📺 Restore button clicked - photo.id: ${photo.id}")
                                                    // Like performDownload, it is deferred so it can run
                                                    // now or after an ad. It shows the top bar and
                                                    // stores RESTORING with isInCloud=true, the opposite
                                                    // cloud flag from the download path, before the
                                                    // coroutine is launched.
                                                    val performRestore = {
                                                        onShowTopBar() // Show controls when restore initiates
                                                        localFileOperations[photo.id] = FileOperationState(
                                                            downloadState = FileDownloadState.RESTORING,
                                                            isInCloud = true
                                                        )
                                                        scope.launch {
                                                            // Launched on the caller's scope and cancelled with
                                                            // it. It gets the shared map, the existence
                                                            // callback, the notifier and the restore dialog
                                                            // flag.
                                                            performRestoreOperation(
                                                                viewModel = viewModel,
                                                                photo = photo,
                                                                localFileOperations = localFileOperations,
                                                                onFileExistenceUpdate = onFileExistenceUpdate,
                                                                context = context,
                                                                onShowNotification = onShowNotification,
                                                                showColdStorageRestoreDialog = showColdStorageRestoreDialog
                                                            )
                                                        }
                                                    }
                                            
                                                    // Check if ads should be shown and try to show interstitial ad
                                                    val adState = adMobManager?.interstitialAdState?.value
                                                    // Same single read of the ad state as the download
                                                    // path. A null manager gives a null state here as
                                                    // well.
                                                    Timber.d("📺 Restore Ad Check - shouldShowAds: $shouldShowAds, adMobManager: ${adMobManager != null}, activity: ${activity != null}, adState: isLoaded=${adState?.isLoaded}, isLoading=${adState?.isLoading}, error=${adState?.error}")
                                                    // Needs the same four conditions as Download: ads
                                                    // enabled, a manager, an Activity and a loaded ad.
                                                    // Otherwise the restore starts at once in the else
                                                    // branch.
                                                    if (shouldShowAds && adMobManager != null && activity != null && adState?.isLoaded == true) {
                                                        // Set up callbacks for ad lifecycle
                                                        adMobManager.setVideoControlCallbacks(
                                                            onAdShown = {
                                                                Timber.d("📺 Restore - Ad shown")
                                                            },
                                                            onAdDismissed = {
                                                                Timber.d("📺 Restore - Ad dismissed, now performing restore operation")
                                                                // Load next ad
                                                                adMobManager.loadInterstitialAd(context)
                                                                // Perform restore operation after ad is dismissed
                                                                performRestore()
                                                            }
                                                        )
                                                
                                                        // The callbacks were registered just before this
                                                        // call. If the ad shows, the restore runs only from
                                                        // onAdDismissed, after the next ad has been
                                                        // requested.
                                                        val adShown = adMobManager.showInterstitialAdIfAvailable(activity)
                                                        // Logs the result that decides whether the restore
                                                        // waits for the ad.
                                                        Timber.d("📺 Restore Ad Result - adShown: $adShown")
                                                        // A false result means no dismissal will come, so
                                                        // the restore runs directly.
                                                        if (!adShown) {
                                                            // Ad not shown, perform restore immediately
                                                            Timber.d("📺 Restore - Ad not shown, performing operation immediately")
                                                            // Clears the callbacks before restoring, so the
                                                            // dismissal handler that would call performRestore
                                                            // is not left registered.
                                                            adMobManager.clearVideoControlCallbacks()
                                                            // The only call to performRestore for a tap where
                                                            // the ad was not shown.
                                                            performRestore()
                                                        }
                                                    } else {
                                                        // Covers ads being off, a missing manager or
                                                        // Activity, or an ad that is not loaded. The restore
                                                        // is never delayed here.
                                                        Timber.d("📺 Restore - No ad available, performing operation immediately")
                                                        // Trigger ad load in background if not already loading
                                                        if (shouldShowAds && adMobManager != null && adState?.isLoaded == false && adState.isLoading == false) {
                                                            // Requested only when the state reports
                                                            // isLoaded=false and isLoading=false. A state that
                                                            // is loading, or that is null, triggers no request.
                                                            // performRestore runs next in every case.
                                                            adMobManager.loadInterstitialAd(context)
                                                        }
                                                        // No ad loaded or ads disabled, proceed directly
                                                        performRestore()
                                                    }
                                                }
                                            }
                                            // Fourth slot, delay 150, present only for photos
                                            // outside a shared album.
                                            AnimatedActionButton(
                                                icon = Icons.Default.Restore,
                                                label = stringResource(R.string.action_restore),
                                                onClick = onRestore,
                                                animationDelay = 150,
                                                key = "restore_${photo.id}"
                                            )
                                        }
                            
                                        // Edit Button - Disabled for videos
                                        val onEdit = remember(context, scope, isSharedAlbum, viewModel, photo, albumDetailsViewModel, sharedFilesViewModel, onShowNotification, onPendingEditPhotoIdChange, localFileOperations, canUseThumbnailFallback, isColdStorageRestricted) {
                                            {
                                                // Edit has no restriction or ad check here. Every
                                                // tap is logged and then handed to
                                                // performEditOperation.
                                                AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Edit")
                                                // Launched on scope because the edit operation is a
                                                // suspending call and cannot run directly in the
                                                // click lambda.
                                                scope.launch {
                                                    // Receives scope itself, along with both cold
                                                    // storage flags, the three view models and the
                                                    // setter for the pending edit photo id. Any checks
                                                    // for shared albums or cold storage are made inside
                                                    // this call, not here.
                                                    performEditOperation(
                                                        isSharedAlbum = isSharedAlbum,
                                                        viewModel = viewModel,
                                                        photo = photo,
                                                        albumDetailsViewModel = albumDetailsViewModel,
                                                        sharedFilesViewModel = sharedFilesViewModel,
                                                        context = context,
                                                        onShowNotification = onShowNotification,
                                                        onPendingEditPhotoIdChange = onPendingEditPhotoIdChange,
                                                        localFileOperations = localFileOperations,
                                                        scope = scope,
                                                        canUseThumbnailFallback = canUseThumbnailFallback,
                                                        isColdStorageRestricted = isColdStorageRestricted
                                                    )
                                                }
                                            }
                                        }
                                        // Videos get a disabled, gray-tinted Edit button. All
                                        // other media get white and stay enabled. Both values come
                                        // from photo.isVideo alone.
                                        AnimatedActionButton(
                                            icon = Icons.Default.Edit,
                                            label = stringResource(R.string.action_edit),
                                            onClick = onEdit,
                                            animationDelay = 200,
                                            enabled = !photo.isVideo,
                                            iconTint = if (!photo.isVideo) Color.White else Color.Gray,
                                            key = "edit_${photo.id}"
                                        )
                            
                                        // More Button (for more actions) / Info Button (for shared albums)
                                        if (isSharedAlbum) {
                                            // Shared albums get Info in the last slot instead of
                                            // More. Its lambda reads only the analytics context
                                            // and the info flag.
                                            val onInfo = remember(context, showPhotoInfo) {
                                                {
                                                    // Logs the Info tap before setting the caller-owned
                                                    // flag.
                                                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Info")
                                                    // Opening photo info is just this flag flip. The
                                                    // caller watches the flag and shows the panel.
                                                    showPhotoInfo.value = true
                                                }
                                            }
                                            // Takes delay 250, the same as More, since only one of
                                            // the two is ever built.
                                            AnimatedActionButton(
                                                icon = Icons.Default.Info,
                                                label = stringResource(R.string.action_info),
                                                onClick = onInfo,
                                                animationDelay = 250,
                                                key = "info_${photo.id}"
                                            )
                                        } else {
                                            // For photos outside a shared album, the last slot
                                            // opens the more-actions sheet.
                                            val onMore = remember(context, showMoreActionsSheet) {
                                                {
                                                    // Logs the tap before the sheet flag is set.
                                                    AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - More")
                                                    // Sets the caller-owned flag, which the caller uses
                                                    // to show the more-actions sheet.
                                                    showMoreActionsSheet.value = true
                                                }
                                            }
                                            // Shares the last delay, 250, with Info, because
                                            // exactly one of them is shown per photo.
                                            AnimatedActionButton(
                                                icon = Icons.Default.MoreVert,
                                                label = stringResource(R.string.action_more),
                                                onClick = onMore,
                                                animationDelay = 250,
                                                key = "more_${photo.id}"
                                            )
                                        }
                                    }

    }
}

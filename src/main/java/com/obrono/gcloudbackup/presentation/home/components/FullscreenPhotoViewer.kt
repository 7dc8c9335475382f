/*
 * Shows a swipeable fullscreen viewer for photos and videos, with a fading top bar, bottom
 * controls, an optional ad banner, and delete, undo, download and edit flows.
 * FullscreenPhotoViewer takes its photo list from a PhotoViewerSnapshot, which is either passed in
 * or built by HomeTabViewModel, or else from the given list. It drives a HorizontalPager over that
 * list and forwards user actions to PhotoControlsBottomBar and the view model. Results come back
 * as view-model flows, and LaunchedEffects route them through the private handle* helpers, which
 * notify the user, clear results and refresh a map of which files exist locally. Local download
 * and restore progress lives in a state map keyed by file id, read by both the banner and the
 * download watcher; a finished download can open PhotoEditorActivity through
 * launchPhotoEditorAfterDownload.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Restore
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.presentation.home.components.editor.PhotoEditorActivity
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import java.io.File
import timber.log.Timber
import android.app.Activity
import android.content.ContextWrapper
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.InterstitialAdState
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.components.UndoDeleteSnackbar
import com.obrono.gcloudbackup.presentation.home.components.viewer.CustomVideoControlsOverlay
import com.obrono.gcloudbackup.presentation.home.components.viewer.PhotoControlsBottomBar
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.ui.theme.configureNavigationBarForActivity
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

// Helper functions for the fullscreen photo viewer. They handle the results of delete, undo and
// download operations: showing notifications, clearing pending results, refreshing file existence
// and launching the photo editor after a download.
private fun handleDeleteResult(
    deleteResult: DeleteResult?,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    clearResult: () -> Unit,
    refreshFileExistence: () -> Unit,
    launchPermissionRequest: (PendingIntent) -> Unit
) {
    // Every branch except the permission one asks the caller to clear the result after notifying.
    // A null result means nothing is pending and is ignored.
    when (deleteResult) {
        is DeleteResult.Success -> {
            showNotification(
                context.getString(R.string.notification_file_deleted),
                true,
                Icons.Default.Delete
            )
            // Only a successful delete refreshes file existence, because the local copy may now be
            // gone and the delete sheet reads that map.
            clearResult()
            refreshFileExistence()
        }
        is DeleteResult.Failure -> {
            showNotification(
                context.getString(R.string.notification_delete_failed),
                false,
                Icons.Default.Close
            )
            clearResult()
        }
        is DeleteResult.RequiresPermission -> {
            // A successful launch does not clear the result here; the launcher's callback in
            // FullscreenPhotoViewer clears it after the user answers. Only when launching throws
            // is the result cleared here, together with a notice that permission is needed.
            try {
                launchPermissionRequest(deleteResult.intent)
            } catch (e: Exception) {
                Timber.e(e, "FullscreenPhotoViewer: Error launching permission intent")
                showNotification(
                    context.getString(R.string.notification_delete_permission_required),
                    false,
                    Icons.Default.Lock
                )
                clearResult()
            }
        }
        null -> Unit
    }
}
private fun handleUndoResult(
    undoResult: DeleteResult?,
    undoOperation: UndoDeleteOperation?,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    clearResult: () -> Unit
) {
    when (undoResult) {
        is DeleteResult.Success -> {
            // The number of restored files comes from the undo operation. A null operation counts
            // as 1 and so gets the single-file message. With 3 deleted files, the plural string
            // receives 3 as its argument.
            val count = undoOperation?.deletedFiles?.size ?: 1
            val message = if (count == 1) {
                context.getString(R.string.restore_single_success)
            } else {
                context.getString(R.string.restore_multiple_success, count)
            }
            showNotification(message, true, Icons.Default.Restore)
            clearResult()
        }
        is DeleteResult.Failure -> {
            // Failure uses the same count rule as success, so a null operation also yields the
            // single-file text.
            val count = undoOperation?.deletedFiles?.size ?: 1
            val message = if (count == 1) {
                context.getString(R.string.restore_single_failed)
            } else {
                context.getString(R.string.restore_multiple_failed, count)
            }
            showNotification(message, false, Icons.Default.Close)
            clearResult()
        }
        is DeleteResult.RequiresPermission -> {
            // A restore that needs permission is not retried here; the user only sees a notice,
            // and the result is cleared.
            showNotification(
                context.getString(R.string.restore_permission_required),
                false,
                Icons.Default.Lock
            )
            clearResult()
        }
        null -> Unit
    }
}

/**
 * Handle both deletion results
 */
private fun handleBothDeleteState(
    bothDeleteState: com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    refreshFileExistence: () -> Unit,
    onSuccess: (() -> Unit)? = null
) {
    // Unlike the other two handlers, this one clears nothing and only reacts to each new state.
    // onSuccess runs only on BothSuccess, or on a PartialSuccess whose local part succeeded, so
    // the viewer drops the photo only when its local copy was removed.
    when (bothDeleteState) {
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
            showNotification(
                context.getString(R.string.notification_file_deleted),
                true,
                Icons.Default.Delete
            )
            refreshFileExistence()
            onSuccess?.invoke()
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
            // For the user, a partial result counts as success whenever the local delete worked,
            // whatever happened on the server; otherwise it is reported as a failure.
            if (bothDeleteState.localSuccess) {
                showNotification(
                    context.getString(R.string.notification_file_deleted),
                    true,
                    Icons.Default.Delete
                )
                refreshFileExistence()
                onSuccess?.invoke()
            } else {
                showNotification(
                    context.getString(R.string.notification_delete_failed),
                    false,
                    Icons.Default.Close
                )
            }
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
            // A local failure only notifies. onSuccess is not called, so the photo stays in the
            // viewer.
            showNotification(
                context.getString(R.string.notification_delete_failed),
                false,
                Icons.Default.Close
            )
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
            // Server deletion failed: nothing is shown to the user
        }
        else -> { // Other cases like ServerSuccess
            // No action needed
        }
    }
}

/**
 * Launch the Photo Editor screen for the given photo once its file is available in Downloads.
 */
suspend fun launchPhotoEditorAfterDownload(
    photoId: Long,
    context: Context,
    getPhotoDetails: suspend (Long) -> PhotoDetailsResult?
): Boolean {
    try {
        // Video entries are skipped, so only images reach the editor. A null details result also
        // ends in false.
        val details = getPhotoDetails(photoId)
        if (details != null && !details.isVideo) {
            // The file is looked for in the public Downloads folder under the photo's stored name.
            // A null name returns false at once.
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir != null) {
                val fileName = details.name ?: return false
                val file = File(downloadsDir, fileName)

                // Both existence and readability must hold before the editor starts; otherwise the
                // function falls through to false.
                if (file.exists() && file.canRead()) {
                    // The content URI uses the authority made of the package name plus
                    // ".provider". getUriForFile throws when no FileProvider with that authority
                    // covers the file, and that exception is caught below.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                    val editorIntent = Intent(context, PhotoEditorActivity::class.java).apply {
                        putExtra("imageUri", uri.toString())
                        putExtra("photoId", photoId)
                    }
                    context.startActivity(editorIntent)
                    return true
                }
            }
        }
    } catch (e: Exception) {
        // Any exception from the lookup, URI creation or activity start is only logged and becomes
        // a false result.
        Timber.e(e, "Failed to auto-launch photo editor for photo $photoId")
    }
    return false
}

/**
 * Handle download success state
 */
private suspend fun handleDownloadSuccess(
    photoId: Long,
    currentState: FileOperationState,
    localFileOperations: MutableMap<Long, FileOperationState>,
    pendingEditPhotoId: Long?,
    clearPendingEdit: () -> Unit,
    launchEditor: suspend (Long) -> Boolean
) {
    // The entry is replaced by a copy marked COMPLETED_SUCCESS, which the viewer's banner derives
    // its success state from when this photo is on screen.
    localFileOperations[photoId] = currentState.copy(downloadState = FileDownloadState.COMPLETED_SUCCESS)
    // Handle auto-launch if pending
    if (pendingEditPhotoId != null && pendingEditPhotoId == photoId) {
        // Only the photo that was waiting for its download opens the editor; a pending edit for
        // another id stays set. The pending id is cleared before the suspend launch call.
        clearPendingEdit()
        launchEditor(photoId)
    }
}

/**
 * Handle download failure state
 */
private fun handleDownloadFailure(
    photoId: Long,
    currentState: FileOperationState,
    localFileOperations: MutableMap<Long, FileOperationState>,
    pendingEditPhotoId: Long?,
    clearPendingEdit: () -> Unit
) {
    // The message depends on whether the entry tracked a restore or a download.
    val message = if (currentState.isRestore) "File restore failed" else "File download failed"
    localFileOperations[photoId] = currentState.copy(
        downloadState = FileDownloadState.COMPLETED_ERROR,
        message = message
    )
    // Clear pending edit if it was this photo
    if (pendingEditPhotoId != null && pendingEditPhotoId == photoId) {
        // The pending edit is dropped on failure, so the editor will not open later for this
        // photo.
        clearPendingEdit()
    }
}

/**
 * Photos come first from initialSnapshot, then from a snapshot built from initialPhotoId and
 * photoList, then from photoList itself. When given, albumDetailsViewModel and
 * sharedFilesViewModel are asked first for photo details and mark the viewer as shared. onClose
 * runs for the close button, for an empty list, and when a deletion removes the last photo.
 */
@Composable
fun FullscreenPhotoViewer(
    viewModel: HomeTabViewModel = hiltViewModel(),
    initialPhotoId: Long? = null,
    photoList: List<PhotoModel>? = null,
    initialSnapshot: PhotoViewerSnapshot? = null,
    albumDetailsViewModel: AlbumDetailsViewModel? = null,
    sharedFilesViewModel: SharedFilesViewModel? = null,
    toolbarSpacing: Dp = 0.dp,
    systemBottomInset: Dp = 0.dp,
    sourceAlbumId: Long? = null,
    onCurrentPhotoIndexChanged: (List<Long>, Long?) -> Unit = { _, _ -> },
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Outside an album the shared flag is a fixed false state; having a shared files view model
    // alone also makes the context shared.
    val isSharedAlbum by (albumDetailsViewModel?.isSharedAlbum?.collectAsState() ?: remember { mutableStateOf(false) })
    val isSharedContext = isSharedAlbum || sharedFilesViewModel != null

    LaunchedEffect(systemBottomInset) {
        Timber.d("📐 FullscreenPhotoViewer - Received systemBottomInset: $systemBottomInset")
    }

    // The measured insets are only used for logging below; the layout further down uses the
    // systemBottomInset parameter.
    val actualBottomInset = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
    val actualNavigationBarInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    LaunchedEffect(actualBottomInset, actualNavigationBarInset) {
        Timber.d("📐 FullscreenPhotoViewer - Actual WindowInsets: systemBars=$actualBottomInset, navigationBars=$actualNavigationBarInset")
        Timber.d("📐 Device Info - Screen: ${configuration.screenWidthDp}x${configuration.screenHeightDp}dp, Density: ${density.density}, DPI: ${configuration.densityDpi}")
        // Example: a 48dp navigation bar counts as button navigation and a 16dp bar as gesture
        // navigation. The result is only logged.
        val navigationBarPx = with(density) { actualNavigationBarInset.toPx() }
        // A navigation bar shorter than 24dp is treated as gesture navigation
        val isGestureNavigation = navigationBarPx < with(density) { 24.dp.toPx() }
        Timber.d("📐 Navigation Mode - Height: $actualNavigationBarInset, Pixels: ${navigationBarPx}px, Is Gesture: $isGestureNavigation")
    }

    // The hosting Activity is looked up once per context and is null when none is found in the
    // context chain.
    val activity = remember(context) { findActivity(context) }
    // SideEffect reapplies the navigation bar configuration after every successful recomposition,
    // not just once.
    SideEffect {
        if (activity != null) {
            configureNavigationBarForActivity(activity, true, true)
        }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so the screen view is logged once each time the viewer enters
        // composition.
        AnalyticsHelper.logScreenView(context, "Screen Media Viewer")
    }

    // Ads
    val app = remember { context.applicationContext as? GCloudApp }
    // adMobManager is null when the application object is not a GCloudApp; most ad branches below
    // require it as well as shouldShowAds.
    val adMobManager = remember { app?.adMobManager }
    // Counts page changes while ads are enabled, starting from zero for each viewer instance.
    var swipeCount by remember { mutableStateOf(0) }
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    // When ads are off or there is no manager, a default InterstitialAdState is held, so the later
    // isLoaded and isLoading checks read its defaults.
    val interstitialAdState by
        if (shouldShowAds && adMobManager != null) adMobManager.interstitialAdState.collectAsStateWithLifecycle()
        else remember { mutableStateOf(InterstitialAdState()) }
    if (shouldShowAds) {
        LaunchedEffect(interstitialAdState) { }
    }

    // State to track local file operation states (downloading, restoring, ...) keyed by fileId
    val localFileOperations = remember { mutableStateMapOf<Long, FileOperationState>() }
    // Track if we're waiting for the current photo to finish downloading before opening editor
    var pendingEditPhotoId by remember { mutableStateOf<Long?>(null) }
    
    // Observe active downloads to track completion
    val activeDownloads by viewModel.activeDownloads.collectAsState()
    
    // Watch for download completion and update local states
    LaunchedEffect(activeDownloads) {
        // Runs on every new activeDownloads value and walks all local entries. Only entries still
        // DOWNLOADING or RESTORING are matched against batches; finished or failed entries are
        // left as they are.
        localFileOperations.entries.forEach { (fileId, operationState) ->
            when (operationState.state) {
                FileDownloadState.DOWNLOADING, FileDownloadState.RESTORING -> {
                    // Find any active batch that contains this fileId in its downloadIds
                    val activeBatch = activeDownloads.values.firstOrNull { batch ->
                        batch.downloadIds.contains(fileId)
                    }
                    
                    // A batch that lists the id in neither completedIds nor failedIds leaves the
                    // entry unchanged until a later emission. When other batches exist but none
                    // holds the id, the entry also waits.
                    if (activeBatch != null) {
                        when {
                            // Completion is checked before failure, so an id found in both lists
                            // counts as completed. The details lookup asks the album view model
                            // first, then the shared files one, then the home view model, moving
                            // on whenever one returns null.
                            activeBatch.completedIds.contains(fileId) -> {
                                // Download/restore completed
                                handleDownloadSuccess(fileId, operationState, localFileOperations, pendingEditPhotoId, { pendingEditPhotoId = null }) { launchPhotoEditorAfterDownload(it, context) { id -> albumDetailsViewModel?.getPhotoDetailsForAlbum(id) ?: sharedFilesViewModel?.getPhotoDetails(id) ?: viewModel.getPhotoDetails(id) } }
                            }
                            
                            activeBatch.failedIds.contains(fileId) -> {
                                // Download/restore failed
                                handleDownloadFailure(fileId, operationState, localFileOperations, pendingEditPhotoId) { pendingEditPhotoId = null }
                            }
                        }
                    } else if (activeDownloads.isEmpty()) {
                        // No active downloads at all, but we're still in DOWNLOADING state
                        // This means the download completed and batch was removed
                        handleDownloadSuccess(fileId, operationState, localFileOperations, pendingEditPhotoId, { pendingEditPhotoId = null }) { launchPhotoEditorAfterDownload(it, context) { id -> albumDetailsViewModel?.getPhotoDetailsForAlbum(id) ?: sharedFilesViewModel?.getPhotoDetails(id) ?: viewModel.getPhotoDetails(id) } }
                    }
                }
                else -> {
                    // No action needed in other states
                }
            }
        }
    }
    
    // Cleanup local state when leaving fullscreen
    DisposableEffect(Unit) {
        onDispose {
            // Clearing on dispose means progress entries do not outlive the viewer; reopening it
            // starts with no banner, even if a download is still running.
            localFileOperations.clear()
        }
    }
    
    // Reactive snapshot, recreated when the initial parameters change
    val currentSnapshot = remember(
        initialPhotoId,
        initialSnapshot,
        photoList
    ) {
        // The snapshot is held in a MutableState so that deletions and photo updates below can
        // replace it and recompose the pager. When neither a snapshot nor an id is given, it
        // starts as null.
        mutableStateOf<PhotoViewerSnapshot?>(
            initialSnapshot ?: initialPhotoId?.let { photoId ->
                val snapshotCreationStart = System.nanoTime()
                // Creation time is logged in milliseconds; for example, 2,500,000 ns elapsed
                // prints as 2.50ms. The performance report is logged only when a snapshot was
                // produced.
                val snapshot = viewModel.createPhotoViewerSnapshot(photoId, photoList = photoList)
                val snapshotCreationTime = (System.nanoTime() - snapshotCreationStart) / 1_000_000.0

                Timber.d("📊 INITIAL SNAPSHOT CREATION: ${String.format("%.2f", snapshotCreationTime)}ms for photo $photoId")
                snapshot?.let {
                    Timber.d("📊 INITIAL PERFORMANCE REPORT:\n${viewModel.generateSnapshotPerformanceReport()}")
                }
                snapshot
            }
        )
    }

    var notificationMessage by remember { mutableStateOf("") }
    var showNotification by remember { mutableStateOf(false) }
    var notificationIsSuccess by remember { mutableStateOf(true) }
    var notificationIcon by remember { mutableStateOf<ImageVector?>(null) }
    // notificationKey grows with each notification. SlideInNotification is wrapped in
    // key(notificationKey), so each new notification recreates it and restarts its animation, even
    // when the text repeats.
    var notificationKey by remember { mutableStateOf(0) }

    fun showSlideInNotification(message: String, isSuccess: Boolean, icon: ImageVector?) {
        // The state writes happen inside a launched coroutine, so they take effect after this call
        // returns rather than during it.
        scope.launch {
            notificationMessage = message
            notificationIsSuccess = isSuccess
            notificationIcon = icon
            notificationKey++
            showNotification = true
        }
    }

    // The snapshot's list takes priority over photoList; with neither, the list is empty.
    val photos = currentSnapshot.value?.photos ?: photoList ?: emptyList()

    // With nothing to show, the viewer logs status, calls onClose and returns before any pager,
    // effect or control below is composed.
    if (photos.isEmpty()) {
        viewModel.logPerformanceStatus()
        onClose()
        return
    }

    // Prefer the snapshot's selected index, then the position of the initial photo
    val initialPhotoIndex = remember(initialPhotoId, photos.size, currentSnapshot.value) {
        // Example: with no snapshot and initialPhotoId 42 at position 3, the index is 3. If 42 is
        // missing, indexOfFirst gives -1 and the index falls back to 0.
        currentSnapshot.value?.selectedPhotoIndex ?: initialPhotoId?.let { id ->
            photos.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: 0
        } ?: 0
    }

    // The initial page is clamped to the last index, so a stored index of 7 over 5 photos opens
    // page 4. pageCount is a lambda, so the pager follows later size changes.
    val pagerState: PagerState =
        rememberPagerState(
            initialPage = initialPhotoIndex.coerceAtMost((photos.size - 1).coerceAtLeast(0)),
            pageCount = { photos.size }
        )

    // derivedStateOf reads localFileOperations, a snapshot state map, so the banner updates
    // whenever the current page's entry changes. The remember keys rebuild the derivation when the
    // page or the list size changes.
    val downloadBannerState by remember(pagerState.currentPage, photos.size) {
        derivedStateOf<DownloadBannerState> {
            val page = pagerState.currentPage
            // A page outside the list can occur right after photos shrink; it hides the banner.
            if (page < photos.size) {
                // Every state maps to a single-file banner. An error without errorMessage shows a
                // generic text instead.
                val operation = localFileOperations[photos[page].id]
                if (operation == null) {
                    DownloadBannerState.Hidden
                } else {
                    when (operation.state) {
                        FileDownloadState.DOWNLOADING -> DownloadBannerState.Downloading(1, false)
                        FileDownloadState.RESTORING -> DownloadBannerState.Downloading(1, true)
                        FileDownloadState.PREPARING -> DownloadBannerState.Preparing(1, operation.progress)
                        FileDownloadState.COMPLETED_SUCCESS -> DownloadBannerState.Success(1, operation.isRestore, true)
                        FileDownloadState.COMPLETED_ERROR -> DownloadBannerState.Error(
                            operation.errorMessage ?: "Operation failed",
                            operation.isRestore,
                            true
                        )
                    }
                }
            } else {
                DownloadBannerState.Hidden
            }
        }
    }
    val isBannerVisible = downloadBannerState !is DownloadBannerState.Hidden

    if (shouldShowAds && adMobManager != null) {
        // On first composition, a load starts only if the interstitial is neither loaded nor
        // already loading.
        LaunchedEffect(Unit) {
            if (!interstitialAdState.isLoaded && !interstitialAdState.isLoading) {
                adMobManager.loadInterstitialAd(context)
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // A performance status line is also logged when the viewer leaves composition.
            viewModel.logPerformanceStatus()
        }
    }

    // Reload the interstitial after it was consumed, and retry after errors
    if (shouldShowAds && adMobManager != null) {
        // wasLoaded stores whether the previous state was loaded. A change from loaded to neither
        // loaded nor loading, such as after the ad is used, triggers a reload one second later.
        var wasLoaded by remember { mutableStateOf(false) }
        LaunchedEffect(interstitialAdState) {
            if (wasLoaded && !interstitialAdState.isLoaded && !interstitialAdState.isLoading) {
                delay(1000)
                adMobManager.loadInterstitialAd(context)
            }
            wasLoaded = interstitialAdState.isLoaded
            // An error triggers a reload after three seconds. Because the effect restarts on each
            // new state, a state change during either delay cancels the pending reload.
            if (interstitialAdState.error != null) {
                Timber.e("FullscreenPhotoViewer: Ad error: ${interstitialAdState.error}, will retry in 3 seconds")
                delay(3000)
                adMobManager.loadInterstitialAd(context)
            }
        }
    }

    var currentExoPlayer by remember { mutableStateOf<ExoPlayer?>(null) }
    // Players are kept in a plain map, not Compose state, so changing it causes no recomposition.
    // The viewer reads it to find the player of the current video page.
    val exoPlayersByPhotoId = remember { mutableMapOf<Long, ExoPlayer>() }
    // Records whether playback should resume once the ad closes.
    var wasPlayingBeforeAd by remember { mutableStateOf(false) }
    var isAdShowing by remember { mutableStateOf(false) }

    // Pause video playback while an ad is shown and resume it afterwards
    if (shouldShowAds && adMobManager != null) {
        LaunchedEffect(Unit) {
            // The first callback runs when an ad is shown: it pauses the current player and
            // records whether it was playing. The second runs when the ad closes.
            adMobManager.setVideoControlCallbacks(
                {
                    isAdShowing = true
                    currentExoPlayer?.let { player ->
                        wasPlayingBeforeAd = player.isPlaying
                        if (player.isPlaying) {
                            player.pause()
                        }
                    }
                },
                {
                    isAdShowing = false
                    // Playback resumes only if it had been playing and the current page is still a
                    // video. playWhenReady starts it once the player is ready, and play() starts
                    // it at once when it already is. The flag is then reset.
                    if (wasPlayingBeforeAd) {
                        currentExoPlayer?.let { player ->
                            val page = pagerState.currentPage
                            if (page < photos.size && photos[page].isVideo) {
                                player.playWhenReady = true
                                if (player.playbackState == Player.STATE_READY) {
                                    player.play()
                                }
                            }
                        }
                        wasPlayingBeforeAd = false
                    }
                }
            )
        }
    }

    if (shouldShowAds) {
        DisposableEffect(Unit) {
            onDispose {
                adMobManager?.clearVideoControlCallbacks()
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            Timber.d("FullscreenPhotoViewer disposed")
        }
    }

    // Count page swipes for ad pacing
    if (shouldShowAds && adMobManager != null) {
        LaunchedEffect(pagerState) {
            // lastPage starts at the opening index, so the first page is not counted. Each later
            // distinct page adds one; swiping from 0 to 1 and back to 0 counts 2.
            var lastPage = initialPhotoIndex
            snapshotFlow { pagerState.currentPage }
                .distinctUntilChanged()
                .collect { page ->
                    if (page != lastPage) {
                        lastPage = page
                        swipeCount++
                    }
                }
        }
    }

    // Keep the pager inside the list after photos are removed
    LaunchedEffect(photos.size) {
        // Example: on page 4 when the list shrinks to 4 photos, the pager animates to page 3. An
        // empty list never gets here because of the early return above.
        if (pagerState.currentPage >= photos.size && photos.isNotEmpty()) {
            pagerState.animateScrollToPage((photos.size - 1).coerceAtLeast(0))
        }
    }

    // Delete, undo and pending-delete state come from the view model and drive the overlays and
    // effects near the end of the layout.
    val deleteResult by viewModel.deleteResult.collectAsStateWithLifecycle()
    val showUndoSnackbar by viewModel.showUndoSnackbar.collectAsStateWithLifecycle()
    val undoDeleteOperation by viewModel.undoDeleteOperation.collectAsStateWithLifecycle()
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedDeleteOption by remember { mutableStateOf<DeleteOption?>(null) }
    // Local-copy flags by file id. Each refresh below replaces the whole map with the result for a
    // single file.
    var localFileExistence by remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }
    val undoResult by viewModel.undoResult.collectAsStateWithLifecycle()
    val bothDeleteState by viewModel.bothDeleteState.collectAsStateWithLifecycle()
    viewModel.pendingBothDeleteFileIds.collectAsStateWithLifecycle()
    val pendingDeleteOperation by viewModel.pendingDeleteOperation.collectAsStateWithLifecycle()
    val deleteSuccessMessage = stringResource(R.string.delete_success)
    val deleteFailedMessage = stringResource(R.string.delete_failed)

    // Handles the system permission prompt for a delete. In both outcomes the stored both-delete
    // request receives the answer and the delete result is cleared; a refusal also shows a
    // cancelled notice.
    val deletePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.handleStoredBothDeletePermissionResult(true)
            viewModel.clearDeleteResult()
        } else {
            showSlideInNotification(
                context.getString(R.string.notification_delete_cancelled),
                false,
                Icons.Default.Warning
            )
            viewModel.handleStoredBothDeletePermissionResult(false)
            viewModel.clearDeleteResult()
        }
    }

    // UI state for custom info and cold storage dialogs with auto-hide
    val showControlsState = remember { mutableStateOf(false) }
    // While either dialog is open the controls stay visible, because the auto-hide effect below
    // only counts down when both are closed.
    val isInfoDialogOpen = remember { mutableStateOf(false) }
    val isColdStorageDialogOpen = remember { mutableStateOf(false) }
    val showControls by remember { derivedStateOf { showControlsState.value } }
    // The top bar fades to 60% black and the bottom controls to full opacity. Each bar leaves
    // composition once its alpha reaches 0.
    val topBarAlpha by animateFloatAsState(if (showControls) 0.6f else 0f, label = "topBarAlpha")
    val bottomBarAlpha by animateFloatAsState(if (showControls) 1f else 0f, label = "bottomBarAlpha")

    // Auto-hide controls after 3 seconds
    LaunchedEffect(showControlsState.value, isInfoDialogOpen.value, isColdStorageDialogOpen.value) {
        // Any key change restarts this effect, so showing the controls again restarts the
        // three-second timer, and opening a dialog cancels a running countdown.
        if (showControlsState.value && !isInfoDialogOpen.value && !isColdStorageDialogOpen.value) {
            delay(3000)
            showControlsState.value = false
        }
    }

    // Show controls when user interacts with pager
    LaunchedEffect(pagerState) {
        // snapshotFlow first emits the current page. Skipping that emission keeps the controls
        // hidden on opening, while every later page change shows them.
        var isFirstPage = true
        snapshotFlow { pagerState.currentPage }.collect {
            if (isFirstPage) {
                isFirstPage = false
            } else {
                showControlsState.value = true
            }
        }
    }

    val currentPage = pagerState.currentPage
    val currentPhoto = if (currentPage < photos.size) photos[currentPage] else null

    // Track the player of the current video page
    LaunchedEffect(currentPage, currentPhoto?.id) {
        // For a video page, the player is looked up by photo id and is null when the map has no
        // entry yet. An image page clears it. Pages can also set it through onPlayerChanged.
        currentPhoto?.let { photo ->
            currentExoPlayer = if (photo.isVideo) exoPlayersByPhotoId[photo.id] else null
        }
    }

    val showAdsInPager = shouldShowAds

    // main content
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Screen and navigation facts are logged on every recomposition of this box.
        val screenConfiguration = LocalConfiguration.current
        val screenDensity = LocalDensity.current
        Log.d("FullscreenPhotoViewer", "=== Screen Configuration ===")
        Log.d("FullscreenPhotoViewer", "Screen: ${screenConfiguration.screenWidthDp}x${screenConfiguration.screenHeightDp} dp")
        Log.d("FullscreenPhotoViewer", "DPI: ${screenConfiguration.densityDpi}")
        Log.d("FullscreenPhotoViewer", "Density: ${screenDensity.density}")
        Log.d("FullscreenPhotoViewer", "systemBottomInset: $systemBottomInset")
        Log.d("FullscreenPhotoViewer", "shouldShowAds: $shouldShowAds")

        // A missing detection result is treated as an overlaid navigation bar.
        val isNavigationBarOverlay = MainActivity.isNavigationBarOverlay ?: true
        Log.d("FullscreenPhotoViewer", "=== Navigation Bar Behavior ===")
        Log.d("FullscreenPhotoViewer", "Detection result: " + if (isNavigationBarOverlay) "OVERLAY" else "SOLID")
        Log.d("FullscreenPhotoViewer", "Detection available: ${MainActivity.isNavigationBarOverlay != null}")

        // The pager's bottom padding leaves room for the ad banner and the navigation bar. With
        // systemBottomInset 48dp: ads with overlay give 48+60+4+45 = 157dp, ads with a solid bar
        // 64dp, no ads with overlay 97dp, and no ads with a solid bar 4dp.
        val bannerHeight = 60.dp
        val bannerGap = 4.dp
        val extraMargin = 45.dp
        val photoBottomPadding = if (shouldShowAds) {
            if (isNavigationBarOverlay) {
                val padding = systemBottomInset + bannerHeight + bannerGap + extraMargin
                Log.d(
                    "FullscreenPhotoViewer",
                    "OVERLAY mode: photoPadding=$padding (navBar=$systemBottomInset + banner=$bannerHeight + gap=$bannerGap + extraMargin=$extraMargin)"
                )
                padding
            } else {
                val padding = bannerHeight + bannerGap
                Log.d("FullscreenPhotoViewer", "SOLID mode: photoPadding=$padding (banner=$bannerHeight + gap=$bannerGap)")
                padding
            }
        } else {
            val padding = if (isNavigationBarOverlay) systemBottomInset + bannerGap + extraMargin else bannerGap
            Log.d(
                "FullscreenPhotoViewer",
                "NO ADS mode (${if (isNavigationBarOverlay) "OVERLAY" else "SOLID"}): photoPadding=$padding"
            )
            padding
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Keying on the list size recreates the pager content when photos are added or
            // removed, for example going from 5 to 4 photos after a delete.
            key("photo_pager_${photos.size}") {
                // Every page gets the shared player map and onPlayerChanged, which lets a page
                // make its player the current one.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = photoBottomPadding)
                ) { page ->
                    FullscreenPhotoPage(
                        photo = photos[page],
                        isCurrentPage = page == pagerState.currentPage,
                        showControlsState = showControlsState,
                        shouldShowAds = showAdsInPager,
                        exoPlayersByPhotoId = exoPlayersByPhotoId,
                        isBannerVisible = isBannerVisible,
                        isAdShowing = isAdShowing,
                        onPlayerChanged = { currentExoPlayer = it }
                    )
                }
            }

            Box(modifier = Modifier.fillMaxSize()) {
                // The top bar is composed only while its fade alpha is above zero.
                if (topBarAlpha > 0f) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = topBarAlpha))
                            .padding(8.dp)
                            .align(Alignment.TopCenter),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(
                            onClick = {
                                AnalyticsHelper.logButtonClick(context, "Screen Media Viewer - action - Back")
                                onClose()
                            }
                        ) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }

                        val page = pagerState.currentPage
                        if (page < photos.size) {
                            // A photo in cold storage shows a snowflake icon. Other pages get an
                            // empty padded box, so the spaced row still has three slots.
                            if (photos[page].isColdStorage == 1) {
                                Icon(
                                    Icons.Default.AcUnit,
                                    contentDescription = "Cold Storage",
                                    modifier = Modifier.size(24.dp),
                                    tint = Color.White
                                )
                            } else {
                                Box(modifier = Modifier.padding(8.dp))
                            }
                        } else {
                            Box(modifier = Modifier.padding(8.dp))
                        }

                        // Dismissing the banner removes the current page's entry, which turns the
                        // derived banner state back to Hidden.
                        CompactDownloadProgressBanner(downloadBannerState, {
                            val bannerPage = pagerState.currentPage
                            if (bannerPage < photos.size) {
                                localFileOperations.remove(photos[bannerPage].id)
                            }
                        })
                    }
                }

                AnimatedDeleteCountdownBanner(
                    pendingDeleteOperation,
                    { viewModel.cancelPendingDelete() },
                    Modifier.align(Alignment.TopCenter)
                )

                key(notificationKey) {
                    SlideInNotification(
                        notificationMessage,
                        showNotification,
                        { showNotification = false },
                        notificationIcon,
                        notificationIsSuccess,
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }
        }

        // The ad box is padded bannerHeight less than the photo. With 157dp of photo padding it
        // sits 97dp from the bottom, so the 60dp banner fills the space up to the photo's edge.
        if (shouldShowAds) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = photoBottomPadding - bannerHeight)
            ) {
                StyledBottomBanner(Modifier.fillMaxWidth())
            }
        }

        // The controls are keyed by photo id, so moving to another photo recreates them with fresh
        // remembered state.
        if (bottomBarAlpha > 0f && pagerState.currentPage < photos.size) {
            val photo = photos[pagerState.currentPage]
            key("photo_controls_${photo.id}") {
                val toolbarGap = 30.dp
                val noAdsToolbarGap = 10.dp
                // Toolbar spacing adds a gap above the photo padding. With systemBottomInset 48dp:
                // ads with overlay give 187dp, ads with a solid bar 94dp, no ads with overlay
                // 4+48+45+10 = 107dp, and no ads with a solid bar 14dp.
                val toolbarBottomSpacing = if (shouldShowAds) {
                    if (isNavigationBarOverlay) {
                        val spacing = systemBottomInset + bannerHeight + bannerGap + extraMargin + toolbarGap
                        Log.d(
                            "FullscreenPhotoViewer",
                            "OVERLAY toolbar: $spacing (navBar=$systemBottomInset + banner=$bannerHeight + gap=$bannerGap + extraMargin=$extraMargin + toolbarGap=$toolbarGap)"
                        )
                        spacing
                    } else {
                        val spacing = bannerHeight + bannerGap + toolbarGap
                        Log.d(
                            "FullscreenPhotoViewer",
                            "SOLID toolbar: $spacing (banner=$bannerHeight + gap=$bannerGap + toolbarGap=$toolbarGap)"
                        )
                        spacing
                    }
                } else {
                    if (isNavigationBarOverlay) {
                        val spacing = bannerGap + systemBottomInset + extraMargin + noAdsToolbarGap
                        Log.d("FullscreenPhotoViewer", "NO ADS OVERLAY toolbar: $spacing")
                        spacing
                    } else {
                        val spacing = bannerGap + noAdsToolbarGap
                        Log.d("FullscreenPhotoViewer", "NO ADS SOLID toolbar: $spacing")
                        spacing
                    }
                }

                LaunchedEffect(toolbarBottomSpacing) {
                    Timber.d("📐 Toolbar bottom spacing: $toolbarBottomSpacing (systemBottomInset=$systemBottomInset, showAds=$shouldShowAds)")
                }

                Column(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .pointerInput(Unit) {
                                // Any tap in the control area shows the controls again, which also
                                // restarts the auto-hide timer.
                                detectTapGestures { showControlsState.value = true }
                            }
                    ) {
                        // Video pages put playback controls above the bottom bar on a translucent
                        // background that fades with the bar; image pages get the bar alone.
                        if (photo.isVideo) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.Black.copy(alpha = bottomBarAlpha * 0.6f))
                            ) {
                                // Playback controls appear only once a player is known for the
                                // current page.
                                currentExoPlayer?.let { player ->
                                    CustomVideoControlsOverlay(
                                        player,
                                        shouldShowAds,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                                Spacer(modifier = Modifier.height(4.dp))
                                // The bar receives the viewer's shared state and callbacks to set
                                // the pending edit, open the delete sheet, notify, refresh local
                                // existence for one file, report dialog state, show the controls
                                // and store an updated photo in the snapshot.
                                PhotoControlsBottomBar(
                                    photo,
                                    bottomBarAlpha,
                                    viewModel,
                                    context,
                                    scope,
                                    localFileExistence,
                                    localFileOperations,
                                    pendingEditPhotoId,
                                    isSharedContext,
                                    albumDetailsViewModel,
                                    sharedFilesViewModel,
                                    { photoId -> pendingEditPhotoId = photoId },
                                    {
                                        // The sheet opens with no option preselected and no
                                        // earlier delete result left pending.
                                        scope.launch {
                                            viewModel.clearDeleteResult()
                                            selectedDeleteOption = null
                                            showDeleteDialog = true
                                        }
                                    },
                                    { message: String, isSuccess: Boolean, icon: ImageVector? ->
                                        // Download and restore progress is shown by the banner instead
                                        if (!message.contains("download", ignoreCase = true) &&
                                            !message.contains("restore", ignoreCase = true) &&
                                            !message.contains("restoring", ignoreCase = true)
                                        ) {
                                            showSlideInNotification(message, isSuccess, icon)
                                        }
                                    },
                                    { fileId: Long ->
                                        scope.launch {
                                            // The existence map is replaced by the result for this
                                            // file alone, so entries for other photos are dropped.
                                            localFileExistence = viewModel.checkFilesExistLocally(listOf(fileId))
                                        }
                                    },
                                    { isOpen: Boolean ->
                                        isInfoDialogOpen.value = isOpen
                                        if (isOpen) {
                                            // Opening either dialog forces the controls visible;
                                            // closing it lets the auto-hide timer run again.
                                            showControlsState.value = true
                                        }
                                    },
                                    { isOpen: Boolean ->
                                        isColdStorageDialogOpen.value = isOpen
                                        if (isOpen) {
                                            showControlsState.value = true
                                        }
                                    },
                                    { showControlsState.value = true },
                                    { updatedPhoto: PhotoModel ->
                                        currentSnapshot.value?.let { snapshot ->
                                            currentSnapshot.value = viewModel.updatePhotoInSnapshot(snapshot, updatedPhoto)
                                            // The snapshot is replaced through
                                            // updatePhotoInSnapshot. Without a snapshot, nothing
                                            // is updated or logged.
                                            Timber.d("📊 PERFORMANCE REPORT AFTER USER ACTION:\n${viewModel.generateSnapshotPerformanceReport()}")
                                        }
                                    },
                                    sourceAlbumId,
                                    onCurrentPhotoIndexChanged,
                                    adMobManager,
                                    shouldShowAds,
                                    activity,
                                    Modifier.fillMaxWidth()
                                )
                            }
                        } else {
                            // Image pages host the same bar with identical callbacks, only without
                            // the video controls and their background column.
                            Box(modifier = Modifier.fillMaxWidth()) {
                                PhotoControlsBottomBar(
                                    photo,
                                    bottomBarAlpha,
                                    viewModel,
                                    context,
                                    scope,
                                    localFileExistence,
                                    localFileOperations,
                                    pendingEditPhotoId,
                                    isSharedContext,
                                    albumDetailsViewModel,
                                    sharedFilesViewModel,
                                    { photoId -> pendingEditPhotoId = photoId },
                                    {
                                        scope.launch {
                                            viewModel.clearDeleteResult()
                                            selectedDeleteOption = null
                                            showDeleteDialog = true
                                        }
                                    },
                                    { message: String, isSuccess: Boolean, icon: ImageVector? ->
                                        // Download and restore progress is shown by the banner instead
                                        if (!message.contains("download", ignoreCase = true) &&
                                            !message.contains("restore", ignoreCase = true) &&
                                            !message.contains("restoring", ignoreCase = true)
                                        ) {
                                            showSlideInNotification(message, isSuccess, icon)
                                        }
                                    },
                                    { fileId: Long ->
                                        scope.launch {
                                            localFileExistence = viewModel.checkFilesExistLocally(listOf(fileId))
                                        }
                                    },
                                    { isOpen: Boolean ->
                                        isInfoDialogOpen.value = isOpen
                                        if (isOpen) {
                                            showControlsState.value = true
                                        }
                                    },
                                    { isOpen: Boolean ->
                                        isColdStorageDialogOpen.value = isOpen
                                        if (isOpen) {
                                            showControlsState.value = true
                                        }
                                    },
                                    { showControlsState.value = true },
                                    { updatedPhoto: PhotoModel ->
                                        currentSnapshot.value?.let { snapshot ->
                                            currentSnapshot.value = viewModel.updatePhotoInSnapshot(snapshot, updatedPhoto)
                                            Timber.d("📊 PERFORMANCE REPORT AFTER USER ACTION:\n${viewModel.generateSnapshotPerformanceReport()}")
                                        }
                                    },
                                    sourceAlbumId,
                                    onCurrentPhotoIndexChanged,
                                    adMobManager,
                                    shouldShowAds,
                                    activity,
                                    Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                    // The spacer lifts the bar by toolbarBottomSpacing above the screen's bottom
                    // edge.
                    Spacer(modifier = Modifier.height(toolbarBottomSpacing))
                }
            }
        }

        // The sheet always targets the photo on the current page. If that page is outside the
        // list, the flag is reset instead.
        if (showDeleteDialog) {
            val page = pagerState.currentPage
            if (page < photos.size) {
                val photo = photos[page]
                LaunchedEffect(showDeleteDialog) {
                    if (showDeleteDialog) {
                        // Local existence is checked each time the sheet opens, so the sheet
                        // receives fresh flags for this photo.
                        localFileExistence = viewModel.checkFilesExistLocally(listOf(photo.id))
                    }
                }
                val deletedFromPhoneMessage = stringResource(R.string.notification_file_deleted_from_phone)
                val deletedFromCloudMessage = stringResource(R.string.notification_file_deleted_from_cloud)
                val deletedMessage = stringResource(R.string.notification_file_deleted)
                // Choosing an option starts deleteFiles for this single photo and closes the
                // sheet. The outcome arrives later through the result flows handled below.
                DeleteFilesBottomSheet(
                    1,
                    localFileExistence,
                    onDeleteOptionSelected = { option: DeleteOption ->
                        selectedDeleteOption = option
                        viewModel.deleteFiles(listOf(photo), option)
                        showDeleteDialog = false
                    },
                    onDismiss = {
                        showDeleteDialog = false
                        selectedDeleteOption = null
                    },
                    selectedOption = selectedDeleteOption
                )
            } else {
                // The flag is reset during composition, so the sheet stays closed from the next
                // recomposition on.
                showDeleteDialog = false
            }
        }

        // The snackbar appears only while the view model asks for it and an undo operation exists.
        if (showUndoSnackbar && undoDeleteOperation != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .systemBarsPadding()
            ) {
                val operation = undoDeleteOperation!!
                // The count is formatted for the locale. Local-only deletes get their own text,
                // while server-only and both-deletes share one.
                val deletedCount = LocaleFormatterUtil.formatSimpleNumber(operation.deletedFiles.size)
                val undoMessage = when (operation.deleteOption) {
                    DeleteOption.LOCAL_ONLY -> stringResource(R.string.undo_delete_local_message, deletedCount)
                    DeleteOption.SERVER_ONLY -> stringResource(R.string.undo_delete_message, deletedCount)
                    DeleteOption.BOTH -> stringResource(R.string.undo_delete_message, deletedCount)
                }
                UndoDeleteSnackbar(
                    undoMessage,
                    { viewModel.undoLastDelete() },
                    { viewModel.dismissUndoSnackbar() }
                )
            }
        }

        // Each new deleteResult goes to handleDeleteResult. The existence refresh uses the photo
        // that was on screen when this effect started, and a permission request opens the system
        // prompt through deletePermissionLauncher.
        LaunchedEffect(deleteResult) {
            handleDeleteResult(
                deleteResult,
                context,
                { message: String, isSuccess: Boolean, icon: ImageVector? ->
                    showSlideInNotification(message, isSuccess, icon)
                },
                { viewModel.clearDeleteResult() },
                {
                    currentPhoto?.let { photo ->
                        scope.launch {
                            localFileExistence = viewModel.checkFilesExistLocally(listOf(photo.id))
                        }
                    }
                },
                { intent ->
                    deletePermissionLauncher.launch(IntentSenderRequest.Builder(intent.intentSender).build())
                }
            )
        }

        LaunchedEffect(undoResult) {
            // The undo operation is read when the result arrives, so the restore count reflects
            // that operation.
            handleUndoResult(
                undoResult,
                undoDeleteOperation,
                context,
                { message: String, isSuccess: Boolean, icon: ImageVector? ->
                    showSlideInNotification(message, isSuccess, icon)
                },
                { viewModel.clearUndoResult() }
            )
        }

        // Server deletion state is handled here directly rather than through one of the helpers
        // above.
        val serverDeleteState by viewModel.serverDeleteState.collectAsStateWithLifecycle()
        LaunchedEffect(serverDeleteState) {
            when (serverDeleteState) {
                is RequestState.Success -> {
                    showSlideInNotification(
                        context.getString(R.string.notification_file_deleted),
                        true,
                        Icons.Default.Delete
                    )
                    // After a server delete, the current photo leaves the snapshot and the
                    // selection steps back one place. With 5 photos and selectedPhotoIndex 3, 4
                    // remain and index 2 is chosen; index 0 stays 0. Removing the last photo
                    // closes the viewer, and nothing changes without a snapshot.
                    currentSnapshot.value?.let { snapshot ->
                        val deletedPhotoId = currentPhoto?.id
                        if (deletedPhotoId != null) {
                            val remainingPhotos = snapshot.photos.filter { it.id != deletedPhotoId }
                            if (remainingPhotos.isNotEmpty()) {
                                val newIndex = if (snapshot.selectedPhotoIndex > 0) {
                                    (snapshot.selectedPhotoIndex - 1).coerceAtMost(remainingPhotos.size - 1)
                                } else {
                                    0.coerceAtMost(remainingPhotos.size - 1)
                                }
                                // The copy receives the filtered list, the new index, the id at
                                // that index (or -1 when there is none) and a fresh timestamp.
                                currentSnapshot.value = snapshot.copy(
                                    remainingPhotos,
                                    newIndex,
                                    remainingPhotos.getOrNull(newIndex)?.id ?: -1L,
                                    timestamp = System.currentTimeMillis()
                                )
                            } else {
                                onClose()
                            }
                        }
                    }
                }
                is RequestState.Error -> {
                    showSlideInNotification(
                        context.getString(R.string.notification_delete_failed),
                        false,
                        Icons.Default.Close
                    )
                }
                else -> {}
            }
        }

        // Combined deletes use the same removal as server deletes, but only through
        // handleBothDeleteState's onSuccess, which runs only when the local part succeeded.
        LaunchedEffect(bothDeleteState) {
            handleBothDeleteState(
                bothDeleteState,
                context,
                { message: String, isSuccess: Boolean, icon: ImageVector? ->
                    showSlideInNotification(message, isSuccess, icon)
                },
                {
                    currentPhoto?.let { photo ->
                        scope.launch {
                            localFileExistence = viewModel.checkFilesExistLocally(listOf(photo.id))
                        }
                    }
                },
                {
                    // The new index comes from the snapshot's selectedPhotoIndex, not from the
                    // pager's current page.
                    val snapshot = currentSnapshot.value
                    val deletedPhotoId = currentPhoto?.id
                    if (snapshot != null && deletedPhotoId != null) {
                        val remainingPhotos = snapshot.photos.filter { it.id != deletedPhotoId }
                        if (remainingPhotos.isNotEmpty()) {
                            val newIndex = if (snapshot.selectedPhotoIndex > 0) {
                                (snapshot.selectedPhotoIndex - 1).coerceAtMost(remainingPhotos.size - 1)
                            } else {
                                0.coerceAtMost(remainingPhotos.size - 1)
                            }
                            currentSnapshot.value = snapshot.copy(
                                remainingPhotos,
                                newIndex,
                                remainingPhotos.getOrNull(newIndex)?.id ?: -1L,
                                timestamp = System.currentTimeMillis()
                            )
                        } else {
                            onClose()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Finds the activity that hosts the given context by walking up the context wrappers.
 */
private fun findActivity(context: Context): Activity? {
    // Follows baseContext links until an Activity appears; a chain that ends without one yields
    // null.
    var currentContext = context
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return context as? Activity
}

/*
 * Renders the bottom of the album details screen and turns bottom-bar taps into changes of screen
 * state. The composable decides between the action bar and the banner, then builds callbacks with
 * remember so they survive recompositions. MultiSelectActionHandler receives an action string from
 * the bar and mostly flips MutableState flags that the caller's dialogs and sheets observe. It
 * sets processingAction to the action before branching, and most branches clear it again when they
 * finish. For shared albums, the share branch first checks the selection for cold-storage files,
 * then shows an interstitial ad and asks the view model to prepare the share, routing each outcome
 * to an intent, a download banner or a notification.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.albums.components.AlbumBottomBarActions
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.Row
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Bottom area of the album details screen: the action bar for owners (or for shared albums while
 * multi-selecting) and a banner ad for shared albums otherwise.
 */
@Composable
internal fun AlbumDetailsBottomSection(
    shouldShowUnfavorite: Boolean,
    onNavigateToHomeForAddMedia: (Long) -> Unit,
    albumId: Long,
    onNavigateToEditAlbum: (Long, String) -> Unit,
    currentAlbum: State<AlbumEntity?>,
    albumName: String,
    haptic: HapticFeedback,
    isSharedAlbum: State<Boolean>,
    viewModel: AlbumDetailsViewModel,
    context: Context,
    scope: CoroutineScope,
    executeDownloadFlow: () -> Unit,
    isOwner: MutableState<Boolean>,
    isMultiSelectMode: State<Boolean>,
    selectedCount: State<Int>,
    showShareBottomSheet: MutableState<Boolean>,
    processingAction: MutableState<String?>,
    coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>,
    pendingColdStorageAction: MutableState<String?>,
    showColdStorageMultiSelectDialog: MutableState<Boolean>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    showShareOptionsSheet: MutableState<Boolean>,
    showRemoveItemsDialog: MutableState<Boolean>,
    pendingColdStorageWarningAction: MutableState<String?>,
    showColdStorageWarningDialog: MutableState<Boolean>,
    showMoreOptionsSheet: MutableState<Boolean>,
) {
    Column {
        // && binds tighter than ||, so owners always get the bar, and non-owners get it only for a
        // shared album in multi-select mode.
        if (isOwner.value || isSharedAlbum.value && isMultiSelectMode.value) {
            // With no keys, this lambda is created once and keeps writing to the
            // showShareBottomSheet holder captured on first composition.
            val onShareAlbum = remember {
                { showShareBottomSheet.value = true }
            }
            val onAddMedia = remember(onNavigateToHomeForAddMedia, albumId) {
                {
                    Timber.d("AlbumDetailsScreen: Add media clicked, navigating to Home")
                    onNavigateToHomeForAddMedia(albumId)
                }
            }
            // The name is read when the click happens, not when the lambda is built, so a renamed
            // album passes its current name; albumName is used only while currentAlbum.value is
            // null.
            val onEditAlbum = remember(onNavigateToEditAlbum, albumId, currentAlbum, albumName) {
                {
                    Timber.d("AlbumDetailsScreen: Navigating to edit album")
                    onNavigateToEditAlbum(albumId, currentAlbum.value?.name ?: albumName)
                }
            }
            // Only the listed keys rebuild the handler; the MutableState holders are captured as
            // they were at creation. For example, if shouldShowUnfavorite changes from false to
            // true, a new handler is built, so the favorite action then uses true.
            val onMultiSelectAction = remember(
                haptic, isSharedAlbum, viewModel, context, scope, shouldShowUnfavorite, executeDownloadFlow
            ) {
                MultiSelectActionHandler(
                    haptic = haptic,
                    viewModel = viewModel,
                    context = context,
                    scope = scope,
                    executeDownloadFlow = executeDownloadFlow,
                    processingAction = processingAction,
                    isSharedAlbum = isSharedAlbum,
                    coldStorageAnalysis = coldStorageAnalysis,
                    pendingColdStorageAction = pendingColdStorageAction,
                    showColdStorageMultiSelectDialog = showColdStorageMultiSelectDialog,
                    showNotification = showNotification,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    notificationKey = notificationKey,
                    showShareOptionsSheet = showShareOptionsSheet,
                    showRemoveItemsDialog = showRemoveItemsDialog,
                    shouldShowUnfavorite = shouldShowUnfavorite,
                    pendingColdStorageWarningAction = pendingColdStorageWarningAction,
                    showColdStorageWarningDialog = showColdStorageWarningDialog,
                    showMoreOptionsSheet = showMoreOptionsSheet,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(vertical = 8.dp)
            ) {
                // Arguments are passed by position, so their order must match
                // AlbumBottomBarActions' parameter order.
                AlbumBottomBarActions(
                    isMultiSelectMode.value,
                    selectedCount.value,
                    isSharedAlbum.value,
                    haptic,
                    onMultiSelectAction,
                    onShareAlbum,
                    onAddMedia,
                    onEditAlbum,
                )
            }
        }
        // This is the case the bar above excludes: a shared album viewed by a non-owner outside
        // multi-select shows the banner instead. A non-shared album seen by a non-owner shows
        // neither.
        if (isSharedAlbum.value && !isOwner.value && !isMultiSelectMode.value) {
            StyledBottomBanner(Modifier.fillMaxWidth())
        }
    }
}

/**
 * Implementing (String) -> Unit lets an instance be passed where the bar expects a plain action
 * lambda, while keeping the state holders it needs as fields.
 */
private class MultiSelectActionHandler(
    private val haptic: HapticFeedback,
    private val viewModel: AlbumDetailsViewModel,
    private val context: Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val executeDownloadFlow: () -> Unit,
    private val processingAction: MutableState<String?>,
    private val isSharedAlbum: State<Boolean>,
    private val coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>,
    private val pendingColdStorageAction: MutableState<String?>,
    private val showColdStorageMultiSelectDialog: MutableState<Boolean>,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableState<Int>,
    private val showShareOptionsSheet: MutableState<Boolean>,
    private val showRemoveItemsDialog: MutableState<Boolean>,
    private val shouldShowUnfavorite: Boolean,
    private val pendingColdStorageWarningAction: MutableState<String?>,
    private val showColdStorageWarningDialog: MutableState<Boolean>,
    private val showMoreOptionsSheet: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * Dispatches on the exact action string; a string that matches no branch still gets the haptic
     * and leaves processingAction set to that string.
     */
    override operator fun invoke(action: String) {
        Timber.d("AlbumDetailsScreen: Multi-select action: $action")
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Set before branching so the UI can mark the tapped action as busy; synchronous branches
        // reset it to null themselves.
        processingAction.value = action
        when (action) {
            "more" -> {
                showMoreOptionsSheet.value = true
                processingAction.value = null
            }
            "download" -> {
                // A single cold-storage file defers the whole download. For example, with three
                // files selected and one having isColdStorage == 1, the warning dialog opens and
                // the action is remembered for after confirmation; with none, the download starts
                // at once.
                val selection = viewModel.getSelectedFiles()
                val hasColdStorage = selection.any { it.isColdStorage == 1 }
                if (hasColdStorage) {
                    pendingColdStorageWarningAction.value = action
                    showColdStorageWarningDialog.value = true
                } else {
                    executeDownloadFlow()
                }
            }
            "favorite" -> {
                // Runs in a coroutine launched in scope, so invoke returns immediately.
                // processingAction is handed to the toggle, which manages it from here.
                scope.launch {
                    // Applies the favorite change to the selection and reports the outcome
                    albumDetailsFavoriteToggle(
                        viewModel = viewModel,
                        shouldShowUnfavorite = shouldShowUnfavorite,
                        context = context,
                        scope = scope,
                        showNotification = showNotification,
                        notificationMessage = notificationMessage,
                        notificationIsSuccess = notificationIsSuccess,
                        notificationIcon = notificationIcon,
                        notificationKey = notificationKey,
                        processingAction = processingAction
                    )
                }
            }
            "share" -> {
                Timber.d("🚀 Share action triggered - isSharedAlbum: ${isSharedAlbum.value}")
                val allFiles = viewModel.getSelectedFiles()
                // An empty selection logs a warning, clears the busy marker and exits without
                // showing any dialog or notification.
                if (allFiles.isEmpty()) {
                    Timber.w("No photos selected for sharing")
                    processingAction.value = null
                    return
                }

                if (isSharedAlbum.value) {
                    // Files held in cold storage cannot be shared directly from a shared album
                    val analysis = ColdStorageViewerHelper.analyzeSelection(allFiles, true)
                    Timber.d("🚀 Cold storage analysis: total=${analysis.total}, available=${analysis.available}, restricted=${analysis.restricted}")
                    // Checked before hasRestrictions so that a fully restricted selection never
                    // records a pending share. The dialog then has nothing to continue with.
                    if (analysis.allRestricted) {
                        coldStorageAnalysis.value = analysis
                        pendingColdStorageAction.value = null
                        showColdStorageMultiSelectDialog.value = true
                        processingAction.value = null
                        return
                    }
                    // For a partly restricted selection, "share" is kept pending so the dialog can
                    // continue the share with the available files.
                    if (analysis.hasRestrictions) {
                        coldStorageAnalysis.value = analysis
                        pendingColdStorageAction.value = "share"
                        showColdStorageMultiSelectDialog.value = true
                        processingAction.value = null
                        return
                    }
                    Timber.d("🚀 Shared album - directly sharing ${allFiles.size} files")
                    // Cleared before the ad and share start, so the bar is not shown as busy
                    // during the asynchronous work.
                    processingAction.value = null

                    // The lambda always returns a pair, so mapNotNull drops nothing; the filter
                    // removes items that are not found or have no name. For example, ids 5 and 7
                    // where 7 is not found give {5 to "a.jpg"}. Duplicate ids keep the last entry.
                    val fileNames = allFiles.mapNotNull { photo ->
                        val albumItem = viewModel.getAlbumItemById(photo.id)
                        photo.id to (albumItem?.file?.name.orEmpty())
                    }.toMap().filter { it.value.isNotEmpty() }

                    val fileThumbnails = allFiles.mapNotNull { photo ->
                        val albumItem = viewModel.getAlbumItemById(photo.id)
                        // Videos use the video thumbnail and all other files the large thumbnail;
                        // missing items map to an empty string and are filtered out below.
                        val thumbnail = if (photo.isVideo) albumItem?.file?.videoThumb else albumItem?.file?.largeThumb
                        photo.id to (thumbnail ?: "")
                    }.toMap().filter { it.value.isNotEmpty() }

                    // The context must be an Activity here, because the cast throws otherwise. The
                    // share begins only in the ad's completion callback, after the next ad has
                    // been requested.
                    viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                        viewModel.interstitialAdUtil.loadInterstitialAd(context)
                        // onShareReady handles an intent delivered once downloads complete, while
                        // onResult handles the immediate outcome and then always ends multi-select
                        // mode, whatever the result.
                        viewModel.shareMultipleFilesAsync(
                            allFiles,
                            onShareReady = { shareIntent ->
                                try {
                                    // A failure to launch the chooser is only logged; the user
                                    // sees no message.
                                    context.startActivity(shareIntent)
                                    Timber.d("✅ Share intent shown after download completion")
                                } catch (e: Exception) {
                                    Timber.e(e, "Error showing share intent after download: ${e.message}")
                                }
                            },
                            onResult = { result ->
                                when (result) {
                                    is com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                                        Timber.d("✅ ${result.fileCount} files ready for sharing")
                                        try {
                                            context.startActivity(result.intent)
                                        } catch (e: Exception) {
                                            Timber.e(e, "Error during share: ${e.message}")
                                        }
                                    }
                                    is com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                                        Timber.d("📥 Downloads started for ${result.totalFiles} files")
                                        // The banner gets the number of files being downloaded so
                                        // it can report progress before the share sheet appears.
                                        viewModel.showDownloadBanner(result.totalFiles, false)
                                    }
                                    is com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase.ShareResult.Failed -> {
                                        Timber.d("❌ Share failed: ${result.message}")
                                        // A notification is shown only when no server error info
                                        // is extracted from the message. When the result has no
                                        // message, the generic share error string is used.
                                        val serverError = viewModel.extractServerErrorInfo(Exception(result.message))
                                        if (serverError == null) {
                                            showSlideInNotification(
                                                scope = scope,
                                                showNotification = showNotification,
                                                notificationMessage = notificationMessage,
                                                notificationIsSuccess = notificationIsSuccess,
                                                notificationIcon = notificationIcon,
                                                notificationKey = notificationKey,
                                                message = result.message ?: context.getString(com.obrono.gcloudbackup.R.string.share_generic_error),
                                                isSuccess = false,
                                                icon = Icons.Default.Warning
                                            )
                                        }
                                    }
                                }
                                viewModel.disableMultiSelectMode()
                            },
                            fileNamesMap = fileNames,
                            thumbnailUrlsMap = fileThumbnails
                        )
                    }
                } else {
                    // Non-shared albums do not share directly; they open the options sheet and
                    // clear the busy marker.
                    showShareOptionsSheet.value = true
                    processingAction.value = null
                }
            }
            "remove_from_album" -> {
                // Removal only opens the confirmation dialog here; nothing is removed until the
                // user confirms it.
                showRemoveItemsDialog.value = true
                processingAction.value = null
            }
        }
    }
}

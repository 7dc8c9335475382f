/*
 * Draws the shared-link action bar and handles its download button. A click reads the current
 * selection from the view model. For non-owners it first checks cold-storage restrictions, and any
 * restriction fills the supplied dialog state instead of downloading. Otherwise it builds optional
 * per-file metadata for non-owners and fires haptic feedback. It then either shows a loaded
 * interstitial and downloads after the ad is dismissed, or downloads right away. Each download
 * outcome is reported with a toast, and every outcome except failure leaves multi-select mode.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.sharedlinks.view.components.SharedLinkActionBar
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SharedLinkByTokenScreenContent(
    private val viewModel: SharedFilesViewModel,
    private val isCurrentUserOwner: State<Boolean>,
    private val hapticFeedback: HapticFeedback,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val adMobManager: AdMobManager?,
    private val shouldShowAds: State<Boolean>,
    private val activity: Activity?,
    private val selectedPhotoIds: State<Set<Long>>,
    private val coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>,
    private val showColdStorageDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The count comes from selectedPhotoIds, but the download acts on
        // viewModel.getSelectedPhotos(). The displayed count and the downloaded set depend on
        // those two sources agreeing.
        SharedLinkActionBar(
            selectedCount = selectedPhotoIds.value.size,
            onCancel = viewModel::disableMultiSelectMode,
            onDownload = {
                onSharedLinkActionBarClick(
                    viewModel, hapticFeedback, adMobManager, activity, context,
                    isCurrentUserOwner, coldStorageAnalysis, showColdStorageDialog,
                    coroutineScope, shouldShowAds
                )
            }
        )
    }

    /**
     * The parameters repeat the class properties under the same names, and invoke() passes those
     * properties in, so they refer to the same objects.
     */
    private fun onSharedLinkActionBarClick(
        viewModel: SharedFilesViewModel,
        hapticFeedback: HapticFeedback,
        adMobManager: AdMobManager?,
        activity: Activity?,
        context: android.content.Context,
        isCurrentUserOwner: State<Boolean>,
        coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>,
        showColdStorageDialog: MutableState<Boolean>,
        coroutineScope: CoroutineScope,
        shouldShowAds: State<Boolean>
    ) {
        val selectedPhotos = viewModel.getSelectedPhotos()
        // With no selection the click does nothing: no haptic feedback, no ad and no download.
        if (selectedPhotos.isEmpty()) return

        // For non-owners, any cold-storage restriction opens the dialog instead of downloading.
        if (!isCurrentUserOwner.value) {
            val analysis = ColdStorageViewerHelper.analyzeSelection(
                photos = selectedPhotos,
                isViewerMode = true
            )
            if (analysis.allRestricted) {
                // The analysis is stored before the flag is raised, so whatever shows the dialog
                // already has its data.
                coldStorageAnalysis.value = analysis
                showColdStorageDialog.value = true
                return
            }
            if (analysis.hasRestrictions) {
                coldStorageAnalysis.value = analysis
                showColdStorageDialog.value = true
                return
            }
        }

        // hasVideo is true if even one selected item is a video. For example, 4 photos and 1 video
        // give true.
        val hasVideo = selectedPhotos.any { it.isVideo }
        val selectedIds = selectedPhotos.map { it.id }
        // Owners always pass null metadata. For non-owners the map is keyed by photo id.
        val fileMetadataMap = if (!isCurrentUserOwner.value) {
            selectedPhotos.associate { photo ->
                val file = viewModel.getFileById(photo.id)
                val canUseThumbnailFallback = ColdStorageViewerHelper.canUseThumbnailFallback(
                    photo = photo,
                    isViewerMode = true
                )
                // A missing file gives an empty name, and filterValues then drops that entry. For
                // example, 3 selected items with 1 unknown file give a map of 2. If every entry is
                // dropped, takeIf turns the empty map into null.
                val name = file?.name ?: ""
                photo.id to FileMetadata(
                    fileName = name,
                    largeThumbUrl = if (canUseThumbnailFallback) {
                        // The view model's file thumbnail is preferred and the photo's own
                        // thumbnail is the fallback. When thumbnail fallback is not allowed, no
                        // URL is passed at all.
                        file?.largeThumb ?: photo.largeThumb
                    } else {
                        null
                    },
                    shouldFallBackToThumb = canUseThumbnailFallback
                )
            }.filterValues { it.fileName.isNotEmpty() }.takeIf { it.isNotEmpty() }
        } else null

        // Feedback comes after the early returns, so a click blocked by the empty or cold-storage
        // checks gives no vibration.
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)

        // Defined but not yet run, because it may run now or later from the ad's dismiss callback.
        // It captures selectedIds and the metadata as they are at click time.
        val performDownloadOperation: () -> Unit = {
            coroutineScope.launch {
                when (val result = viewModel.downloadFilesWithManager(selectedIds, hasVideo, fileMetadataMap)) {
                    is BatchDownloadResult.Success -> {
                        // The singular message is used only for exactly 1. For example, 12
                        // downloads give the plural message with 12 formatted for the locale.
                        val message = if (result.downloadCount == 1) {
                            context.getString(R.string.download_single_started)
                        } else {
                            context.getString(R.string.download_multiple_started, LocaleFormatterUtil.formatNumber(result.downloadCount))
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        viewModel.disableMultiSelectMode()
                    }
                    is BatchDownloadResult.AlreadyExists -> {
                        val message = if (result.existingCount == 1) {
                            context.getString(R.string.download_single_exists)
                        } else {
                            context.getString(R.string.download_multiple_exists, LocaleFormatterUtil.formatNumber(result.existingCount))
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        viewModel.disableMultiSelectMode()
                    }
                    is BatchDownloadResult.PartiallyCompleted -> {
                        // The partial message reports both the number started and the number
                        // already present.
                        Toast.makeText(
                            context,
                            context.getString(
                                R.string.download_partial_started,
                                LocaleFormatterUtil.formatNumber(result.downloadCount),
                                LocaleFormatterUtil.formatNumber(result.existingCount)
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                        viewModel.disableMultiSelectMode()
                    }
                    // A failure keeps the selection so it can be retried.
                    is BatchDownloadResult.Failed -> Toast.makeText(context, result.reason, Toast.LENGTH_LONG).show()
                }
            }
        }

        // Ad settings are read once, at click time.
        val adsEnabled = shouldShowAds.value
        val interstitialAdState = adMobManager?.interstitialAdState?.value

        // With a loaded interstitial, the download runs from the ad's resume callback.
        if (adsEnabled && adMobManager != null && activity != null &&
            interstitialAdState != null && interstitialAdState.isLoaded
        ) {
            // Callbacks are registered before the ad is shown. On dismissal the next interstitial
            // is requested and then the download runs.
            adMobManager.setVideoControlCallbacks(
                onAdShown = { },
                onAdDismissed = {
                    adMobManager.loadInterstitialAd(context)
                    performDownloadOperation()
                }
            )
            val ad = adMobManager.showInterstitialAdIfAvailable(activity)
            // If no ad was actually shown, the callbacks are cleared so a later dismissal cannot
            // start this download a second time, and the download runs directly.
            if (!ad) {
                adMobManager.clearVideoControlCallbacks()
                performDownloadOperation()
            }
        } else {
            // If ads are on but no ad is loaded or loading, a load is started for the next click.
            // The download does not wait for it.
            if (adsEnabled && adMobManager != null && interstitialAdState != null &&
                !interstitialAdState.isLoaded && !interstitialAdState.isLoading
            ) {
                adMobManager.loadInterstitialAd(context)
            }
            performDownloadOperation()
        }
    }
}

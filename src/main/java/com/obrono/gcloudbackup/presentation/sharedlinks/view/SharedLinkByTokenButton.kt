/*
 * Renders the confirm button of the cold storage warning dialog and carries out the choice when it
 * is pressed. When every selected file is restricted, the click only leaves multi-select mode.
 * Otherwise the selection is filtered to accessible files, and per-file metadata is built from the
 * view model. A batch download then starts through the view model, either right away or after an
 * interstitial ad. In both paths the click closes the dialog first and clears the shared analysis
 * state last.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.widget.Toast
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.launch

/**
 * Button that handles the user's decision in the cold storage warning dialog.
 * Manages the flow of proceeding with the available files.
 */
@Composable
fun SharedLinkByTokenButton(
    analysis: com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis,
    viewModel: SharedFilesViewModel,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    adMobManager: com.obrono.gcloudbackup.application.AdMobManager?,
    shouldShowAds: State<Boolean>,
    activity: android.app.Activity?,
    showColdStorageDialog: MutableState<Boolean>,
    coldStorageAnalysis: MutableState<com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis?>,
) {
    // The click lambda is remembered and rebuilt only when one of these keys changes. The two
    // MutableState holders are captured as they are and are written through `.value` when the
    // lambda runs.
    val onClick = remember(analysis, viewModel, coroutineScope, context, adMobManager, shouldShowAds, activity) {
        {
            // Always close the dialog first.
            showColdStorageDialog.value = false

            // Whichever branch runs, the analysis state is still cleared to null at the end of
            // this lambda.
            if (analysis.allRestricted) {
                // All files are restricted, deselect all and close the multi-select UI.
                viewModel.disableMultiSelectMode()
            } else {
                // User ignored the warning and wants to proceed with available files.
                val selectedPhotos = viewModel.getSelectedPhotos()
                // If no selected file passes this filter, nothing is downloaded, but the dialog
                // still closes and the analysis is still cleared.
                val accessibleFiles = ColdStorageViewerHelper.filterAvailablePhotos(selectedPhotos, true)

                if (accessibleFiles.isNotEmpty()) {
                    // A single video among the accessible files is enough to set this flag for the
                    // whole batch.
                    val hasVideos = accessibleFiles.any { it.isVideo }
                    // The keys list holds every accessible file, including files that are dropped
                    // from the metadata map below.
                    val keys = accessibleFiles.map { it.id }

                    // Build a map of file keys to their metadata
                    val fileMetadataMap = accessibleFiles.associate { photo ->
                        val file = viewModel.getFileById(photo.id)
                        // A thumbnail URL is only set when fallback is allowed. The file record's
                        // largeThumb is used first, and the photo's own largeThumb is used when
                        // the record has none.
                        val isThumbAvailable = ColdStorageViewerHelper.canUseThumbnailFallback(photo, true)
                        // Entries with an empty name, including files that getFileById could not
                        // find, are dropped. For example, three files with one unknown ID give a
                        // two-entry map. If all entries are dropped, takeIf passes null instead of
                        // an empty map.
                        photo.id to com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata(
                            fileName = file?.name ?: "",
                            largeThumbUrl = if (isThumbAvailable) file?.largeThumb ?: photo.largeThumb else null,
                            shouldFallBackToThumb = isThumbAvailable
                        )
                    }.filter { it.value.fileName.isNotEmpty() }.takeIf { it.isNotEmpty() }

                    // This is held as a lambda so that either the ad callback or a direct call can
                    // start the same download coroutine.
                    val startDownload = {
                        coroutineScope.launch {
                            // Use the download manager for batch downloads
                            val result = viewModel.downloadFilesWithManager(keys, hasVideos, fileMetadataMap)
                            // Every result except Failed leaves multi-select mode. On Failed, the
                            // selection stays in place and only the reason is shown, in a long
                            // toast.
                            when (result) {
                                is BatchDownloadResult.Success -> {
                                    // A count of 1 picks the singular string. Any other count,
                                    // such as 3, picks the plural string with the locale-formatted
                                    // number.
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
                                    // The partial message reports both numbers. For example, 2
                                    // started and 1 already present fill the two format arguments
                                    // in that order.
                                    val message = context.getString(
                                        R.string.download_partial_started,
                                        LocaleFormatterUtil.formatNumber(result.downloadCount),
                                        LocaleFormatterUtil.formatNumber(result.existingCount)
                                    )
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                    viewModel.disableMultiSelectMode()
                                }

                                is BatchDownloadResult.Failed -> {
                                    Toast.makeText(context, result.reason, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }

                    // The ad state is read once, so the show check and the preload check below
                    // both use the same snapshot.
                    val currentInterstitialAdState = adMobManager?.interstitialAdState?.value
                    if (shouldShowAds.value &&
                        adMobManager != null &&
                        activity != null &&
                        currentInterstitialAdState?.isLoaded == true) {

                        // The download is not started here. It is left to the second callback,
                        // which also requests the next interstitial before starting the download.
                        adMobManager.setVideoControlCallbacks({ }, {
                            // Preload the next ad, then start download
                            adMobManager.loadInterstitialAd(context)
                            startDownload()
                        })
                        // If the ad cannot be shown, the callbacks are cleared and the download
                        // starts directly, so that the selection is not left without a download.
                        if (!adMobManager.showInterstitialAdIfAvailable(activity)) {
                            // Ad show failed unexpectedly, fallback
                            adMobManager.clearVideoControlCallbacks()
                            startDownload()
                        }
                    } else {
                        // Ads disabled, ad not ready, or activity is null.
                        // Preload next ad if needed
                        if (shouldShowAds.value &&
                            adMobManager != null &&
                            currentInterstitialAdState != null &&
                            !currentInterstitialAdState.isLoaded &&
                            !currentInterstitialAdState.isLoading) {
                            adMobManager.loadInterstitialAd(context)
                        }
                        // In this branch, the download starts immediately whether or not a preload
                        // was requested.
                        startDownload()
                    }
                }
            }

            // Clear the analysis state.
            coldStorageAnalysis.value = null
        }
    }

    Button(onClick = onClick) {
        // The label mirrors the click: "OK" when everything is restricted, otherwise the text for
        // continuing with available files.
        Text(
            text = if (analysis.allRestricted)
                stringResource(R.string.ok)
            else
                stringResource(
                    R.string.continue_with_available
                )
        )
    }
}

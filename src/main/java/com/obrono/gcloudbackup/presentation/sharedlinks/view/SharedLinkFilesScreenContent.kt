/*
 * Renders the bottom area of the shared-link files screen. While multi-select mode is on, an
 * action bar slides in to cancel the selection or download the selected items; otherwise a banner
 * is shown. The class keeps the Compose State objects its caller passes in and reads them inside
 * invoke, so the UI recomposes when they change. A download asks the view model to fetch the
 * selected ids in a coroutine and shows the BatchDownloadResult as a toast. When ads are enabled
 * and an interstitial is loaded, the download waits until the ad is dismissed; otherwise it starts
 * at once.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.sharedlinks.view.components.SharedLinkActionBar
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wrapper for all shared files screen content (action bar + banner)
 */
internal class SharedLinkFilesScreenContent(
    private val context: Context,
    private val viewModel: SharedFilesViewModel,
    private val adMobManager: AdMobManager?,
    private val activity: Activity?,
    private val hapticFeedback: HapticFeedback,
    private val coroutineScope: CoroutineScope,
    private val isMultiSelectMode: State<Boolean>,
    private val selectedPhotoIds: State<Set<Long>>,
    private val shouldShowAds: State<Boolean>
) {
    /**
     * As an operator, invoke lets callers render an instance by writing content(). Both the action
     * bar and the banner read isMultiSelectMode.value, so exactly one of them is visible at a
     * time.
     */
    @Composable
    operator fun invoke() {
        Column {
            // Both offset lambdas return the full measured height, so the bar enters from just
            // below its own bottom edge and leaves the same way.
            AnimatedVisibility(
                visible = isMultiSelectMode.value,
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
            ) {
                SharedLinkActionBar(
                    selectedCount = selectedPhotoIds.value.size,
                    onCancel = { viewModel.disableMultiSelectMode() },
                    onDownload = {
                        val selectedItems = viewModel.getSelectedPhotos()
                        if (selectedItems.isNotEmpty()) {
                            // A single video among the selected items sets hasVideos to true for
                            // the whole batch, and it is passed along with the ids.
                            val hasVideos = selectedItems.any { it.isVideo }
                            val photoIds = selectedItems.map { it.id }
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            
                            // This lambda is only defined here. It runs later from one of three
                            // paths: after the ad is dismissed, after a failed attempt to show the
                            // ad, or directly when no ad is attempted.
                            val performDownload = {
                                coroutineScope.launch {
                                    when (val result = viewModel.downloadFilesWithManager(photoIds, hasVideos)) {
                                        is BatchDownloadResult.Success -> {
                                            // A count of 1 picks the singular string. A count of
                                            // 3, for example, picks the plural string with the
                                            // number formatted for the locale.
                                            val message = if (result.downloadCount == 1) {
                                                context.getString(R.string.download_single_started)
                                            } else {
                                                context.getString(R.string.download_multiple_started,
                                                    LocaleFormatterUtil.formatNumber(result.downloadCount))
                                            }
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                            // Success, AlreadyExists and PartiallyCompleted all
                                            // end multi-select mode. Failed leaves it on.
                                            viewModel.disableMultiSelectMode()
                                        }
                                        is BatchDownloadResult.AlreadyExists -> {
                                            val message = if (result.existingCount == 1) {
                                                context.getString(R.string.download_single_exists)
                                            } else {
                                                context.getString(R.string.download_multiple_exists,
                                                    LocaleFormatterUtil.formatNumber(result.existingCount))
                                            }
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                            viewModel.disableMultiSelectMode()
                                        }
                                        is BatchDownloadResult.PartiallyCompleted -> {
                                            // The partial message takes two arguments in this
                                            // order: the number of downloads started, then the
                                            // number of files that already existed.
                                            val message = context.getString(
                                                R.string.download_partial_started,
                                                LocaleFormatterUtil.formatNumber(result.downloadCount),
                                                LocaleFormatterUtil.formatNumber(result.existingCount)
                                            )
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                            viewModel.disableMultiSelectMode()
                                        }
                                        is BatchDownloadResult.Failed -> {
                                            // The failure reason from the result is shown with the
                                            // long toast duration, not a localized resource
                                            // string.
                                            Toast.makeText(context, result.reason, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                            }
                            
                            // This snapshots the ad state. It is null when there is no
                            // AdMobManager or the manager has no state value.
                            val interstitialState = adMobManager?.interstitialAdState?.value
                            // An ad is attempted only when ads are enabled, both the manager and
                            // the activity exist, and the interstitial reports it is loaded.
                            if (shouldShowAds.value && adMobManager != null && activity != null &&
                                interstitialState?.isLoaded == true) {
                                
                                // The callbacks are registered before the ad is shown, so
                                // dismissing it both starts loading the next interstitial and runs
                                // the deferred download. Nothing happens when the ad is shown.
                                adMobManager.setVideoControlCallbacks(
                                    onAdShown = {
                                    },
                                    onAdDismissed = {
                                        adMobManager.loadInterstitialAd(context)
                                        performDownload()
                                    }
                                )
                                
                                // If the ad could not be shown, the callbacks are cleared so a
                                // later dismissal cannot run this download again. The download
                                // then starts immediately.
                                val shown = adMobManager.showInterstitialAdIfAvailable(activity)
                                if (!shown) {
                                    adMobManager.clearVideoControlCallbacks()
                                    performDownload()
                                }
                            } else {
                                // When ads are wanted but the interstitial is neither loaded nor
                                // loading, a load starts for a later tap. This download does not
                                // wait for it.
                                if (shouldShowAds.value && adMobManager != null && interstitialState != null &&
                                    !interstitialState.isLoaded && !interstitialState.isLoading) {
                                    adMobManager.loadInterstitialAd(context)
                                }
                                performDownload()
                            }
                        }
                    }
                )
            }
            
            // The banner only appears outside multi-select mode, so it never overlaps the action
            // bar.
            if (!isMultiSelectMode.value) {
                StyledBottomBanner(
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

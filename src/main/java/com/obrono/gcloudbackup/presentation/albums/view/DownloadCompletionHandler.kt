/*
 * Clears the tracked long-running operation once a download or restore reaches a terminal banner
 * state. An effect keyed on the banner value watches for Success or Error and then nulls the
 * shared operation holder, but only when that holder tracks a download or restore.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import timber.log.Timber

/**
 * Handle download banner completion
 */
@Composable
fun downloadCompletionHandler(
    downloadBannerState: State<DownloadBannerState?>,
    currentOperation: MutableState<OperationProgress?>
) {
    // The effect restarts whenever the banner value changes; setting an equal value again does not
    // rerun it.
    LaunchedEffect(downloadBannerState.value) {
        when (downloadBannerState.value) {
            is DownloadBannerState.Success, is DownloadBannerState.Error -> {
                // Download/restore completed - clear operation tracking
                currentOperation.value?.let { operation ->
                    if (operation.operation == LongRunningOperation.DOWNLOAD ||
                        operation.operation == LongRunningOperation.RESTORE) {
                        Timber.d("AlbumDetailsScreen: Download/restore completed, clearing operation tracking")
                        // Any other operation type stays tracked even if a download banner
                        // finishes at the same time.
                        currentOperation.value = null
                    }
                }
            }
            else -> {} // Don't handle other states
        }
    }
}

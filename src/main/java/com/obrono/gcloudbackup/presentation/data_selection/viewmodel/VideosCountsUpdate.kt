/*
 * Copies the count and total size of both video scan results into the UI state in one atomic
 * update, so the general and camera video figures change together.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal fun DataSelectionViewModel.updateVideosCounts(
    videosResult: MediaScanResult,
    videosCameraResult: MediaScanResult,
) {
    _uiState.update {
        it.copy(
            videosCount = videosResult.count,
            videosSize = videosResult.totalSize,
            videosCameraCount = videosCameraResult.count,
            videosCameraSize = videosCameraResult.totalSize,
        )
    }
}

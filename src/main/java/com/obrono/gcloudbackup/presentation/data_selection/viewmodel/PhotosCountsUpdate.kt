/*
 * Copies the count and total size of both photo scan results into the UI state in one atomic
 * update, so the general and camera photo figures change together.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal fun DataSelectionViewModel.updatePhotosCounts(
    photosResult: MediaScanResult,
    photosCameraResult: MediaScanResult,
) {
    _uiState.update {
        it.copy(
            photosCount = photosResult.count,
            photosSize = photosResult.totalSize,
            photosCameraCount = photosCameraResult.count,
            photosCameraSize = photosCameraResult.totalSize,
        )
    }
}

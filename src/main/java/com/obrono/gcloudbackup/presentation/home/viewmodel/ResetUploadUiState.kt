package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.service.model.UploadStatus

import kotlinx.coroutines.delay

import timber.log.Timber

// Keeps the completed state visible briefly, then resets the upload UI.
internal suspend fun HomeTabViewModel.resetUploadUiState() {
    // Keeps the completed state on screen for 3000 ms; if the caller is cancelled, the reset below
    // never runs.
    delay(3000L)
    Timber.d("HomeTabViewModel: Transitioning from upload completed after showing success")

    _showUploadCompleted.value = false
    _uploadProgress.value = 0f
    _totalProgress.value = 0f
    _currentFileNumber.value = 0
    _totalFiles.value = 0
    _currentUploadingFile.value = ""
    // Status stays COMPLETED while progress and counters return to zero.
    _uploadStatus.value = UploadStatus.COMPLETED
    _uploadError.value = null // Clear any upload error after successful completion
    Timber.d("HomeTabViewModel: Cleared upload error after successful completion")

    Timber.d("HomeTabViewModel: Upload UI state reset, flow will handle final sync")
}

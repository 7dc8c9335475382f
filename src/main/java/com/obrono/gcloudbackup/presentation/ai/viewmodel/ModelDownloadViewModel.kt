/*
 * Drives a model download screen by merging two progress streams from AIModelManager into one
 * ModelDownloadUiState flow and running the download on request. On creation it starts both
 * collectors, then checks whether a previous download is recorded as complete and its files are
 * still on disk, restarting the download when the record and the disk disagree. Every start,
 * including that restart and retry, passes through the same isDownloading/isComplete check in
 * startDownload. The Result of the download becomes either a complete state or an error message.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.ai.model.AIModelManager

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import timber.log.Timber

@HiltViewModel
class ModelDownloadViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val aiModelManager: AIModelManager
) : ViewModel() {

    companion object {
        private const val TAG = "ModelDownloadVM"
    }

    /**
     * Only this class writes the state; all changes go through update, so the three coroutines
     * each change only their own fields and don't overwrite the others' fields.
     */
    private val _uiState = MutableStateFlow(ModelDownloadUiState())
    val uiState: StateFlow<ModelDownloadUiState> = _uiState.asStateFlow()

    init {
        // Collectors are launched before the existing-state check, so progress from a download
        // that the check restarts reaches the state.
        observeByteProgress()
        observeModelCountProgress()
        checkExistingDownloadState()
    }

    private fun checkExistingDownloadState() {
        viewModelScope.launch {
            val hasCompletedDownload = aiModelManager.hasCompletedModelDownload()
            val filesExist = aiModelManager.areOnnxModelsReady()

            // If no completion is recorded, nothing happens here and the download waits for an
            // explicit startDownload call.
            if (hasCompletedDownload && filesExist) {
                // Both the flag is set AND the files are actually on disk
                Timber.tag(TAG).d("Models already downloaded and files exist, marking complete")
                _uiState.update { it.copy(isComplete = true) }
            } else if (hasCompletedDownload && !filesExist) {
                // Flag is set but files are missing — reset the flag and re-download
                Timber.tag(TAG).d("Models flag set but files missing on disk, resetting state and re-downloading")
                // Clears the stale record first, then restarts through the same guarded path as a
                // user-triggered start.
                aiModelManager.setModelDownloadCompleted(false)
                startDownload()
            }
        }
    }

    private fun observeByteProgress() {
        viewModelScope.launch {
            aiModelManager.byteProgressFlow.collect { byteProgress ->
                val progressFraction = if (byteProgress.totalBytes > 0) {
                    byteProgress.downloadedBytes.toFloat() / byteProgress.totalBytes.toFloat()
                } else {
                    0f
                }
                _uiState.update {
                    it.copy(
                        progress = progressFraction,
                        downloadedBytes = byteProgress.downloadedBytes,
                        totalBytes = byteProgress.totalBytes,
                        currentModelName = byteProgress.currentModelName
                    )
                }
            }
        }
    }

    private fun observeModelCountProgress() {
        viewModelScope.launch {
            // The flow emits a pair destructured as (downloaded, total), e.g. (1, 3) while the
            // second of three models is in progress.
            aiModelManager.getDownloadProgressFlow().collect { (downloaded, total) ->
                _uiState.update { it.copy(downloadedCount = downloaded, totalCount = total) }
            }
        }
    }

    fun startDownload() {
        // Makes repeated taps and the init-time restart no-ops once a download is running or
        // finished.
        if (_uiState.value.isDownloading || _uiState.value.isComplete) {
            Timber.tag(TAG).d("Download already in progress or complete, skipping")
            return
        }

        Timber.tag(TAG).d("Starting model download...")
        // The flag is set synchronously before launching, so a second call arriving before the
        // coroutine runs is rejected; any earlier error is cleared.
        _uiState.update { it.copy(isDownloading = true, hasError = false, errorMessage = null) }

        viewModelScope.launch {
            val result = aiModelManager.startModelDownloads()
            if (result.isSuccess) {
                Timber.tag(TAG).d("Model download completed successfully")
                _uiState.update {
                    // Progress is pinned to 1 so the bar shows full regardless of the last byte
                    // emission.
                    it.copy(isDownloading = false, isComplete = true, progress = 1f)
                }
            } else {
                val error = result.exceptionOrNull()
                // Falls back to a localized string when the failure has no exception or the
                // exception has no message.
                val errorMsg = error?.message ?: context.getString(R.string.error_unknown)
                Timber.tag(TAG).e("Model download failed: $errorMsg")
                _uiState.update {
                    it.copy(isDownloading = false, hasError = true, errorMessage = errorMsg)
                }
            }
        }
    }

    fun retry() {
        Timber.tag(TAG).d("Retrying model download...")
        // After a failure isDownloading is already false, so the guard in startDownload lets this
        // call through unless isComplete is set.
        _uiState.update { it.copy(hasError = false, errorMessage = null) }
        startDownload()
    }
}

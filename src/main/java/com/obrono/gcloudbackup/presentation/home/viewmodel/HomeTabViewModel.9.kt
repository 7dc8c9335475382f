package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader
import com.obrono.gcloudbackup.domain.usecase.userfiles.ObserveFilesUseCase
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeTabViewModel @Inject constructor(
    // Use cases for data operations
    private val observeFilesUseCase: ObserveFilesUseCase,
    // Services and managers
    private val fileUploader: ChunkedFileUploader,
    private val workManagerHelper: WorkManagerHelper,
    private val backupServiceManager: BackupServiceManager
) : ViewModel() {

    // Main UI state shared across tabs
    private val _isPhotoListPartial = MutableStateFlow(false)
    private var libraryPhotoTotal: Int = 0

    // Upload progress state - simplified
    private val _uploadStatus = MutableStateFlow(UploadStatus.IDLE)
    private val _uploadProgress = MutableStateFlow(0f)
    val uploadProgress: StateFlow<Float> = _uploadProgress.asStateFlow()
    private val _currentUploadingFile = MutableStateFlow("")
    private val _isUploading = MutableStateFlow(false)
    private val _currentFileNumber = MutableStateFlow(0)
    private val _totalFiles = MutableStateFlow(0)
    private val _totalProgress = MutableStateFlow(0f)

    /**
     * Checks for running background service and restores UI state
     * Checks ALL backup workers (user initiated, scheduled, smart)
     */
    fun checkForRunningService() {
        // Runs in viewModelScope, so the check is cancelled if the ViewModel is cleared before the
        // worker queries return.
        viewModelScope.launch {
            try {
                // Check ALL possible backup workers
                val userInitiatedInfos = workManagerHelper.getWorkInfos("user_initiated_backup")
                val scheduledInfos = workManagerHelper.getWorkInfos("scheduled_backup_execution")
                val smartInfos = workManagerHelper.getWorkInfos("smart_backup_periodic")

                // Find ANY running worker

                val allWorkInfos = userInitiatedInfos + scheduledInfos + smartInfos

                // Only the first RUNNING worker is read. The list is ordered user-initiated, then
                // scheduled, then smart, so if several run at once the user-initiated worker's
                // progress wins.
                val runningWorker = allWorkInfos.firstOrNull {
                    it.state == WorkInfo.State.RUNNING
                }

                if (runningWorker != null) {
                    val progress = runningWorker.progress

                    // Extract progress data

                    val operationStatus = progress.getString("operation_status") ?: ""
                    val currentFile = progress.getString("current_file") ?: ""
                    val uploadedFiles = progress.getInt("uploaded_files", 0)
                    val totalFiles = progress.getInt("total_files", 0)
                    val fileProgress = progress.getInt("file_progress", 0)
                    val totalProgress = progress.getInt("total_progress", 0)

                    // Enhanced debug logging
                    Timber.d("HomeTabViewModel: Restored WorkManager progress - status: '$operationStatus', currentFile: '$currentFile', progress: $totalProgress%, uploadedFiles: $uploadedFiles, totalFiles: $totalFiles")
                    Timber.d("HomeTabViewModel: STATUS_COMPLETED constant = 'completed'")
                    Timber.d("HomeTabViewModel: operationStatus == STATUS_COMPLETED? ${operationStatus == "completed"}")
                    Timber.d("HomeTabViewModel: operationStatus.equals(STATUS_COMPLETED, ignoreCase=true)? ${operationStatus.equals("completed", ignoreCase = true)}")
                    when (operationStatus) {
                        "completed" -> {
                            // Backup finished
                            _isUploading.value = false
                            _currentUploadingFile.value = ""
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 100f
                            _totalProgress.value = 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }
                        "scanning" -> {
                            _isUploading.value = false
                            // The scanning file name is shown with a prefix, falling back to a
                            // generic message when the worker reports none.
                            _currentUploadingFile.value = if (currentFile.isNotEmpty()) "Scanning: $currentFile" else "Scanning files..."
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 0f
                            _totalProgress.value = 0f
                            _currentFileNumber.value = 0
                            _totalFiles.value = totalFiles
                        }
                        "uploading" -> {
                            _isUploading.value = true
                            _currentUploadingFile.value = currentFile.ifEmpty { "Uploading..." }
                            _uploadStatus.value = UploadStatus.RUNNING
                            // Workers report whole percentages, so a file_progress of 45 becomes
                            // 0.45 here.
                            _uploadProgress.value = fileProgress / 100f
                            _totalProgress.value = totalProgress / 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }
                        "syncing" -> {
                            _isUploading.value = false
                            _currentUploadingFile.value = "Syncing backup data..."
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 100f
                            _totalProgress.value = 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }

                        else -> {
                            // Some other status, use service manager as backup

                            Timber.w("HomeTabViewModel: UNEXPECTED - Fell into else block with operationStatus: '$operationStatus'")
                            // This branch only changes state when the service manager reports an
                            // active backup. Otherwise every flow keeps whatever it held before.
                            val isActive = backupServiceManager.isBackupActive()

                            Timber.d("HomeTabViewModel: isBackupActive from backupServiceManager: $isActive")
                            if (isActive) {
                                Timber.d("HomeTabViewModel: Setting generic 'Backup in progress...' status")
                                // Backup is active - show generic status

                                _isUploading.value = true
                                _uploadStatus.value = UploadStatus.RUNNING
                                _currentUploadingFile.value = "Backup in progress..."

                                _uploadProgress.value = totalProgress.toFloat()
                                _totalProgress.value = totalProgress.toFloat()
                            }
                        }
                    }
                } else {
                    // No running worker
                    Timber.d("HomeTabViewModel: No backup currently active")
                }

            } catch (e: Exception) {
                // Any failure while querying workers is logged and leaves the current UI state
                // untouched.
                Timber.e(e, "Error checking for running service")
            }
        }
    }

    // Collect upload progress updates
    private fun collectProgressUpdates() {
        viewModelScope.launch {
            fileUploader.uploadProgress.collect { progress ->

                // UPLOADING STAGE
                _uploadStatus.value = progress.state
                _uploadProgress.value = progress.progress
                _currentUploadingFile.value = progress.currentFile
                _currentFileNumber.value = progress.uploadedFiles
                _totalFiles.value = progress.totalFiles
                _totalProgress.value = progress.totalProgress

                // STARTING counts as uploading too, so the UI shows activity before the first
                // chunk goes out.
                _isUploading.value = progress.state == UploadStatus.RUNNING || progress.state == UploadStatus.STARTING
            }
        }
    }

    /**
     * Observes database changes with caching and error recovery
     * Features:
     * - Distinct until changed (avoids unnecessary updates)
     * - Error recovery with retry logic
     */
    private fun observeDatabaseChanges() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting to observe database changes with caching")
            observeFilesUseCase()
                .flowOn(Dispatchers.IO)
                .distinctUntilChanged()
                .retry(3) { cause -> cause !is CancellationException }
                .catch { e -> Timber.e(e, "HomeTabViewModel: Error observing database changes") }
                .collectLatest {
                    // Recompute the timeline range whenever the files change
                    launch { refreshTimelineRange() }
                }
        }
    }

    private val _timelineYearCounts = MutableStateFlow<Map<String, Int>>(emptyMap())

    internal suspend fun refreshTimelineRange() {
        try {

            val counts = observeFilesUseCase.yearCounts()
            // An empty result zeroes the total but leaves the last published year counts in place.
            if (counts.isEmpty()) {
                libraryPhotoTotal = 0
                return
            }
            _timelineYearCounts.value = counts
            // For example, counts of {"2023": 120, "2024": 80} give a total of 200.
            libraryPhotoTotal = counts.values.sum()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: failed to refresh timeline range")
            // A failed refresh resets the total to 0, which makes the grid report complete rather
            // than partial.
            libraryPhotoTotal = 0
        }
    }

    /** "Still loading" = the grid shows fewer photos than the library total. */
    internal fun updatePartialStateFromRendered(renderedPhotoCount: Int) {
        // With a total of 0 the grid is never partial. With a total of 200, rendering 150 gives
        // partial, while rendering 200 or more gives complete.
        val isPartial = libraryPhotoTotal > 0 && renderedPhotoCount < libraryPhotoTotal
        // Logging happens only when the flag flips. The assignment below runs on every call, and
        // the StateFlow ignores equal values.
        if (_isPhotoListPartial.value != isPartial) {
            Timber.d("HomeTabViewModel: grid now shows %d of %d photos -> %s",
                renderedPhotoCount, libraryPhotoTotal, if (isPartial) "still loading" else "complete")
        }
        _isPhotoListPartial.value = isPartial
    }
}

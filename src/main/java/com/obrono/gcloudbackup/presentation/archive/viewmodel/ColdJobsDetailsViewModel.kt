/*
 * Backs a screen that lists the files of one job, taking the job id from saved state and loading
 * the first page as soon as it is built. Pages are fetched by marker: loadMore appends the next
 * page, and refresh reloads the first page in place. refresh bumps a generation counter so that an
 * older in-flight page is dropped instead of being appended. restoreFile and downloadFile each
 * start a single-file download through the same use case and map its result to a
 * BatchDownloadResult, raising a cold-storage dialog flag when the result reports such files. All
 * screen state lives in one StateFlow that is changed only through copy-based updates.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.files.GetJobDetailsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.util.ErrorHandler
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The job id is read once from the "jobId" entry of SavedStateHandle, so the navigation route must
 * supply an argument with that key.
 */
class ColdJobsDetailsViewModel @Inject constructor(
    private val getJobDetailsUseCase: GetJobDetailsUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Guards only marker-based (load-more) requests, so two next-page fetches cannot run at once.
     * It is set inside the launched coroutine and cleared on success, on error and on exception,
     * including after first-page loads where it was already false.
     */
    private var isLoadMoreInProgress = false

    /** Bumped by refresh so that a page requested for the earlier listing is not appended. */
    private var listGeneration = 0

    /**
     * Only this class writes the mutable flow; the UI collects the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(ColdJobsDetailsUiState())
    val uiState: StateFlow<ColdJobsDetailsUiState> = _uiState.asStateFlow()

    init {
        // A missing key becomes "", so a missing id and an empty id fall into the same invalid
        // branch below.
        val jobId = savedStateHandle.get<String>("jobId") ?: ""
        if (jobId.isNotEmpty()) {
            _uiState.update { it.copy(jobId = jobId) }
            // A null marker means a first-page load, which replaces the list rather than appending
            // to it.
            loadJobFiles(jobId)
        } else {
            Timber.e("ColdJobsDetailsViewModel: Invalid jobId provided: $jobId")
            // No load starts here and jobId stays "", so refresh does nothing afterwards either.
            _uiState.update { it.copy(error = "Invalid job ID") }
        }
    }

    /**
     * A null nextMarker loads the first page and sets isLoading, and its files replace the list. A
     * non-null marker loads the next page and sets isLoadingMore, and its files are appended. Only
     * load-more calls can be skipped; a first-page call always runs.
     */
    fun loadJobFiles(jobId: String, nextMarker: String? = null) {
        // The check runs before launch, while the flag itself is set inside the coroutine.
        if (nextMarker != null && isLoadMoreInProgress) {
            Timber.d("ColdJobsDetailsViewModel: Load more already in progress, skipping")
            return
        }

        viewModelScope.launch {
            val isLoadMore = nextMarker != null
            // Captured before any suspension so it can be compared later with the counter, which
            // refresh may have raised in the meantime.
            val generation = listGeneration

            if (isLoadMore) {
                isLoadMoreInProgress = true
                _uiState.update { it.copy(isLoadingMore = true, error = null) }
            } else {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }

            try {
                // Each emission of the use-case flow is handled in turn; the loading flags were
                // already set above, so Loading and Idle emissions change nothing.
                getJobDetailsUseCase(jobId, nextMarker).collect { requestState ->
                    when (requestState) {
                        is RequestState.Success -> {
                            val jobDetailsResponse = requestState.data
                            // A null file list is treated as an empty page, so the list is kept
                            // (load more) or cleared (first page) without a crash.
                            val newFiles = jobDetailsResponse.files ?: emptyList()
                            val newNextMarker = jobDetailsResponse.nextMarker
                            Timber.d("ColdJobsDetailsViewModel: Successfully loaded ${newFiles.size} job files, nextMarker: $newNextMarker")

                            // Stale-page check: a load-more starts at generation 0, refresh raises
                            // the counter to 1, and when the page arrives 0 != 1, so only the
                            // spinner is cleared and the new list is left untouched.
                            _uiState.update { currentState ->
                                if (isLoadMore && generation != listGeneration) {
                                    return@update currentState.copy(isLoadingMore = false)
                                }
                                // Example: 50 files already shown plus a page of 50 gives 100 in
                                // total; a first-page load of 50 gives exactly 50.
                                val allFiles = if (isLoadMore) {
                                    currentState.jobFiles + newFiles
                                } else {
                                    newFiles
                                }

                                // hasMoreData is false both for a null marker and for "", which is
                                // what stops loadMore from firing at the end of the listing.
                                currentState.copy(
                                    jobFiles = allFiles,
                                    isLoading = false,
                                    isLoadingMore = false,
                                    error = null,
                                    hasMoreData = newNextMarker != null && newNextMarker.isNotEmpty(),
                                    nextMarker = newNextMarker
                                )
                            }
                            isLoadMoreInProgress = false
                        }
                        is RequestState.Error -> {
                            // On failure the files already shown are kept; only the flags are
                            // cleared and the message is stored.
                            Timber.e("ColdJobsDetailsViewModel: Error loading job files: ${requestState.message}")
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isLoadingMore = false,
                                    error = requestState.message
                                )
                            }
                            isLoadMoreInProgress = false
                        }
                        RequestState.Idle -> { }
                        is RequestState.Loading -> {

                        }
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions thrown by the use-case call or during collection. A null
                // message is replaced with a fixed text so that error is never null here.
                Timber.e(e, "ColdJobsDetailsViewModel: Error loading job files")
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = e.message ?: "Unknown error occurred"
                    )
                }
                isLoadMoreInProgress = false
            }
        }
    }

    /**
     * Starts the next page only when more data is reported and neither a first-page load nor a
     * load-more is running. This avoids duplicate requests when the UI calls it repeatedly, for
     * example on every scroll-to-end.
     */
    fun loadMore() {
        val currentState = _uiState.value
        if (currentState.hasMoreData && !currentState.isLoadingMore && !currentState.isLoading) {
            val nextMarker = currentState.nextMarker
            // Also rejects an empty marker, matching the rule used to compute hasMoreData.
            if (nextMarker != null && nextMarker.isNotEmpty()) {
                Timber.d("ColdJobsDetailsViewModel: Loading more files with nextMarker: $nextMarker")
                loadJobFiles(currentState.jobId, nextMarker)
            }
        }
    }

    /**
     * Uses its own isRefreshing flag, not isLoading, so the current list stays visible while the
     * first page is fetched again.
     */
    fun refresh() {
        val jobId = _uiState.value.jobId
        if (jobId.isNotEmpty()) {
            viewModelScope.launch {
                // Raised first, so any load-more already in flight sees a changed generation and
                // discards its page.
                listGeneration++
                val previousMarker = _uiState.value.nextMarker
                // Clearing nextMarker makes loadMore a no-op while the refresh runs. The old
                // marker was saved just above so it can be put back if the refresh fails.
                _uiState.update { it.copy(isRefreshing = true, error = null, nextMarker = null) }
                try {
                    getJobDetailsUseCase(jobId, null).collect { requestState ->
                        when (requestState) {
                            is RequestState.Success -> {
                                val jobDetailsResponse = requestState.data
                                val newFiles = jobDetailsResponse.files ?: emptyList()
                                val newNextMarker = jobDetailsResponse.nextMarker
                                Timber.d("ColdJobsDetailsViewModel: Successfully refreshed ${newFiles.size} job files, nextMarker: $newNextMarker")
                                // On success the list is replaced by the fresh first page, and
                                // paging starts again from the new marker.
                                _uiState.update {
                                    it.copy(
                                        jobFiles = newFiles,
                                        isRefreshing = false,
                                        error = null,
                                        hasMoreData = newNextMarker != null && newNextMarker.isNotEmpty(),
                                        nextMarker = newNextMarker
                                    )
                                }
                            }
                            is RequestState.Error -> {
                                Timber.e("ColdJobsDetailsViewModel: Error refreshing job files: ${requestState.message}")
                                // On failure the old list and the saved marker are restored, so
                                // loadMore can carry on from where the earlier listing stopped;
                                // hasMoreData is not touched.
                                _uiState.update {
                                    it.copy(
                                        isRefreshing = false,
                                        error = requestState.message,
                                        nextMarker = previousMarker
                                    )
                                }
                            }
                            RequestState.Idle -> { }
                            is RequestState.Loading -> {

                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "ColdJobsDetailsViewModel: Error refreshing job files")
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            error = e.message ?: "Unknown error occurred",
                            nextMarker = previousMarker
                        )
                    }
                }
            }
        }
    }

    /**
     * Looks up the local path for the id and returns AlreadyExists(1) if a non-empty file is
     * already there. Otherwise it makes sure the parent directory exists and downloads into that
     * directory. isRestoring and restoringFileId are set only while this call is suspended,
     * because every return path calls clearRestoreState.
     */
    suspend fun restoreFile(fileId: Long): com.obrono.gcloudbackup.application.BatchDownloadResult {
        return try {
            _uiState.update {
                it.copy(isRestoring = true, restoringFileId = fileId, restoreError = null, restoreSuccess = false)
            }

            val filePath = getFilePathByIdUseCase(fileId)
            // A null path ends the call with Failed before any download is started.
            if (filePath == null) {
                clearRestoreState()
                return com.obrono.gcloudbackup.application.BatchDownloadResult.Failed("Could not find server path for file")
            }

            val tempFile = java.io.File(filePath)
            // A zero-length file at the path counts as absent and is downloaded again.
            if (tempFile.exists() && tempFile.length() > 0) {
                Timber.d("File already exists at path: ${tempFile.absolutePath}")
                clearRestoreState()
                return com.obrono.gcloudbackup.application.BatchDownloadResult.AlreadyExists(1)
            }

            // Ensure the parent directory exists before downloading into it
            val parentDir = tempFile.parentFile
            // When the parent exists already, or the path has no parent, this step is skipped; a
            // failed mkdirs returns Failed.
            if (parentDir != null && !parentDir.exists()) {
                val created = parentDir.mkdirs()
                if (!created) {
                    Timber.e("Failed to create parent directory: ${parentDir.absolutePath}")
                    clearRestoreState()
                    return com.obrono.gcloudbackup.application.BatchDownloadResult.Failed("Failed to create directory")
                }
            }

            // Download into the file's parent directory
            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(fileId),
                isVideo = false,
                restorePath = parentDir?.absolutePath,
            )

            // Each use-case result maps to a BatchDownloadResult. Success reports downloadIds.size
            // started out of totalFiles, and the dialog flag is raised when it reports
            // cold-storage files.
            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    if (result.hasColdStorageFiles) {
                        _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    }
                    clearRestoreState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.Success(
                        result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles) {
                        _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    }
                    clearRestoreState()
                    // Example: 2 downloads started and 3 files already present give
                    // PartiallyCompleted(2, existing 3, total 5).
                    com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted(
                        result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    clearRestoreState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    clearRestoreState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // The dialog is always raised here. Example: 1 download, 0 existing and 2 cold
                    // files give PartiallyCompleted with a total of 3; with no downloads started
                    // the call fails instead.
                    _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    clearRestoreState()
                    if (result.downloadIds.isNotEmpty()) {
                        com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        com.obrono.gcloudbackup.application.BatchDownloadResult.Failed("Files are in cold storage and need to be restored first")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error restoring file: ${e.message}")
            // Mapping is wrapped on its own, so if mapException throws, the caller still gets
            // Failed, with null error info.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            clearRestoreState()
            com.obrono.gcloudbackup.application.BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Same result mapping as restoreFile, but with no path lookup, existence check or directory
     * step. restorePath is null, and the download flags are used instead of the restore flags.
     */
    suspend fun downloadFile(
        fileId: Long,
    ): com.obrono.gcloudbackup.application.BatchDownloadResult {
        return try {
            _uiState.update {
                it.copy(isDownloading = true, downloadingFileId = fileId, downloadError = null, downloadSuccess = false)
            }

            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(fileId),
                isVideo = false,
                restorePath = null,
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    if (result.hasColdStorageFiles) {
                        _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    }
                    clearDownloadState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.Success(
                        result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles) {
                        _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    }
                    clearDownloadState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted(
                        result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    clearDownloadState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    clearDownloadState()
                    com.obrono.gcloudbackup.application.BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    _uiState.update { it.copy(showColdStorageRestoreDialog = true) }
                    clearDownloadState()
                    if (result.downloadIds.isNotEmpty()) {
                        com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        com.obrono.gcloudbackup.application.BatchDownloadResult.Failed("Files are in cold storage and need to be restored first")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error downloading file: ${e.message}")
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            clearDownloadState()
            com.obrono.gcloudbackup.application.BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Resets all four restore fields together. It is public, so the UI can also reset them itself.
     */
    fun clearRestoreState() {
        _uiState.update {
            it.copy(isRestoring = false, restoringFileId = null, restoreError = null, restoreSuccess = false)
        }
    }

    fun clearDownloadState() {
        _uiState.update {
            it.copy(isDownloading = false, downloadingFileId = null, downloadError = null, downloadSuccess = false)
        }
    }

    /**
     * operationError is kept apart from error, so an action failure does not replace the list's
     * load error.
     */
    fun setOperationError(error: String) {
        _uiState.update { it.copy(operationError = error) }
    }

    fun clearOperationError() {
        _uiState.update { it.copy(operationError = null) }
    }

    /**
     * restoreFile and downloadFile set this flag, and it is cleared only here, so the UI must call
     * this once the dialog is dismissed.
     */
    fun hideColdStorageRestoreDialog() {
        _uiState.update { it.copy(showColdStorageRestoreDialog = false) }
    }

    /**
     * Clears only the list-loading error; operationError has its own clear method.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}

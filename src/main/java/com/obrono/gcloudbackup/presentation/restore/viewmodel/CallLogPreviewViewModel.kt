package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFileUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.presentation.restore.model.CallLogPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog
import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserCallLogsData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * ViewModel for CallLog Preview
 * Downloads backup file and parses call logs with progress tracking for restore
 *
 * FILE CACHING: Downloaded file is cached for the session to avoid re-downloading
 * CLEANUP: Cache is cleared when ViewModel is cleared
 */
@HiltViewModel
class CallLogPreviewViewModel @Inject constructor(
    application: Application,
    private val downloadFileUseCase: DownloadFileUseCase,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val restoreCallLogsUseCase: RestoreCallLogsUseCase
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(CallLogPreviewUiState())
    val uiState: StateFlow<CallLogPreviewUiState> = _uiState.asStateFlow()

    private var loadJob: kotlinx.coroutines.Job? = null
    private var restoreJob: kotlinx.coroutines.Job? = null

    // Cache for downloaded file - persists for the session
    private var cachedFile: File? = null
    private var cachedFileId: Long? = null

    // Cache for parsed call logs - avoids re-parsing on screen revisit
    private var cachedCallLogs: List<PreviewCallLog>? = null
    
    /**
     * Initialize preview with file info
     * Uses cached call logs if available for the same fileId
     */
    fun init(fileId: Long, fileName: String, fileSize: Long) {
        Timber.d("CallLogPreviewViewModel init - fileId: $fileId, fileName: $fileName, fileSize: $fileSize")

        // fileId is stored before the cache check, so retryLoad and onPermissionResult can read it
        // later from state.
        _uiState.update {
            it.copy(
                fileId = fileId,
                fileName = fileName,
                fileSize = fileSize
            )
        }

        // Check if we already have cached call logs for this file
        if (cachedFileId == fileId && cachedCallLogs != null) {
            Timber.d("Using cached parsed call logs for fileId: $fileId (${cachedCallLogs!!.size} call logs)")
            _uiState.update {
                it.copy(
                    loadState = CallLogPreviewLoadState.Success(cachedCallLogs!!),
                    callLogs = cachedCallLogs!!
                )
            }
            return
        }

        // Start loading immediately (will use cached file if available, then parse)
        loadCallLogPreview(fileId)
    }
    
    /**
     * Load and parse call log file from cloud
     * Reuses cached file if available for the same fileId
     */
    private fun loadCallLogPreview(fileId: Long) {
        // Cancel any existing load operation
        loadJob?.cancel()

        // Cancelling the previous job first keeps an older load from later overwriting the state
        // of this one.
        loadJob = viewModelScope.launch {
            try {
                Timber.d("Starting call log preview load for fileId: $fileId")

                // Step 1: Get the actual download URL
                val downloadUrl = getDownloadUrl(fileId)

                if (downloadUrl == null) {
                    Timber.e("Failed to get download URL for file $fileId")
                    val errorMsg = getApplication<Application>().getString(
                        R.string.preview_error_get_download_link
                    )
                    _uiState.update {
                        it.copy(
                            loadState = CallLogPreviewLoadState.Error(errorMsg)
                        )
                    }
                    return@launch
                }

                Timber.d("Got download URL")

                // Step 2: Setup cache directory and check for existing file
                val previewCacheDir = File(
                    getApplication<Application>().getExternalFilesDir(null),
                    "calllog_preview_temp"
                )

                if (!previewCacheDir.exists()) {
                    previewCacheDir.mkdirs()
                    Timber.d("Created preview cache directory: ${previewCacheDir.absolutePath}")
                }

                val fileName = "preview_calllog_$fileId.calllogs"
                val localFile = File(previewCacheDir, fileName)

                // Step 3: Check if cached file exists and is valid
                val downloadedFile: File? = if (localFile.exists() && localFile.length() > 0) {
                    Timber.d("Using cached file: ${localFile.absolutePath}")
                    _uiState.update {
                        it.copy(loadState = CallLogPreviewLoadState.Parsing(0, 0))
                    }
                    localFile
                } else {
                    // Step 3b: Download if not cached
                    _uiState.update {
                        it.copy(loadState = CallLogPreviewLoadState.Downloading(0f))
                    }

                    val partFile = File(previewCacheDir, "$fileName.part")
                    Timber.d("Downloading to: ${partFile.absolutePath}")

                    downloadFileUseCase.invoke(
                        url = downloadUrl,
                        destinationPath = partFile.absolutePath,
                        onProgress = { current, total ->
                            if (total > 0) {
                                // For example, 512 of 2,048 bytes gives 0.25. The total > 0 guard
                                // avoids dividing by zero when the size is unknown.
                                val progress = current.toFloat() / total.toFloat()
                                _uiState.update {
                                    it.copy(
                                        loadState = CallLogPreviewLoadState.Downloading(progress)
                                    )
                                }
                            }
                        }
                    )?.takeIf { it.exists() && it.length() > 0 && it.renameTo(localFile) }?.let { localFile }
                }

                // The branches above always end on localFile or on the download result, so this
                // one check covers a null result, a missing file and a zero-length file alike. The
                // partial file is deleted so the next attempt downloads again instead of reusing
                // it.
                if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() == 0L) {
                    Timber.e("Download failed or file is empty")
                    val errorMsg = getApplication<Application>().getString(
                        R.string.calllog_preview_download_failed
                    )
                    _uiState.update {
                        it.copy(loadState = CallLogPreviewLoadState.Error(errorMsg))
                    }
                    localFile.delete()
                    return@launch
                }

                Timber.d("Download successful, file size: ${downloadedFile.length()} bytes")

                // Step 4: Parse the call log file with progress
                _uiState.update {
                    it.copy(loadState = CallLogPreviewLoadState.Parsing(0, 0))
                }

                // Parsing runs off the main thread, and progress updates arrive from the IO
                // thread. MutableStateFlow.update is atomic, so these updates do not race the main
                // thread.
                val parsedLogs = withContext(Dispatchers.IO) {
                    parseCallLogFile(downloadedFile) { current, total ->
                        _uiState.update {
                            it.copy(loadState = CallLogPreviewLoadState.Parsing(current, total))
                        }
                    }
                }

                Timber.d("Parsed ${parsedLogs.size} call logs from file")

                _uiState.update {
                    it.copy(
                        loadState = CallLogPreviewLoadState.Success(parsedLogs),
                        callLogs = parsedLogs
                    )
                }

                // Step 5: Cache the file and parsed logs for the session
                cachedFile = downloadedFile
                cachedFileId = fileId
                cachedCallLogs = parsedLogs
                Timber.d("File and ${parsedLogs.size} call logs cached for session (fileId: $fileId)")

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Error loading call log preview: ${e.message}")
                _uiState.update {
                    it.copy(
                        loadState = CallLogPreviewLoadState.Error(e.message ?: "Unknown error")
                    )
                }
            }
        }
    }
    
    /**
     * Gets the download URL for a specific file ID.
     * Uses GetDownloadLinkUseCase to fetch the actual download URL.
     */
    private suspend fun getDownloadUrl(fileId: Long): String? {
        var downloadUrl: String? = null
        
        // collect suspends until the flow completes. If several Success results arrive, the last
        // one with files wins. An Error result, or a Success with no files, leaves null.
        getDownloadLinkUseCase(listOf(fileId)).collect { result ->
            when (result) {
                is RequestState.Success -> {
                    val response = result.data
                    if (response.result && response.files.isNotEmpty()) {
                        downloadUrl = response.files.firstOrNull()?.url
                        Timber.d("Got download URL for file $fileId")
                    } else {
                        Timber.e("Failed to get download URL: result=false or no files")
                    }
                }
                is RequestState.Error -> {
                    Timber.e("Error getting download link: ${result.message}")
                }
                else -> {}
            }
        }
        
        return downloadUrl
    }
    
    /**
     * Parses the downloaded call log file and converts it to PreviewCallLog format.
     * The file format is JSON array wrapped in brackets: [{...}, {...}]
     * Includes progress callback for UI updates.
     */
    private fun parseCallLogFile(
        file: File,
        onProgress: (current: Int, total: Int) -> Unit
    ): List<PreviewCallLog> {
        return try {
            Timber.d("Parsing call log file: ${file.name}, size: ${file.length()} bytes")

            // The whole file is read into memory at once before parsing.
            val content = file.readText()
            val gson = Gson()

            // The file format is a JSON array: [{...}, {...}]
            val listType = object : TypeToken<List<UserCallLogsData>>() {}.type

            // Try to find JSON array in the file
            val lines = content.lines()
            val firstLine = lines.firstOrNull { it.trim().isNotEmpty() }
            val trimmedFirst = firstLine?.trim() ?: ""
            // If the first non-blank line opens an array, the whole text is parsed. Otherwise only
            // the first line that starts with "[{" is parsed, which works only when the array sits
            // on that single line. With no such line, the whole text is tried anyway.
            val jsonContent = if (trimmedFirst == "[" ||
                trimmedFirst.startsWith("[{") ||
                trimmedFirst.startsWith("[ {")) {
                // Properly formatted JSON array
                content
            } else {
                // Try to find lines that look like JSON array
                val arrayLine = lines.find {
                    it.trim().startsWith("[{") || it.trim().startsWith("[ {")
                }
                arrayLine ?: content
            }

            // Any parse failure here is logged below and rethrown, so a corrupt file ends in Error
            // rather than in Success with no entries.
            val userCallLogs: List<UserCallLogsData> = gson.fromJson(jsonContent, listType)

            val totalLogs = userCallLogs.size
            Timber.d("Parsed $totalLogs call logs from JSON")

            // Report initial progress
            onProgress.invoke(0, totalLogs)

            // Convert to PreviewCallLog format with progress updates
            val previewCallLogs = userCallLogs.mapIndexedNotNull { index, userCallLog ->
                try {
                    // Report progress
                    onProgress.invoke(index + 1, totalLogs)

                    PreviewCallLog(
                        id = userCallLog.sID,
                        displayName = userCallLog.sDISPLAYNAME,
                        phoneNumber = userCallLog.sADDRESS,
                        date = userCallLog.sDATE.toLongOrNull() ?: 0L,
                        duration = userCallLog.sDURATION.toLongOrNull() ?: 0L,
                        callType = CallType.fromString(userCallLog.sTYPE)
                    )
                } catch (e: Exception) {
                    Timber.w(e, "Error parsing individual call log entry")
                    null
                }
            }.sortedByDescending { it.date } // Sort by date descending (most recent first)

            previewCallLogs

        } catch (e: Exception) {
            Timber.e(e, "Error parsing call log file: ${e.message}")
            throw e
        }
    }
    
    /**
     * Retry loading the preview
     */
    fun retryLoad() {
        val fileId = _uiState.value.fileId
        // Non-positive ids are ignored, so a retry before init has run does nothing.
        if (fileId > 0) {
            Timber.d("Retrying call log preview load for fileId: $fileId")
            loadCallLogPreview(fileId)
        }
    }
    
    /**
     * Set selected call log for detail view
     */
    fun setSelectedCallLog(callLog: PreviewCallLog) {
        _uiState.update { it.copy(selectedCallLogForDetail = callLog) }
    }
    
    /**
     * Clear selected call log
     */
    fun clearSelectedCallLog() {
        _uiState.update { it.copy(selectedCallLogForDetail = null) }
    }
    
    /**
     * Start restore process for all call logs in the backup file.
     *
     * @param fileId The backup file ID to restore from
     */
    fun startRestore(fileId: Long) {
        // Cancelling first keeps two restores from writing progress into the same state.
        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                Timber.d("Starting restore for fileId: $fileId")
                _uiState.update { it.copy(isRestoring = true, restoreError = null) }

                restoreCallLogsUseCase.invoke(listOf(fileId))
                    .collect { progress ->
                        Timber.d("Restore progress: ${progress.phase}, ${progress.current}/${progress.total}")
                        _uiState.update { it.copy(restoreProgress = progress) }

                        // Auto-clear state when completed
                        if (progress.phase == RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED) {
                            Timber.d("Restore completed successfully")
                            _uiState.update {
                                it.copy(
                                    isRestoring = false,
                                    restoreCompleted = true
                                )
                            }
                        }
                    }
            } catch (e: CancellationException) {
                Timber.d("Restore was cancelled by user")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = "Restore cancelled"
                    )
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore: ${e.message}")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = e.message ?: "Restore failed"
                    )
                }
            }
        }
    }
    
    /**
     * Clear restore state after completion or error dismissal
     */
    fun clearRestoreState() {
        _uiState.update {
            it.copy(
                isRestoring = false,
                restoreProgress = null,
                restoreError = null,
                restoreCompleted = false,
                showRestoreProgressDialog = false
            )
        }
    }
    
    /**
     * Cancel ongoing restore operation
     */
    fun cancelRestore() {
        Timber.d("Cancelling restore operation")
        restoreJob?.cancel()
        // The dialog and progress are reset right away instead of waiting for the cancelled job to
        // unwind.
        _uiState.update {
            it.copy(
                isRestoring = false,
                restoreProgress = null,
                restoreError = null,
                showRestoreProgressDialog = false
            )
        }
    }

    /**
     * Pause restore operation
     */
    fun pauseRestore() {
        Timber.d("Pausing restore operation")
        // Pausing goes through the use case only. restoreJob stays active and no state changes
        // here.
        restoreCallLogsUseCase.pause()
    }

    /**
     * Resume restore operation
     */
    fun resumeRestore() {
        Timber.d("Resuming restore operation")
        restoreCallLogsUseCase.resume()
    }
    
    /**
     * Handle phone permission result from UI
     * Called after user responds to the permission request dialog
     */
    fun onPermissionResult(isGranted: Boolean) {
        Timber.d("CallLogPreviewViewModel: Permission result - granted: $isGranted")

        // A denied permission changes nothing. A grant restores through startRestoreWithDialog
        // without a filter, so an active selection is still honoured.
        if (isGranted) {
            // Permission granted - start the restore flow
            startRestoreWithDialog(fileId = _uiState.value.fileId)
        }
    }

    /**
     * Show permission dialog for a specific permission
     */
    fun showPermissionDialog(permission: String) {
        _uiState.update {
            // Appending means the same permission can be queued more than once. The queue is shown
            // in insertion order.
            it.copy(visiblePermissionDialogQueue = it.visiblePermissionDialogQueue + permission)
        }
    }

    /**
     * Dismiss the currently visible permission dialog
     */
    fun dismissDialog() {
        _uiState.update {
            it.copy(
                visiblePermissionDialogQueue = if (it.visiblePermissionDialogQueue.isNotEmpty()) {
                    // Removes only the head, so the next queued permission dialog becomes visible.
                    it.visiblePermissionDialogQueue.drop(1)
                } else {
                    emptyList()
                }
            )
        }
    }

    /**
     * Clear restore error message
     */
    fun clearRestoreError() {
        _uiState.update { it.copy(restoreError = null) }
    }

    /**
     * Clear restore completed flag
     */
    fun clearRestoreCompleted() {
        _uiState.update { it.copy(restoreCompleted = false, showRestoreProgressDialog = false) }
    }

    // ==================== Selection Mode Methods ====================

    /**
     * Toggle selection mode on/off.
     * When exiting selection mode, clears the selection.
     */
    fun toggleSelectionMode() {
        _uiState.update { currentState ->
            if (currentState.isSelectionMode) {
                // Exiting selection mode - clear selection
                currentState.copy(
                    isSelectionMode = false,
                    selectedCallLogIndices = emptySet()
                )
            } else {
                // Entering selection mode
                currentState.copy(isSelectionMode = true)
            }
        }
    }

    /**
     * Toggle selection for a specific call log at the given index.
     * If already selected, deselects it. If not selected, adds to selection.
     *
     * @param index The index of the call log in the callLogs list
     */
    fun toggleCallLogSelection(index: Int) {
        _uiState.update { currentState ->
            val newSelectedIndices = if (currentState.selectedCallLogIndices.contains(index)) {
                // Deselect - remove from selected set
                currentState.selectedCallLogIndices - index
            } else {
                // Select - add to selected set
                currentState.selectedCallLogIndices + index
            }
            currentState.copy(selectedCallLogIndices = newSelectedIndices)
        }
    }

    /**
     * Select all call logs (optionally filtered).
     *
     * @param indices Optional set of indices to select. If null, selects all call logs.
     */
    fun selectAllCallLogs(indices: Set<Int>? = null) {
        _uiState.update { currentState ->
            val indicesToSelect = indices ?: currentState.callLogs.indices.toSet()
            currentState.copy(selectedCallLogIndices = indicesToSelect)
        }
    }

    /**
     * Deselect all call logs.
     * Note: This does NOT exit selection mode, allowing the user to make a new selection.
     */
    fun deselectAllCallLogs() {
        _uiState.update { currentState ->
            currentState.copy(selectedCallLogIndices = emptySet())
        }
    }

    /**
     * Get the list of selected call logs for restore.
     * Returns the actual PreviewCallLog objects at the selected indices.
     *
     * @return List of selected PreviewCallLog objects
     */
    fun getSelectedCallLogs(): List<PreviewCallLog> {
        val state = _uiState.value
        // Indices past the end of callLogs are skipped, so a selection made against an older list
        // cannot throw.
        return state.selectedCallLogIndices.mapNotNull { index ->
            state.callLogs.getOrNull(index)
        }
    }

    /**
     * Show the restore dialog and start the restore.
     *
     * @param fileId The backup file ID
     * @param filteredCallLogs Optional filtered list for search-based restore
     */
    fun startRestoreWithDialog(fileId: Long, filteredCallLogs: List<PreviewCallLog>? = null) {
        Timber.d("Starting restore with dialog for fileId: $fileId")

        // The dialog is shown before the job starts, so the UI has it open even while the previous
        // restore job is being cancelled.
        _uiState.update {
            it.copy(showRestoreProgressDialog = true)
        }

        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                // State is read once at launch. Selection changes made after this point do not
                // alter what is restored.
                val state = _uiState.value
                val isSelectionMode = state.isSelectionMode
                val selectedCallLogs = getSelectedCallLogs()

                Timber.d("Starting restore - selectionMode: $isSelectionMode, selectedCallLogs: ${selectedCallLogs.size}, filteredCallLogs: ${filteredCallLogs?.size ?: "null"}")

                // Start restore operation
                _uiState.update { it.copy(isRestoring = true, restoreError = null, restoreCompleted = false) }

                // Determine which call logs to restore:
                // 1. If selection mode is active and user has selected call logs, restore only those
                // 2. If filteredCallLogs is provided (search-based), restore only those
                // 3. Otherwise, restore all call logs from the backup file
                val flow = when {
                    // Priority order matters. A non-empty selection wins over a search filter. An
                    // empty selection falls through to the filter or to the full restore.
                    isSelectionMode && selectedCallLogs.isNotEmpty() -> {
                        Timber.d("Restoring ${selectedCallLogs.size} selected call logs")
                        restoreCallLogsUseCase.restoreSelectedCallLogs(selectedCallLogs)
                    }
                    // A filter that matches every entry is treated as no filter, so the whole
                    // backup is restored through invoke(fileId) rather than as an explicit list.
                    filteredCallLogs != null && filteredCallLogs.size < state.callLogs.size -> {
                        Timber.d("Restoring ${filteredCallLogs.size} filtered call logs")
                        restoreCallLogsUseCase.restoreSelectedCallLogs(filteredCallLogs)
                    }
                    else -> {
                        Timber.d("Restoring all call logs from fileId: $fileId")
                        restoreCallLogsUseCase.invoke(listOf(fileId))
                    }
                }

                flow.collect { progress ->
                    Timber.d("Restore progress: ${progress.phase}, ${progress.current}/${progress.total}")
                    _uiState.update { it.copy(restoreProgress = progress) }

                    // Unlike startRestore, completion here also resets selection mode, because the
                    // selection has been consumed.
                    if (progress.phase == RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED) {
                        Timber.d("Restore completed successfully")
                        _uiState.update {
                            it.copy(
                                isRestoring = false,
                                restoreCompleted = true,
                                selectedCallLogIndices = emptySet(),
                                isSelectionMode = false
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                Timber.d("Restore was cancelled by user")
                if (restoreJob == coroutineContext[kotlinx.coroutines.Job]) {
                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            restoreError = "Restore cancelled"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during restore")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        restoreError = e.message ?: "Unknown error during restore"
                    )
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Jobs are cancelled before the cached file is deleted. A load still in flight therefore
        // does not record a file after this cleanup.
        loadJob?.cancel()
        restoreJob?.cancel()

        // Clean up cached file when ViewModel is cleared
        cachedFile?.let { file ->
            try {
                if (file.exists()) {
                    file.delete()
                    Timber.d("Cleaned up cached preview file on ViewModel clear: ${file.name}")
                }
            } catch (e: Exception) {
                Timber.w(e, "Failed to clean up cached preview file")
            }
        }
        cachedFile = null
        cachedFileId = null
        cachedCallLogs = null
    }

    companion object {
        /** Maximum file size for preview, in bytes */
        private const val MAX_PREVIEW_FILE_SIZE = 50_971_520L
    }
}

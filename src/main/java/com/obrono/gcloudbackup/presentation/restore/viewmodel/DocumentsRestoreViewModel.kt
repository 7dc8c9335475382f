/*
 * Drives the document restore screen. It loads document backups, for one device or for all, and
 * the user's devices into one immutable state held in a StateFlow. User actions become copies of
 * that state. Selection is a set of ids capped at 200, and its count and total byte size are
 * recomputed on each change. Restore, download and share are suspend functions the UI calls: each
 * sets a loading flag for its kind, calls the download or share logic, and maps the outcome to a
 * BatchDownloadResult or an Intent. Temporary share files registered through scheduleFileCleanup
 * are deleted when the ViewModel is cleared.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice
import com.obrono.gcloudbackup.domain.usecase.restore.GetDocumentsBackupsByDeviceIdUseCase
import com.obrono.gcloudbackup.domain.usecase.restore.GetDocumentsBackupsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetListLocalFilePathsByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import java.io.File
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Dependencies are constructor-injected. They are the use cases for reading backups and devices,
 * resolving local paths and starting downloads, plus the connectivity manager. The Application
 * reaches this class through AndroidViewModel and is used here to read string resources.
 */
class DocumentsRestoreViewModel @Inject constructor(
    application: Application,
    private val getDocumentsBackupsUseCase: GetDocumentsBackupsUseCase,
    private val getDocumentsBackupsByDeviceIdUseCase: GetDocumentsBackupsByDeviceIdUseCase,
    private val getUserDeviceFromDB: GetUserDevicesFromDB,
    private val mapUserDeviceToUiDevice: MapUserDeviceToUiDevice,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    internal val getLocalFilePathsByIdsUseCase: GetListLocalFilePathsByIdUseCase,
    internal val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : AndroidViewModel(application) {

    /**
     * Single source of truth for the screen. Every change goes through update with copy, so each
     * emission is a new immutable state.
     */
    private val _uiState = MutableStateFlow(DocumentsRestoreUiState())
    val uiState: StateFlow<DocumentsRestoreUiState> = _uiState.asStateFlow()

    /**
     * Passed straight through from the connectivity manager for the UI to use. The suspend actions
     * instead ask isCurrentlyConnected at the moment they are called.
     */
    val isConnected = networkConnectivityManager.isConnected

    // Track temporary files for cleanup
    private val temporaryShareFiles = mutableListOf<File>()

    // Track loadItems coroutine to cancel when new loads start
    private var loadItemsJob: Job? = null

    /**
     * Both loads are launched on viewModelScope at construction and run at the same time, so items
     * and devices may arrive in either order. loadItems starts here with no device filter.
     */
    init {
        loadItems()
        loadDevices()
    }

    /**
     * Maps an exception to user-facing text. The listed network exception types, or an
     * UnknownHostException or SocketException held as the direct cause, give the localized
     * no-internet string. Anything else gives the exception's message, or defaultMessage when that
     * message is null. Only one level of cause is inspected.
     */
    private fun getErrorMessage(e: Exception, defaultMessage: String): String {
        return when {
            e is UnknownHostException || e is SocketException || e is SocketTimeoutException ||
            e is ConnectException || e.cause is UnknownHostException ||
            e.cause is SocketException ->
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            else -> e.message ?: defaultMessage
        }
    }

    /**
     * Loads the backup list once and replaces items in the state. It loads for one device when
     * deviceId is given, or for all devices when deviceId is null.
     */
    fun loadItems(deviceId: Int? = null) {
        // Cancel and replace the previous load job to ensure only the latest load is processed.
        loadItemsJob?.cancel()
        // The new job is stored before it runs, so a later call or onCleared can cancel it.
        loadItemsJob = viewModelScope.launch {
            // The error is cleared at the start, so a message from an earlier failure disappears
            // while the new load runs.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val itemsFlow = if (deviceId != null) {
                    getDocumentsBackupsByDeviceIdUseCase(deviceId)
                } else {
                    getDocumentsBackupsUseCase()
                }
                // first() takes only the first emitted list and then stops collecting. Later
                // changes in the source show up only after loadItems is called again.
                val items = itemsFlow.first()
                _uiState.update { 
                    it.copy(
                        items = items,
                        isLoading = false,
                        error = null
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that a job cancelled by a newer load ends quietly. Otherwise the
                // generic catch below would write an error over the newer load's state.
                throw e
            } catch (e: Exception) {
                _uiState.update { 
                    // isLoading is cleared but items are left untouched, so the previous list
                    // stays visible next to the error.
                    it.copy(
                        isLoading = false,
                        error = getErrorMessage(e, "Failed to load documents")
                    )
                }
            }
        }
    }

    /**
     * The selected device is recorded before loading starts, so the UI shows the filter right away
     * while the list is still loading.
     */
    fun onDeviceSelected(deviceId: Int) {
        _uiState.update { it.copy(selectedDeviceId = deviceId) }
        loadItems(deviceId)
    }

    /**
     * A null selectedDeviceId means show all; the unfiltered list is then reloaded.
     */
    fun onShowAllSelected() {
        _uiState.update { it.copy(selectedDeviceId = null) }
        loadItems()
    }

    /**
     * Reads devices from the local database and maps each one to its UI form. If any exception is
     * thrown, the devices list keeps its old value and devicesError is set.
     */
    private fun loadDevices() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDevices = true) }
            try {
                val devices = getUserDeviceFromDB()
                val uiDevices = devices.map { mapUserDeviceToUiDevice(it) }
                _uiState.update { 
                    it.copy(
                        devices = uiDevices,
                        isLoadingDevices = false
                    )
                }
            } catch (e: Exception) {
                // Only isLoadingDevices and devicesError change here, so any previously loaded
                // devices remain in the state.
                _uiState.update { 
                    it.copy(
                        isLoadingDevices = false,
                        devicesError = getErrorMessage(e, "Failed to load devices")
                    )
                }
            }
        }
    }

    /**
     * Adds or removes one id. At the limit, selecting a new id is refused and only the toast flag
     * is set, while deselecting is always allowed. Example: with 200 selected, toggling an
     * unselected id leaves 200 and shows the toast; toggling a selected id drops the count to 199.
     */
    fun toggleItemSelection(itemId: String) {
        val currentState = _uiState.value
        val isCurrentlySelected = currentState.selectedItemIds.contains(itemId)
        
        // Check limit only when trying to select a new item (not deselect)
        if (!isCurrentlySelected && currentState.selectedItemIds.size >= MAX_SELECTION_LIMIT) {
            // Show toast notification via UI state
            _uiState.update { it.copy(showMaxSelectionToast = true) }
            return
        }
        
        // Set minus and plus return new sets, so the state never shares a set that is changed
        // later.
        val newSelection = if (isCurrentlySelected) {
            currentState.selectedItemIds - itemId
        } else {
            currentState.selectedItemIds + itemId
        }
        
        updateSelectionState(newSelection)
    }
    
    /**
     * Reset the toast flag after it has been shown.
     */
    fun onMaxSelectionToastShown() {
        // StateFlow skips values equal to the current one. The flag must go back to false here, or
        // the next time the limit is hit, setting true again would not emit a change.
        _uiState.update { it.copy(showMaxSelectionToast = false) }
    }

    /**
     * Select all items up to the maximum selection limit (200).
     */
    fun selectAll() {
        // Takes the first 200 items in list order. The toast is raised only when items were
        // actually left out. With 250 items, 200 are selected and the toast shows; with exactly
        // 200, all are selected and no toast shows.
        val allItemIds = _uiState.value.items
        val itemsToSelect = allItemIds.take(MAX_SELECTION_LIMIT).map { it.id }.toSet()
        
        // Only warn if we actually hit the limit
        if (itemsToSelect.size >= MAX_SELECTION_LIMIT && allItemIds.size > MAX_SELECTION_LIMIT) {
            _uiState.update { it.copy(showMaxSelectionToast = true) }
        }
        
        // Replaces any previous selection instead of adding to it.
        updateSelectionState(itemsToSelect)
    }

    fun deselectAll() {
        updateSelectionState(emptySet())
    }

    fun enableMultiSelectionMode() {
        _uiState.update { it.copy(isMultiSelectionMode = true) }
    }

    /**
     * All selection fields and the mode are reset in one update, so the UI never sees the mode off
     * with a stale count or size.
     */
    fun disableMultiSelectionMode() {
        _uiState.update { 
            it.copy(
                selectedItemIds = emptySet(), 
                selectedCount = 0,
                totalSize = 0L,
                isMultiSelectionMode = false
            )
        }
    }

    /**
     * A long press enters multi-selection and selects the pressed item only when the mode is off.
     * While the mode is on, a long press does nothing.
     */
    fun onItemLongPress(itemId: String) {
        if (!_uiState.value.isMultiSelectionMode) {
            enableMultiSelectionMode()
            toggleItemSelection(itemId)
        }
    }

    /**
     * Recomputes count and total size from the given set. The count is the set size, but the size
     * sums only items found in the current list, so an id no longer in items adds to the count but
     * adds 0 bytes. Example: ids a and b with sizes 100 and 250 give count 2 and totalSize 350.
     */
    private fun updateSelectionState(selectedIds: Set<String>) {
        val items = _uiState.value.items
        val selectedCount = selectedIds.size
        val selectedTotalSize = items.filter { it.id in selectedIds }.sumOf { it.size }
        
        _uiState.update { 
            it.copy(
                selectedItemIds = selectedIds,
                selectedCount = selectedCount,
                totalSize = selectedTotalSize
            )
        }
    }

    /**
     * Restore a document by downloading it using the download manager service.
     * This is for single item restore operations.
     * 
     * Looks up the local file path for the item and skips the download when a
     * non-empty file already exists there.
     */
    suspend fun restoreDocument(itemId: String): BatchDownloadResult {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            // Connectivity is checked before any loading flag is set, so this early return leaves
            // nothing to reset.
            return BatchDownloadResult.Failed(
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            )
        }

        // The finally block below clears this flag on every exit from the try, including the early
        // returns inside it.
        setRestoringLoading(itemId, true)
        try {
            // A non-numeric id fails at once, before any path lookup.
            val longId = itemId.toLongOrNull() 
                ?: return BatchDownloadResult.Failed("Invalid item ID").also { setRestoringLoading(itemId, false) }
            
            // Look up the local file path for the item ID
            val filePath = getFilePathByIdUseCase(longId)
                ?: return BatchDownloadResult.Failed("Could not find server path for document")
                    .also { setRestoringLoading(itemId, false) }
            
            // Check if the file already exists locally
            val existingFile = File(filePath)
            // A zero-length file counts as missing and is downloaded again.
            if (existingFile.exists() && existingFile.length() > 0) {
                Timber.d("File already exists at path: ${existingFile.absolutePath}")
                setRestoringLoading(itemId, false)
                return BatchDownloadResult.AlreadyExists(1)
            }
            
            // Use DownloadFilesWithManagerUseCase with the target file path
            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(longId),
                isVideo = false,
                restorePath = filePath
            )
            
            // This is the only call in this class that passes restorePath, so the file goes to the
            // looked-up path. For PartiallyExists the total is existing plus downloaded, e.g. 2
            // existing and 3 downloaded give 5. For HasColdStorageFiles the cold-storage files are
            // added to the total, e.g. 1 downloaded, 2 existing and 3 in cold storage give 6.
            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Success also forwards the cold-storage and restoredToDownloads flags from
                    // the use case.
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.existingFiles.size + result.downloadIds.size,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            // Exceptions from the lookup or the download become a Failed result through
            // getErrorMessage. Callers get a result back rather than an exception.
            Timber.e(e, "Error restoring document: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setRestoringLoading(itemId, false)
        }
    }

    /**
     * Download a document using the download manager service.
     */
    suspend fun downloadDocument(itemId: String): BatchDownloadResult {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            // Same offline check as restore, done before the loading flag is set.
            return BatchDownloadResult.Failed(
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            )
        }

        // Same flag rule as restore: set here, cleared by finally on every exit.
        setDownloadingLoading(itemId, true)
        try {
            val longId = itemId.toLongOrNull() 
                ?: return BatchDownloadResult.Failed("Invalid item ID").also { setDownloadingLoading(itemId, false) }
            
            // No restorePath is given, so the destination is left to the use case, and no local
            // file check is made first. Files that already exist are reported by the use case as
            // AllExist or PartiallyExists.
            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(longId),
                isVideo = false
            )
            
            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Only the two counts are passed. The cold-storage and restoredToDownloads
                    // flags of Success are not forwarded here.
                    BatchDownloadResult.Success(result.downloadIds.size, result.totalFiles)
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Total is downloaded plus existing, e.g. 0 downloaded and 1 existing give 1.
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Error downloading document: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setDownloadingLoading(itemId, false)
        }
    }

    /**
     * Creates a share intent for a document.
     * Returns null when offline or when sharing fails.
     */
    suspend fun shareDocument(itemId: String): Intent? {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            // Being offline gives null, the same as any failure, so the caller cannot tell the two
            // apart.
            return null
        }

        // Cleared in finally, whether the intent is built, the build throws, or null is returned.
        setSharingLoading(itemId, true)
        try {
            // The intent is built on the IO dispatcher and handed back to the caller's context.
            return withContext(Dispatchers.IO) {
                // The item is looked up in the current list. An unknown id yields an empty list,
                // which is what gets passed on.
                batchShareDocumentsIntent(listOfNotNull(_uiState.value.items.find { it.id == itemId }))
            }
        } catch (e: Exception) {
            Timber.e(e, "Error sharing document: ${e.message}")
            return null
        } finally {
            setSharingLoading(itemId, false)
        }
    }

    /**
     * Each kind of operation has one id slot. A true call stores the id, and any false call clears
     * both flag and id, so overlapping operations of the same kind share and overwrite it. Batch
     * operations use the literal id batch.
     */
    private fun setSharingLoading(itemId: String, isLoading: Boolean) {
        _uiState.update { 
            it.copy(
                isSharingDocument = isLoading,
                sharingDocumentId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set document sharing loading for $itemId: $isLoading")
    }

    /**
     * Same single-slot rule as setSharingLoading, applied to restores.
     */
    private fun setRestoringLoading(itemId: String, isLoading: Boolean) {
        _uiState.update { 
            it.copy(
                isRestoringDocument = isLoading,
                restoringDocumentId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set document restoring loading for $itemId: $isLoading")
    }

    /**
     * Same single-slot rule as setSharingLoading, applied to downloads.
     */
    private fun setDownloadingLoading(itemId: String, isLoading: Boolean) {
        _uiState.update { 
            it.copy(
                isDownloadingDocument = isLoading,
                downloadingDocumentId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set document downloading loading for $itemId: $isLoading")
    }

    /**
     * Register a temporary share file to be deleted when the ViewModel is cleared.
     */
    internal fun scheduleFileCleanup(file: File) {
        // Locked on the list itself, so additions and the cleanup pass cannot interleave when they
        // run on different threads.
        synchronized(temporaryShareFiles) {
            temporaryShareFiles.add(file)
            Timber.d("Added temporary share file for cleanup: ${file.absolutePath}")
        }
    }

    /**
     * Clean up all temporary share files.
     * Called when ViewModel is cleared.
     */
    private fun cleanupTemporaryFiles() {
        // Holds the same lock as scheduleFileCleanup for the whole pass, including the final
        // clear.
        synchronized(temporaryShareFiles) {
            temporaryShareFiles.forEach { file ->
                try {
                    // Each file has its own try, so one failure does not stop the rest. Files that
                    // no longer exist are skipped without a log.
                    if (file.exists()) {
                        val deleted = file.delete()
                        if (deleted) {
                            Timber.d("Cleaned up temporary share file: ${file.absolutePath}")
                        } else {
                            Timber.w("Failed to delete temporary share file: ${file.absolutePath}")
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error cleaning up temporary file: ${file.absolutePath}")
                }
            }
            
            // Clean up empty temp directories
            temporaryShareFiles.mapNotNull { it.parentFile }
                .distinct()
                .filter { it.name == "share_temp" }
                .forEach { tempDir ->
                    try {
                        // Parents are deduplicated first, and only those named share_temp are
                        // considered. A directory is removed only when listFiles returns an empty
                        // array or null.
                        if (tempDir.exists() && tempDir.listFiles().isNullOrEmpty()) {
                            tempDir.delete()
                            Timber.d("Cleaned up empty temp directory: ${tempDir.absolutePath}")
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Error cleaning up temp directory: ${tempDir.absolutePath}")
                    }
                }
            
            // Clearing inside the lock means a second cleanup call finds nothing left to delete.
            temporaryShareFiles.clear()
        }
    }

    /**
     * Cancels the pending load, then deletes the registered share files.
     */
    override fun onCleared() {
        super.onCleared()
        // Cancel any ongoing loadItems job
        loadItemsJob?.cancel()
        // Clean up temporary files when ViewModel is cleared
        cleanupTemporaryFiles()
    }

    // ================================
    // BATCH OPERATIONS
    // ================================

    /**
     * Batch restore multiple documents.
     * This dispatches a single download request with multiple file IDs.
     * Only items that have a local file path are downloaded.
     */
    suspend fun batchRestoreDocuments(
        selectedItems: List<RestoreItem>
    ): BatchDownloadResult {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            )
        }

        // The literal id batch marks a batch operation in restoringDocumentId.
        setRestoringLoading("batch", true)
        try {
            // Convert item IDs to Long and fetch file paths
            val itemIds = selectedItems.mapNotNull { it.id.toLongOrNull() }
            
            // Ids that don't parse as Long are dropped, e.g. 12, x and 7 become 12 and 7. If none
            // remain the call fails, and the finally block still clears the flag.
            if (itemIds.isEmpty()) {
                return BatchDownloadResult.Failed("No valid document IDs found")
            }
            
            // Fetch all filePaths upfront for batch restore
            val filePathsResults = getLocalFilePathsByIdsUseCase(itemIds)
            // Pairs each id with its path and drops ids that have no path, so only items with a
            // known local path go on. toMap keeps first-seen order, and a repeated id appears
            // once, with the last path winning.
            val idToFilePathMap = filePathsResults
                .mapNotNull { result -> result.localFilePath?.let { filePath -> result.id to filePath } }
                .toMap()
            
            // Fails when no selected id has a local path, before any download is started.
            if (idToFilePathMap.isEmpty()) {
                return BatchDownloadResult.Failed("No valid server paths found")
            }
            
            // The map's keys are the ids sent to the download. The paths themselves are not passed
            // to the use case in this call.
            val result = downloadFilesWithManagerUseCase(
                photoIds = idToFilePathMap.keys.toList(),
                isVideo = false
            )
            
            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Only counts are forwarded for Success in the batch paths.
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch restore: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setRestoringLoading("batch", false)
        }
    }

    /**
     * Batch download multiple documents.
     * This dispatches a single download request with multiple file IDs.
     */
    suspend fun batchDownloadDocuments(
        selectedItems: List<RestoreItem>
    ): BatchDownloadResult {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            )
        }

        // Uses the literal id batch in downloadingDocumentId, sharing the single download slot
        // with downloadDocument.
        setDownloadingLoading("batch", true)
        try {
            // Convert item IDs to Long
            val itemIds = selectedItems.mapNotNull { it.id.toLongOrNull() }
            
            // Same id parsing as batch restore, but with no path lookup: every parsed id is
            // downloaded, duplicates included.
            if (itemIds.isEmpty()) {
                return BatchDownloadResult.Failed("No valid document IDs found")
            }
            
            val result = downloadFilesWithManagerUseCase(
                photoIds = itemIds,
                isVideo = false
            )
            
            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setDownloadingLoading("batch", false)
        }
    }

    /**
     * Batch share multiple documents.
     * Returns a share Intent for the selected documents, or null on failure.
     */
    suspend fun batchShareDocuments(
        selectedItems: List<RestoreItem>
    ): Intent? {
        // The sharing flag is held under the id batch for the whole build and cleared in finally.
        setSharingLoading("batch", true)
        try {
            // Exceptions thrown while building the intent inside withContext are rethrown here and
            // turn into null.
            return withContext(Dispatchers.IO) {
                batchShareDocumentsIntent(selectedItems)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch share: ${e.message}")
            return null
        } finally {
            setSharingLoading("batch", false)
        }
    }

    companion object {
        /**
         * The limit shared by toggleItemSelection and selectAll.
         */
        private const val MAX_SELECTION_LIMIT = 200
    }
}

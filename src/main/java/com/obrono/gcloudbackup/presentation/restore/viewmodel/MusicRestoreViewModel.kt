/*
 * Drives a music restore screen: it loads backed-up music items, optionally filtered by device,
 * keeps a multi-selection capped at 200 items along with their summed size, and runs restore,
 * download and share actions for one or many items. All screen state lives in one MutableStateFlow
 * of MusicRestoreUiState, which every method changes through copy updates and the UI reads as
 * uiState. Restore and download calls first check connectivity, then set a per-kind loading flag,
 * call the download-manager use case and map its result onto a BatchDownloadResult, clearing the
 * flag in finally. Sharing copies or fetches the file into a cache folder, wraps it in a
 * FileProvider URI and records the temp file so that onCleared can delete it.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice
import com.obrono.gcloudbackup.domain.usecase.restore.GetMusicBackupsByDeviceIdUseCase
import com.obrono.gcloudbackup.domain.usecase.restore.GetMusicBackupsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetListLocalFilePathsByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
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
 * Hilt-injected AndroidViewModel; the Application is used for string resources, the cache
 * directory, the package name and the FileProvider context.
 */
@HiltViewModel
class MusicRestoreViewModel @Inject constructor(
    application: Application,
    private val getMusicBackupsUseCase: GetMusicBackupsUseCase,
    private val getMusicBackupsByDeviceIdUseCase: GetMusicBackupsByDeviceIdUseCase,
    private val getUserDeviceFromDB: GetUserDevicesFromDB,
    private val mapUserDeviceToUiDevice: MapUserDeviceToUiDevice,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    internal val getFilePathsByIdsUseCase: GetListLocalFilePathsByIdUseCase,
    internal val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : AndroidViewModel(application) {

    /**
     * Single source of truth for the screen; every write goes through update with copy, so fields
     * that a call does not touch keep their current values.
     */
    private val _uiState = MutableStateFlow(MusicRestoreUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Exposes the manager's connectivity flow for the UI, while the action methods use
     * isCurrentlyConnected for a one-off check at call time.
     */
    val isConnected: StateFlow<Boolean> = networkConnectivityManager.isConnected

    /**
     * Holds the running list load so a newer loadItems call can cancel it and an older, slower
     * query cannot overwrite the newer result.
     */
    private var loadItemsJob: Job? = null
    /**
     * Guarded by its own monitor because shareMusic adds to it on an IO thread while onCleared
     * drains it on the main thread.
     */
    private val temporaryShareFiles = ArrayList<File>()

    /**
     * The exception itself is checked against four network types and its direct cause against two;
     * deeper causes are not inspected.
     */
    private fun getErrorMessage(e: Exception, default: String): String {
        // Check if it's a network error
        val isNetworkError = e is UnknownHostException ||
                e is SocketException ||
                e is SocketTimeoutException ||
                e is ConnectException ||
                e.cause is UnknownHostException ||
                e.cause is SocketException

        // Network failures get the localized no-connection text; any other exception shows its own
        // message, or the caller's default when the message is null.
        return if (isNetworkError) {
            getApplication<Application>().getString(R.string.no_internet_connection_available)
        } else {
            e.message ?: default
        }
    }

    /**
     * Starts both loads at construction, so the first uiState a collector sees may already have
     * isLoading set.
     */
    init {
        // Load all items initially
        loadItems()
        loadDevices()
    }

    /**
     * A null deviceId loads backups from all devices, and any other value loads only that device's
     * backups.
     */
    fun loadItems(deviceId: Int? = null) {
        // Cancel any existing load operation
        loadItemsJob?.cancel()

        // The cancel above and this launch both run on the caller's thread, so only the newest job
        // can reach the success update.
        loadItemsJob = viewModelScope.launch {
            try {
                _uiState.update { it.copy(isLoading = true, error = null) }

                // The item list is replaced wholesale, but selectedItemIds is left as it was; ids
                // that are no longer in the list stay selected but add nothing to totalSize.
                val flow = if (deviceId != null) {
                    getMusicBackupsByDeviceIdUseCase(deviceId)
                } else {
                    getMusicBackupsUseCase()
                }

                // Only the first emission is taken, so later changes to the backing data are not
                // picked up until loadItems is called again.
                val music = flow.first()
                _uiState.update { it.copy(items = music, isLoading = false, error = null) }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer call ends quietly and does not
                // write an error over the newer load's state.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = getErrorMessage(e, "Failed to load music")) }
            }
        }
    }

    /**
     * The selected device is stored before the reload starts, so the filter UI updates even while
     * the list is still loading.
     */
    fun onDeviceSelected(deviceId: Int) {
        _uiState.update { it.copy(selectedDeviceId = deviceId) }
        loadItems(deviceId)
    }

    fun onShowAllSelected() {
        _uiState.update { it.copy(selectedDeviceId = null) }
        loadItems(null)
    }

    fun clearOperationError() {
        _uiState.update { it.copy(operationError = null) }
    }

    fun setOperationError(message: String) {
        _uiState.update { it.copy(operationError = message) }
    }

    /**
     * Runs once from init; on failure the error goes into devicesError, not error, so device and
     * item failures show separately.
     */
    private fun loadDevices() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDevices = true) }
            try {
                val userDeviceEntities = getUserDeviceFromDB()
                val uiDevices = userDeviceEntities.map { mapUserDeviceToUiDevice(it) }
                _uiState.update {
                    it.copy(
                        devices = uiDevices,
                        isLoadingDevices = false
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        devicesError = getErrorMessage(e, "Failed to load devices"),
                        isLoadingDevices = false
                    )
                }
            }
        }
    }

    /**
     * The cap applies only to adding. With 200 ids selected, tapping a new item sets
     * showMaxSelectionToast and leaves the selection unchanged, while tapping a selected item
     * removes it and leaves 199.
     */
    fun toggleItemSelection(itemId: String) {
        val currentSelected = _uiState.value.selectedItemIds
        val isCurrentlySelected = currentSelected.contains(itemId)

        if (!isCurrentlySelected && currentSelected.size >= 200) {
            _uiState.update { it.copy(showMaxSelectionToast = true) }
            return
        }

        val newSelected = if (isCurrentlySelected) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }

        updateSelectionState(newSelected)
    }

    /**
     * The UI calls this after showing the toast so the flag does not fire again on the next state
     * emission.
     */
    fun onMaxSelectionToastShown() {
        _uiState.update { it.copy(showMaxSelectionToast = false) }
    }

    /**
     * Takes the first 200 items in list order. With 250 items, ids 1 to 200 are selected and the
     * toast flag is set. With exactly 200 items, all are selected and no toast is shown.
     */
    fun selectAll() {
        val allIds = _uiState.value.items
        val idsToSelect = allIds.take(200).map { it.id }.toSet()

        if (idsToSelect.size >= 200 && allIds.size > 200) {
            _uiState.update { it.copy(showMaxSelectionToast = true) }
        }

        updateSelectionState(idsToSelect)
    }

    fun deselectAll() {
        updateSelectionState(emptySet())
    }

    fun enableMultiSelectionMode() {
        _uiState.update { it.copy(isMultiSelectionMode = true) }
    }

    /**
     * Clears the selection fields directly rather than through updateSelectionState, and does so
     * in the same update that leaves the mode.
     */
    fun disableMultiSelectionMode() {
        _uiState.update {
            it.copy(
                isMultiSelectionMode = false,
                selectedItemIds = emptySet(),
                selectedCount = 0,
                totalSize = 0L
            )
        }
    }

    /**
     * Has effect only outside multi-selection mode; once the mode is on, long presses do nothing
     * and taps must go through toggleItemSelection.
     */
    fun onItemLongPress(itemId: String) {
        if (!_uiState.value.isMultiSelectionMode) {
            enableMultiSelectionMode()
            toggleItemSelection(itemId)
        }
    }

    /**
     * Size is summed over the items currently loaded. If ids 1 and 2 are selected but only item 1
     * (size 500) is in the list, selectedCount is 2 and totalSize is 500.
     */
    private fun updateSelectionState(selectedIds: Set<String>) {
        val items = _uiState.value.items
        val totalSize = items.filter { selectedIds.contains(it.id) }.sumOf { it.size }
        _uiState.update {
            it.copy(
                selectedItemIds = selectedIds,
                selectedCount = selectedIds.size,
                totalSize = totalSize
            )
        }
    }

    /**
     * Restores one item to its recorded local path; the connectivity check comes before the
     * loading flag, so an offline call never changes uiState.
     */
    suspend fun restoreMusic(itemId: String): BatchDownloadResult {
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(getApplication<Application>().getString(R.string.no_internet_connection_available))
        }

        // From here on every exit, including the early returns below, passes through finally,
        // which clears the restoring flag again.
        setRestoringLoading(itemId, true)
        try {
            // A non-numeric id fails without calling any use case.
            val numericId = itemId.toLongOrNull()
                ?: return BatchDownloadResult.Failed("Invalid item ID").also { setRestoringLoading(itemId, false) }

            // A null path means the lookup found no location for this id, so there is nothing to
            // restore to.
            val filePath = getFilePathByIdUseCase(numericId)
                ?: return BatchDownloadResult.Failed("Could not find server path for music").also { setRestoringLoading(itemId, false) }

            val localFile = File(filePath)
            // A non-empty file at the target path counts as already restored, so AlreadyExists(1)
            // is returned and no download is queued; a zero-length file is downloaded again.
            if (localFile.exists() && localFile.length() > 0) {
                Timber.d("File already exists at path: ${localFile.absolutePath}")
                setRestoringLoading(itemId, false)
                return BatchDownloadResult.AlreadyExists(1)
            }

            // restorePath is passed only on this single-item restore path, and isVideo is always
            // false for music.
            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(numericId),
                isVideo = false,
                restorePath = filePath
            )

            // PartiallyExists totals are existing plus queued. For HasColdStorageFiles, cold files
            // are added too, so 2 queued, 1 existing and 3 cold gives totalCount 6.
            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    downloadCount = result.downloadIds.size,
                    totalCount = result.totalFiles,
                    hasColdStorageFiles = result.hasColdStorageFiles,
                    restoredToDownloads = result.restoredToDownloads
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.existingFiles.size + result.downloadIds.size,
                    hasColdStorageFiles = result.hasColdStorageFiles,
                    restoredToDownloads = result.restoredToDownloads
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist -> BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed -> BatchDownloadResult.Failed(result.reason)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            // Both network and other failures are caught and mapped through getErrorMessage; they
            // are not rethrown to the caller.
            Timber.e(e, "Error restoring music: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setRestoringLoading(itemId, false)
        }
    }

    /**
     * Downloads a single music item through the download manager.
     */
    suspend fun downloadMusic(itemId: String): BatchDownloadResult {
        // Offline calls fail at once, before the downloading flag is set.
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(getApplication<Application>().getString(R.string.no_internet_connection_available))
        }

        setDownloadingLoading(itemId, true)
        try {
            val numericId = itemId.toLongOrNull()
                ?: return BatchDownloadResult.Failed("Invalid item ID").also { setDownloadingLoading(itemId, false) }

            // No restorePath is given, so the use case picks the target location itself. Unlike
            // restoreMusic, the Success mapping here does not forward hasColdStorageFiles or
            // restoredToDownloads.
            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(numericId),
                isVideo = false
            )

            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    downloadCount = result.downloadIds.size,
                    totalCount = result.totalFiles
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist -> BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed -> BatchDownloadResult.Failed(result.reason)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            // Reports the failure as Failed with a readable message; the finally below still
            // clears the downloading flag.
            Timber.e(e, "Error downloading music: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setDownloadingLoading(itemId, false)
        }
    }

    /**
     * Runs entirely on Dispatchers.IO because it may copy or download a whole file. Every failure
     * is reported as a null Intent, with no message.
     */
    suspend fun shareMusic(itemId: String): Intent? = withContext(Dispatchers.IO) {
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return@withContext null
        }

        // All null returns after this point sit inside the try, so finally clears the sharing flag
        // on each of them.
        setSharingLoading(itemId, true)
        try {
            val numericId = itemId.toLongOrNull()
                ?: return@withContext null

            // Get the file path from database
            val filePath = getFilePathByIdUseCase(numericId)
                ?: return@withContext null

            // Only the file name is kept for the temp copy, so two items with the same name share
            // one temp file, and the later share overwrites the earlier one.
            val localFile = File(filePath)
            val fileName = localFile.name

            // Create a temporary file in cache directory for sharing
            val cacheDir = File(getApplication<Application>().cacheDir, "share_temp")
            // mkdirs is needed on first use because the cache root does not contain share_temp
            // until a share creates it.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            val tempFile = File(cacheDir, fileName)

            // Check if the file exists locally first
            if (localFile.exists() && localFile.canRead()) {
                // Copy the existing file to cache for sharing
                Timber.d("Sharing music from local file: ${localFile.absolutePath}")
                // Copying, instead of sharing the original path, keeps the shared file inside the
                // cache folder that the FileProvider URI is built from.
                localFile.copyTo(tempFile, overwrite = true)
            } else {
                // File doesn't exist locally, need to download it first
                Timber.d("Downloading music for sharing: $numericId")

                // Get download URL
                var downloadUrl: String? = null

                // collect consumes every emission, and downloadUrl keeps the first file URL of the
                // last successful one.
                val remoteUrl = Ref.ObjectRef<String>()
                // The element of remoteUrl starts as null and holds whatever the collector stored;
                // if nothing was stored, the null check below ends the share.
                getDownloadLinkUseCase(listOf(numericId)).collect(ShareMusicLinkCollector(remoteUrl))
                downloadUrl = remoteUrl.element

                // Give up if no download URL was found
                if (downloadUrl.isNullOrEmpty()) {
                    Timber.e("Failed to get download URL for music: $numericId")
                    return@withContext null
                }

                // Download the file to the temp location
                try {
                    // Connect and read timeouts are each 15000 ms, so a stalled server fails the
                    // share after about 15 seconds in each phase instead of blocking the IO
                    // thread.
                    val url = URL(downloadUrl)
                    val connection = url.openConnection()
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000

                    connection.getInputStream().use { input ->
                        tempFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }

                    Timber.d("Downloaded music to temp file: ${tempFile.absolutePath}")
                } catch (e: Exception) {
                    Timber.e(e, "Failed to download music for sharing")
                    // Removes any partly written temp file so that a failed fetch does not leave a
                    // truncated file in the cache.
                    tempFile.delete()
                    return@withContext null
                }
            }

            // Create content URI using FileProvider
            val contentUri = try {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover cache/share_temp; if they do not match, getUriForFile throws and the share
                // returns null.
                FileProvider.getUriForFile(
                    getApplication(),
                    "${getApplication<Application>().packageName}.provider",
                    tempFile
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to create file provider URI")
                return@withContext null
            }

            val mimeType = when (tempFile.extension.lowercase()) {
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "m4a", "mp4" -> "audio/mp4"
                "aac" -> "audio/aac"
                "ogg" -> "audio/ogg"
                "wma" -> "audio/x-ms-wma"
                "flac" -> "audio/flac"
                "opus" -> "audio/opus"
                else -> "audio/*"
            }

            // The read-URI grant lets the receiving app open the content URI, and NEW_TASK allows
            // the intent to be started from a non-activity context.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, contentUri)
                putExtra(Intent.EXTRA_SUBJECT, tempFile.name)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Schedule cleanup of the temporary file
            scheduleFileCleanup(tempFile)

            // The temp file is not deleted here; it stays until onCleared so the receiving app can
            // still read it after the chooser returns.
            return@withContext shareIntent

        } catch (e: Exception) {
            Timber.e(e, "Error sharing music: ${e.message}")
            return@withContext null
        } finally {
            setSharingLoading(itemId, false)
        }
    }

    /**
     * Only one sharing id is tracked, so a second share replaces the first, and either one
     * finishing sets the id back to null.
     */
    private fun setSharingLoading(itemId: String, isLoading: Boolean) {
        _uiState.update {
            it.copy(
                isSharingMusic = isLoading,
                sharingMusicId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set sharing loading for $itemId: $isLoading")
    }

    /**
     * Files are only recorded here; deletion happens in cleanupTemporaryFiles. Recording the same
     * file twice is harmless because the second pass finds it already deleted.
     */
    internal fun scheduleFileCleanup(file: File) {
        // Add to our tracking list for cleanup when ViewModel is cleared
        synchronized(temporaryShareFiles) {
            temporaryShareFiles.add(file)
            Timber.d("Added temporary share file for cleanup: ${file.absolutePath}")
        }
    }

    /**
     * Deletes each recorded file, logging but not stopping on failures, then removes the
     * share_temp directories of those files once they are empty, and finally forgets the whole
     * list.
     */
    private fun cleanupTemporaryFiles() {
        synchronized(temporaryShareFiles) {
            temporaryShareFiles.forEach { file ->
                try {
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

            // Also clean up the cache directory if it's empty
            val cacheDirs = temporaryShareFiles.mapNotNull { it.parentFile }.filter { dir ->
                dir.name == "share_temp"
            }.distinct()

            // listFiles returns null for an unreadable directory, which isNullOrEmpty treats as
            // empty, so delete is tried and simply fails if the directory still has entries.
            cacheDirs.forEach { cacheDir ->
                try {
                    if (cacheDir.exists() && cacheDir.listFiles().isNullOrEmpty()) {
                        cacheDir.delete()
                        Timber.d("Cleaned up empty temp directory: ${cacheDir.absolutePath}")
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error cleaning up temp directory: ${cacheDir.absolutePath}")
                }
            }

            temporaryShareFiles.clear()
        }
    }

    /**
     * The same single-id pattern as sharing; batch restores store the literal id "batch", so the
     * UI can tell them apart from single items.
     */
    private fun setRestoringLoading(itemId: String, isLoading: Boolean) {
        _uiState.update {
            it.copy(
                isRestoringMusic = isLoading,
                restoringMusicId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set restoring loading for $itemId: $isLoading")
    }

    private fun setDownloadingLoading(itemId: String, isLoading: Boolean) {
        _uiState.update {
            it.copy(
                isDownloadingMusic = isLoading,
                downloadingMusicId = if (isLoading) itemId else null
            )
        }
        Timber.d("Set downloading loading for $itemId: $isLoading")
    }

    /**
     * viewModelScope is cancelled by the framework as well, so the explicit cancel only makes the
     * order certain; temp files are removed last.
     */
    override fun onCleared() {
        super.onCleared()
        // Cancel any ongoing load operation
        loadItemsJob?.cancel()

        // Clean up any temporary files
        cleanupTemporaryFiles()
    }

    /**
     * Ids that do not parse are dropped silently, so items "12", "abc" and "40" become [12, 40];
     * an all-invalid list fails before any lookup.
     */
    suspend fun batchRestoreMusic(selectedItems: List<RestoreItem>): BatchDownloadResult {
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(getApplication<Application>().getString(R.string.no_internet_connection_available))
        }

        setRestoringLoading("batch", true)
        try {
            val ids = selectedItems.mapNotNull { it.id.toLongOrNull() }
            if (ids.isEmpty()) {
                return BatchDownloadResult.Failed("No valid music IDs found")
            }

            // Keeps only ids whose looked-up path is non-null; toMap also collapses duplicate ids.
            // The paths themselves are used only for this filter, since only the keys are passed
            // on.
            val serverPaths = getFilePathsByIdsUseCase(ids).mapNotNull { (id, localPath) ->
                localPath?.let { id to it }
            }.toMap()

            if (serverPaths.isEmpty()) {
                return BatchDownloadResult.Failed("No valid server paths found")
            }

            // Only ids with a known path are queued, and no restorePath is given, so the use case
            // picks where each file goes.
            val result = downloadFilesWithManagerUseCase(
                photoIds = serverPaths.keys.toList(),
                isVideo = false
            )

            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    downloadCount = result.downloadIds.size,
                    totalCount = result.totalFiles
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist -> BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed -> BatchDownloadResult.Failed(result.reason)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch music restore: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setRestoringLoading("batch", false)
        }
    }

    /**
     * Unlike batchRestoreMusic, there is no path lookup: every parsed id is queued, including
     * duplicates, under the downloading flag with the id "batch".
     */
    suspend fun batchDownloadMusic(selectedItems: List<RestoreItem>): BatchDownloadResult {
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            return BatchDownloadResult.Failed(getApplication<Application>().getString(R.string.no_internet_connection_available))
        }

        setDownloadingLoading("batch", true)
        try {
            val ids = selectedItems.mapNotNull { it.id.toLongOrNull() }
            if (ids.isEmpty()) {
                return BatchDownloadResult.Failed("No valid music IDs found")
            }

            // Result mapping matches the single downloadMusic case, so PartiallyExists totals
            // count only queued and existing files, and cold files are added only for
            // HasColdStorageFiles.
            val result = downloadFilesWithManagerUseCase(
                photoIds = ids,
                isVideo = false
            )

            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    downloadCount = result.downloadIds.size,
                    totalCount = result.totalFiles
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist -> BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed -> BatchDownloadResult.Failed(result.reason)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> BatchDownloadResult.PartiallyCompleted(
                    downloadCount = result.downloadIds.size,
                    existingCount = result.existingFiles.size,
                    totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                    hasColdStorageFiles = true
                )
            }
        } catch (e: Exception) {
            // Any exception, including one from the use case call, ends as Failed with a mapped
            // message, and finally then clears the "batch" downloading flag.
            Timber.e(e, "Error in batch music download: ${e.message}")
            return BatchDownloadResult.Failed(getErrorMessage(e, "Unknown error"))
        } finally {
            setDownloadingLoading("batch", false)
        }
    }

}

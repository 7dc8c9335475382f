package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

data class AlbumUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val albumName: String? = null,
    val albumSize: String = "0 items",
    val isFavoriteSelectionMode: Boolean = false,

    // Server error dialog state
    val showServerErrorDialog: Boolean = false,
    val serverErrorMessage: String? = null,
    val serverErrorType: ErrorType? = null
)

@HiltViewModel
@Suppress("TooManyFunctions")
class AlbumDetailsViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val getAlbumsUseCase: GetAlbumsUseCase,
    private val changeFavoritesUseCase: ChangeFavoritesUseCase,
    private val deleteFromAlbumUseCase: DeleteFromAlbumUseCase,
    private val deleteAlbumUseCase: DeleteAlbumUseCase,
    private val changeAlbumNameUseCase: ChangeAlbumNameUseCase,
    private val getAlbumFilesUseCase: GetAlbumFilesUseCase,
    internal val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    internal val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    internal val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val checkFilesExistLocallyUseCase: CheckFilesExistLocallyUseCase,
    private val getFilesByIdsUseCase: com.obrono.gcloudbackup.domain.usecase.userfiles.GetFilesByIdsUseCase,
    private val dataStoreManager: DataStoreManager,
    private val encryptionManager: EncryptionManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumUiState())
    val uiState: StateFlow<com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumUiState> = _uiState.asStateFlow()

    private val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()

    // Album items shown in the UI
    private val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())

    // Cached IDs of unlocked favorites
    private var unlockedFavoritesIds = emptySet<Long>()

    // Thumbnail preparation state
    private val _isPreparing = MutableStateFlow(false)
    val isPreparing: StateFlow<Boolean> = _isPreparing.asStateFlow()

    // Batch count for UI display
    private val _preparingBatchCount = MutableStateFlow(com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel.Companion.MAX_SELECTION_COUNT)
    val preparingBatchCount: StateFlow<Int> = _preparingBatchCount.asStateFlow()

    // Pending delete operation waiting for its countdown to expire
    private val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)

    // Active countdown job (only one at a time) - cancelled when new delete queued or undo clicked
    private var pendingDeleteJob: kotlinx.coroutines.Job? = null

    /**
     * Updates photos in the album cache optimistically without database reload.
     *
     * @param updatedPhotos List of PhotoModel objects with updated state
     */
    internal fun updatePhotosInAlbumCache(updatedPhotos: List<PhotoModel>) {
        // If an id appears twice, associateBy keeps the last photo for that id.
        val photoMap = updatedPhotos.associateBy { it.id }
        // Only isFavorite is taken from the photo. Items with no matching id are kept as they are.
        _albumItems.value = _albumItems.value.map { item ->
            photoMap[item.file.id]?.let { photo ->
                item.copy(file = item.file.copy(isFavorite = photo.isFavorite))
            } ?: item
        }
        Timber.tag("AlbumDetailsViewModel").d("Optimistically updated ${updatedPhotos.size} photos in album cache")
    }

    companion object {
        /**
         * This also seeds preparingBatchCount before any preparation runs.
         */
        val MAX_SELECTION_COUNT = 5000
    }

    /**
     * Helper to extract ErrorInfo for server-related errors.
     * Returns null if no server error applies.
     */
    fun extractServerErrorInfo(exception: Throwable?, errorMessage: String? = null): ErrorInfo? {
        // First try to map the exception using ErrorHandler
        if (exception != null) {
            // The exception is checked first. If its code is not in the set below, the
            // errorMessage checks still run.
            val errorInfo = com.obrono.gcloudbackup.util.ErrorHandler.mapException(exception)
            // Return for UPGRADE_YOUR_ACCOUNT (1053), QUOTA_EXCEEDED (1000), USER_NOT_FOUND (1),
            // DEVICE_NOT_BACKUP (1056) and server codes 1034, 1051, 1029 and 1050
            val backupActionServerErrors = setOf(
                1053,
                1000,
                1,
                1056,
                1034,
                1051,
                1029,
                1050
            )
            if (backupActionServerErrors.contains(errorInfo.errorCode)) {
                return errorInfo
            }
        }

        // Check custom errorMessage parameter for string-based errors
        errorMessage?.let { message ->
            return when {
                // The branches are tested in order, so the first match wins. For example, "account
                // storage full" maps to quota (1000), not to account (1053). A message containing
                // "backup" maps to 1056 even if it names no device.
                message.contains("quota", ignoreCase = true) || message.contains("storage", ignoreCase = true) ->
                    ErrorInfo(
                        errorType = ErrorType.QUOTA_EXCEEDED,
                        message = "Storage quota exceeded. Please upgrade your plan.",
                        errorCode = 1000
                    )
                message.contains("account", ignoreCase = true) || message.contains("expired", ignoreCase = true) ->
                    ErrorInfo(
                        errorType = ErrorType.UPGRADE_YOUR_ACCOUNT,
                        message = "Account expired. Please upgrade to continue.",
                        errorCode = 1053
                    )
                message.contains("device", ignoreCase = true) || message.contains("backup", ignoreCase = true) ->
                    ErrorInfo(
                        errorType = ErrorType.DEVICE_NOT_BACKUP,
                        message = "Your device is not a backup device.",
                        errorCode = 1056
                    )
                // This branch is reached only when none of the earlier words appear. "user account
                // not found" is caught by the account branch instead.
                message.contains("user not found", ignoreCase = true) ->
                    ErrorInfo(
                        errorType = ErrorType.USER_NOT_FOUND,
                        message = "User not found. Please login again.",
                        errorCode = 1
                    )
                else -> null
            }
        }

        // Null is returned when both arguments are null, or when only an unlisted exception code
        // is given.
        return null
    }

    /**
     * Helper to check if ALL files in the list are cloud-only (don't exist locally).
     * Uses checkFilesExistLocally to look up which files exist on the device.
     */
    suspend fun areAllFilesCloudOnly(fileIds: List<Long>): Boolean {
        return try {
            // An empty list gives false, not a vacuous true, so callers never treat "no files" as
            // all cloud-only.
            if (fileIds.isEmpty()) {
                Timber.w("AlbumDetailsViewModel: areAllFilesCloudOnly called with empty file list")
                return false
            }

            Timber.d("AlbumDetailsViewModel: Checking if ${fileIds.size} files are cloud-only: $fileIds")

            val existenceMap = checkFilesExistLocally(fileIds)

            Timber.d("AlbumDetailsViewModel: File existence map: $existenceMap")

            // Only the values are checked. Ids missing from the map count as not local, and an
            // empty map gives true.
            val hasAnyLocalFile = existenceMap.values.any { it }
            val allCloudOnly = !hasAnyLocalFile

            Timber.d("AlbumDetailsViewModel: hasAnyLocalFile=$hasAnyLocalFile, allCloudOnly=$allCloudOnly")
            allCloudOnly
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error checking if files are cloud-only")
            // Any failure reports false, the same answer as "some file is local".
            false
        }
    }


    /**
     * Queues deletion of files with 15-second countdown deadline.
     * The operation will be executed after the deadline unless cancelled via undo.
     *
     * @param fileIds List of file IDs to delete
     * @param deleteOption The deletion source (LOCAL_ONLY, SERVER_ONLY, or BOTH)
     */
    fun queueFilesForDeletion(
        fileIds: List<Long>,
        deleteOption: DeleteOption
    ) {
        // Cancelling the earlier countdown first keeps only one countdown running. The earlier
        // queued operation is replaced below, so its files are not deleted unless they are queued
        // again.
        Timber.d("AlbumDetailsViewModel: Queueing ${fileIds.size} files for deletion with option: $deleteOption")

        // Cancel previous countdown job if known
        pendingDeleteJob?.cancel()
        Timber.d("AlbumDetailsViewModel: Cancelled previous countdown job (if any)")

        // Store pending deletion with deadline
        val operation = PendingDeleteOperation(
            fileIds = fileIds,
            deleteOption = deleteOption,
            fileCount = fileIds.size,
            queuedTime = System.currentTimeMillis(),
            deadlineMillis = 15000L // 15 seconds countdown
        )
        _pendingDeleteOperation.value = operation

        // Launch new countdown job
        pendingDeleteJob = viewModelScope.launch {
            Timber.d("AlbumDetailsViewModel: Starting 15-second countdown for delete operation")
            // This waits 15 * 1000 = 15000 ms, the same value stored as deadlineMillis. Cancelling
            // the job during this wait stops it before anything is deleted.
            delay(15 * 1000L) // 15 seconds

            // Check if operation is still pending (not cancelled by undo)
            val currentPending = _pendingDeleteOperation.value
            // List equality here is structural, so a later queue of the same ids in the same order
            // with the same option also passes. An undo leaves null, which fails both checks.
            if (currentPending?.fileIds == fileIds && currentPending?.deleteOption == deleteOption) {
                Timber.d("AlbumDetailsViewModel: Countdown expired, executing delete operation")
                executeDeleteOperation(fileIds, deleteOption)
                // The pending operation is cleared only after every result from the delete flow
                // has been collected. Until then it still reads as pending.
                _pendingDeleteOperation.value = null
                pendingDeleteJob = null
            } else {
                Timber.d("AlbumDetailsViewModel: Pending operation was cancelled or changed")
            }
        }
    }

    /**
     * Cancels the pending delete operation, if any.
     */
    fun cancelPendingDelete() {
        // Calling this with nothing pending only logs a warning and returns.
        val operation = _pendingDeleteOperation.value
        if (operation == null) {
            Timber.w("AlbumDetailsViewModel: cancelPendingDelete called but no pending operation exists")
            return
        }

        Timber.d("AlbumDetailsViewModel: Canceling pending delete operation for ${operation.fileCount} files")

        // Cancel the known countdown job
        pendingDeleteJob?.cancel()
        // Clearing the reference stops a later cancel from touching a finished job.
        pendingDeleteJob = null
        Timber.d("AlbumDetailsViewModel: Cancelled countdown job")

        // Clear pending operation
        _pendingDeleteOperation.value = null
        Timber.i("AlbumDetailsViewModel: Delete cancelled - ${operation.fileCount} files kept")
    }

    /**
     * Executes the delete operation after countdown expires.
     * Calls the appropriate use case based on delete option.
     */
    private suspend fun executeDeleteOperation(
        fileIds: List<Long>,
        deleteOption: DeleteOption
    ) {
        Timber.d("AlbumDetailsViewModel: Executing delete operation for ${fileIds.size} files with option: $deleteOption")

        try {
            // Each option collects its own use case flow to completion. Every emitted result
            // overwrites deleteResult, so observers may only see the latest one.
            when (deleteOption) {
                DeleteOption.LOCAL_ONLY -> {
                    deleteLocalFilesOnlyUseCase(fileIds).collect { result ->
                        Timber.d("AlbumDetailsViewModel: LOCAL_ONLY delete result: $result")
                        _deleteResult.value = result
                    }
                }

                DeleteOption.SERVER_ONLY -> {
                    deleteFilesFromServerOnlyUseCase(fileIds).collect { result ->
                        Timber.d("AlbumDetailsViewModel: SERVER_ONLY delete result: $result")
                        _deleteResult.value = result
                    }
                }

                DeleteOption.BOTH -> {
                    deleteFilesBothUseCase(fileIds).collect { result ->
                        Timber.d("AlbumDetailsViewModel: BOTH delete result: $result")
                        _deleteResult.value = result
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error executing delete operation")
            // A null exception message becomes "Unknown error", so a Failure always carries text.
            _deleteResult.value = DeleteResult.Failure(e.message ?: "Unknown error")
        }
    }

    /**
     * Called when ViewModel is destroyed to cleanup resources.
     */
    override fun onCleared() {
        super.onCleared()
        // A failure here is logged and not rethrown, so clearing the ViewModel still completes.
        try {
            com.obrono.gcloudbackup.presentation.home.components.ThumbnailRequestManager.getInstance()
                .cancelAllRequests()
            Timber.d("AlbumDetailsViewModel: Cancelled all thumbnail requests on destruction")
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error cancelling thumbnail requests")
        }
    }

    fun recalculateFavoriteButtonState() {
        // No-op
    }
}

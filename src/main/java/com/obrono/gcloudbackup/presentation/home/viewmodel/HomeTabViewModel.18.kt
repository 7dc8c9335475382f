package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for the Home Tab backup screen.
 * Manages backup state, upload progress, and file grid state.
 */
class HomeTabViewModel(

    // Delete operation Use Cases
    private val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    private val deleteFilesBothUseCase: DeleteFilesBothUseCase,

    // ValidationHelper
    private val backupValidationHelper: BackupValidationHelper
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)

    private val _isForceResyncing = MutableStateFlow(false)


    // Upload state management
    private val _uploadStatus = MutableStateFlow(UploadStatus.COMPLETED)

    private val _isUploading = MutableStateFlow(false)

    // UI state management
    private val _uploadError = MutableStateFlow<ErrorInfo?>(null)

    private val _showUploadCompleted = MutableStateFlow(false)

    private var allPhotos: List<PhotoModel> = emptyList()

    // Delete operation state management
    private val _deleteResult = MutableStateFlow<DeleteResult>(DeleteResult.Idle)

    private val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)

    private val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)

    // Multi-select state management
    private val _isMultiSelectMode = MutableStateFlow(false)

    private val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())

    /**
     * Always set to the size of _selectedPhotoIds alongside it.
     */
    private val _selectedCount = MutableStateFlow(0)

    private val _shouldShowUnfavorite = MutableStateFlow(false)

    // Favorite state of the first selected photo; null while nothing is selected
    private var initialFavoriteAction: Boolean? = null

    private var scrollToTopCallback: (() -> Unit)? = null

    // Job for countdown timer
    private var pendingDeleteJob: Job? = null

    /**
     * Deletion is deferred by 15 seconds so cancelPendingDelete can undo it. Queueing again
     * restarts the full 15 seconds with the new list.
     */
    fun queueFilesForDeletion(fileIds: List<Long>, deleteOption: DeleteOption) {
        Timber.Forest.d("HomeTabViewModel: Queueing ${fileIds.size} files for deletion with option: $deleteOption")

        // Cancel any existing pending operation
        pendingDeleteJob?.cancel()
        Timber.Forest.d("HomeTabViewModel: Cancelled previous countdown job (if any)")

        // Create new pending operation
        val pendingOp = PendingDeleteOperation(
            fileIds = fileIds,
            deleteOption = deleteOption,
            fileCount = fileIds.size,
            startTime = System.currentTimeMillis(),
            delayMs = 15_000L // 15 seconds
        )

        // Set the pending operation
        _pendingDeleteOperation.value = pendingOp

        // Start countdown timer
        pendingDeleteJob = viewModelScope.launch {
            Timber.Forest.d("HomeTabViewModel: Starting 15-second countdown for delete operation")
            delay(15_000L)

            // Verify operation hasn't been cancelled
            if (_pendingDeleteOperation.value?.fileIds == fileIds &&
                _pendingDeleteOperation.value?.deleteOption == deleteOption) {
                Timber.Forest.d("HomeTabViewModel: Countdown expired, executing delete operation")
                // This suspends until the use case flow completes, so the pending operation stays
                // set (and the countdown UI visible) for the whole deletion. It is cleared only
                // afterwards.
                executeDeleteOperation(fileIds, deleteOption)
                _pendingDeleteOperation.value = null
                pendingDeleteJob = null
            } else {
                Timber.Forest.d("HomeTabViewModel: Pending operation was cancelled or changed")
            }
        }
    }

    fun cancelPendingDelete() {
        val pendingOp = _pendingDeleteOperation.value
        // Cancelling only drops the queued operation. Files already deleted by a finished
        // countdown are not restored.
        if (pendingOp != null) {
            Timber.Forest.d("HomeTabViewModel: Canceling pending delete operation for ${pendingOp.fileCount} files")

            // Cancel countdown job
            pendingDeleteJob?.cancel()
            pendingDeleteJob = null
            Timber.Forest.d("HomeTabViewModel: Cancelled countdown job")

            // Clear pending operation
            _pendingDeleteOperation.value = null

            Timber.Forest.i("HomeTabViewModel: Delete cancelled - ${pendingOp.fileCount} files kept")
        } else {
            Timber.Forest.w("HomeTabViewModel: cancelPendingDelete called but no pending operation exists")
        }
    }

    private suspend fun executeDeleteOperation(fileIds: List<Long>, deleteOption: DeleteOption) {
        Timber.Forest.d("HomeTabViewModel: Executing delete operation for ${fileIds.size} files with option: $deleteOption")

        try {
            when (deleteOption) {
                DeleteOption.LOCAL_ONLY -> {
                    deleteLocalFilesOnlyUseCase(fileIds).collect { result ->
                        _deleteResult.value = result

                        if (result is DeleteResult.PendingUserPermission) {
                            Timber.Forest.d("HomeTabViewModel: LOCAL_ONLY delete requires permission - file IDs will be tracked by result")
                        }
                    }
                }

                DeleteOption.SERVER_ONLY -> {
                    deleteFilesFromServerOnlyUseCase(fileIds).collect { result ->
                        _deleteResult.value = result
                    }
                }

                DeleteOption.BOTH -> {
                    deleteFilesBothUseCase(fileIds).collect { result ->
                        _deleteResult.value = result

                        // If pending user permission, store fileIds
                        if (result is DeleteResult.PendingUserPermission) {
                            Timber.Forest.d("HomeTabViewModel: BOTH delete requires permission for local deletion - storing file IDs")
                            // Store the file IDs for later use after permission is granted
                            _pendingBothDeleteFileIds.value = fileIds
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.Forest.e(e, "HomeTabViewModel: Error executing delete operation")
            // Any failure from the use cases ends as a Failure result instead of propagating out
            // of the countdown coroutine.
            _deleteResult.value = DeleteResult.Failure(
                ErrorHandler.mapException(e).message
            )
        }
    }

    private fun isValidationError(error: ErrorInfo): Boolean {
        return backupValidationHelper.isValidationError(error)
    }

    fun clearUploadError() {
        Timber.Forest.d("HomeTabViewModel: Clearing upload error and resetting to idle state")
        // Resets the upload state to COMPLETED with no error and no completion banner, so the
        // screen shows neither an error nor a running upload.
        _uploadError.value = null
        _uploadStatus.value = UploadStatus.COMPLETED
        _isUploading.value = false
        _showUploadCompleted.value = false
    }


    fun handleLocalDeletePermissionResult(fileIds: List<Long>, permissionGranted: Boolean) {
        viewModelScope.launch {
            deleteLocalFilesOnlyUseCase.handlePermissionResult(
                fileIds, permissionGranted,
                onSuccess = { successMessage ->
                    // This will be handled by the calling composable
                },
                onError = { _ ->
                    // This will be handled by the calling composable
                },
            )
        }
    }

    fun handleBothDeletePermissionResult(fileIds: List<Long>, permissionGranted: Boolean) {
        viewModelScope.launch {
            deleteFilesBothUseCase.handleLocalDeletePermissionResult(
                fileIds, permissionGranted,
                onLocalDeleteSuccess = { count, remainingFileIds ->
                    // Update the pending file IDs if there are any remaining
                    if (remainingFileIds.isNotEmpty()) {
                        _pendingBothDeleteFileIds.value = remainingFileIds
                        Timber.Forest.d("HomeTabViewModel: Updated pending file IDs: ${remainingFileIds.size} files remaining")
                    } else {
                        _pendingBothDeleteFileIds.value = null
                        Timber.Forest.d("HomeTabViewModel: All files processed, clearing pending file IDs")
                    }
                },
                onNetworkError = { _ ->
                    // This will be handled by the calling composable
                },
            )
        }
    }

    /**
     * Handle local delete permission result for BOTH operations using stored file IDs.
     * This works even when there are 0 files remaining after successful deletion.
     */
    fun handleStoredBothDeletePermissionResult(permissionGranted: Boolean) {
        val storedFileIds = _pendingBothDeleteFileIds.value
        if (storedFileIds != null) {
            Timber.Forest.d("HomeTabViewModel: Using stored file IDs for permission result: ${storedFileIds.size} files")
            handleBothDeletePermissionResult(storedFileIds, permissionGranted)
        } else {
            Timber.Forest.w("HomeTabViewModel: No stored file IDs found for permission result handling")
        }
    }

    fun showSkeletonLoader() {
        // Both flags are set so the skeleton shows while a force resync reloads the grid.
        _isForceResyncing.value = true
        _isLoading.value = true
    }

    fun enableMultiSelectMode() {
        Timber.Forest.d("HomeTabViewModel: Enabling multi-select mode")
        _isMultiSelectMode.value = true
    }

    fun disableMultiSelectMode() {
        Timber.Forest.d("HomeTabViewModel: Disabling multi-select mode")
        _isMultiSelectMode.value = false
        // All selection state is reset together, so a new multi-select session starts with no
        // leftover count or favorite action.
        _selectedPhotoIds.value = emptySet()
        _selectedCount.value = 0
        initialFavoriteAction = null
        _shouldShowUnfavorite.value = false
    }

    fun registerScrollToTopCallback(callback: () -> Unit) {
        // Only one callback is held. Registering replaces the previous one, and requestScrollToTop
        // does nothing until one is registered.
        scrollToTopCallback = callback
    }

    fun requestScrollToTop() {
        Timber.Forest.d("HomeTabViewModel: Requesting scroll to top")
        scrollToTopCallback?.invoke()
    }

    /**
     * Toggles the selection of a photo. Returns false if the photo could not be
     * selected because 200 photos are already selected.
     */
    fun togglePhotoSelection(photoId: Long): Boolean {
        val currentSelection = _selectedPhotoIds.value
        var selectionChanged = true
        if (currentSelection.contains(photoId)) {
            val newSelection = currentSelection - photoId
            _selectedPhotoIds.value = newSelection
            _selectedCount.value = newSelection.size
            Timber.Forest.d("HomeTabViewModel: Removed photo $photoId from selection. Count: ${newSelection.size}")
        } else if (currentSelection.size < 200) {
            val newSelection = currentSelection + photoId
            _selectedPhotoIds.value = newSelection
            _selectedCount.value = newSelection.size
            // The first selected photo decides the initial favorite action
            if (currentSelection.isEmpty()) {
                // If the photo is not in allPhotos, initialFavoriteAction stays null and
                // updateFavoriteButtonState leaves the button unchanged.
                val photo = allPhotos.firstOrNull { it.id == photoId }
                if (photo != null) {
                    initialFavoriteAction = photo.isFavorite.toBoolean()
                    _shouldShowUnfavorite.value = photo.isFavorite.toBoolean()
                    Timber.Forest.d(
                        "HomeTabViewModel: Initial favorite action set to " +
                            if (photo.isFavorite.toBoolean()) "Unfavorite" else "Favorite"
                    )
                }
            }
            Timber.Forest.d("HomeTabViewModel: Added photo $photoId to selection. Count: ${newSelection.size}")
        } else {
            Timber.Forest.w("HomeTabViewModel: Cannot select photo $photoId - max limit of 200 reached")
            selectionChanged = false
        }
        updateFavoriteButtonState()
        return selectionChanged
    }

    private fun updateFavoriteButtonState() {
        val selectedPhotos = getSelectedPhotos()
        // An empty selection resets the action, so the next photo picked sets it again.
        if (selectedPhotos.isEmpty()) {
            initialFavoriteAction = null
            _shouldShowUnfavorite.value = false
            return
        }
        // The first photo's state sets the action, and later picks flip it only when none of the
        // selection still fits it. Example: the first photo is a favorite (Unfavorite), then a
        // non-favorite is added, and the button stays Unfavorite. Once no favorite is selected, it
        // turns to Favorite.
        val initialAction = initialFavoriteAction ?: return
        if (initialAction) {
            if (selectedPhotos.any { it.isFavorite == 1 }) {
                _shouldShowUnfavorite.value = true
                return
            }
        } else {
            if (selectedPhotos.any { it.isFavorite == 0 }) {
                _shouldShowUnfavorite.value = false
                return
            }
        }
        _shouldShowUnfavorite.value = !initialAction
    }

    fun recalculateFavoriteButtonState() {
        val selectedPhotos = getSelectedPhotos()
        if (selectedPhotos.isEmpty()) {
            initialFavoriteAction = null
            _shouldShowUnfavorite.value = false
            return
        }
        val hasFavorites = selectedPhotos.any { it.isFavorite == 1 }
        val hasNonFavorites = selectedPhotos.any { it.isFavorite == 0 }
        // Unlike togglePhotoSelection, this ignores which photo was picked first. A mixed
        // selection always falls back to the Favorite action.
        if (!hasNonFavorites && hasFavorites) {
            initialFavoriteAction = true
            _shouldShowUnfavorite.value = true
        } else if (hasNonFavorites && !hasFavorites) {
            initialFavoriteAction = false
            _shouldShowUnfavorite.value = false
        } else {
            initialFavoriteAction = false
            _shouldShowUnfavorite.value = false
        }
        Timber.Forest.d("HomeTabViewModel: Recalculated favorite button state - shouldShowUnfavorite: ${_shouldShowUnfavorite.value}")
    }


}

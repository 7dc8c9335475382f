/*
 * Holds the state and actions behind a full-screen viewer that pages through a list of photos and
 * videos: control visibility, sheets and menus, favourites, sharing, downloading, restoring,
 * editing and deleting the current item. The screen sends PhotoViewerEvent values to onEvent,
 * which routes each one to a handler; every handler reads and writes one PhotoViewerUiState
 * through _uiState, so all handlers share that single state. Long-running work runs in
 * viewModelScope, and many internal members are exposed so helper objects handed this ViewModel,
 * such as ToggleFavoriteCollector and UndoDeleteAction, can reach them. initialize must run before
 * the action handlers can find a current photo. One-off results such as share intents and editor
 * launches go out through SharedFlows rather than through the state.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.photoviewer.state.ColdStorageAction
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState
import com.obrono.gcloudbackup.presentation.photoviewer.state.ViewerNotification
import com.obrono.gcloudbackup.presentation.photoviewer.state.ViewerSheet
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Hilt-injected ViewModel; the injected context is the application context, so string lookups and
 * file checks here do not hold an Activity.
 */
@HiltViewModel
class PhotoViewerViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val savedStateHandle: SavedStateHandle,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    internal val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    internal val createShareLinkUseCase: CreateShareLinkUseCase,
    internal val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    internal val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    internal val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    internal val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase,
    private val adMobManager: AdMobManager,
    private val networkConnectivityManager: NetworkConnectivityManager,
) : ViewModel() {

    /**
     * Single source of truth for the viewer; internal so helper objects given this ViewModel can
     * update it. Every change goes through update with copy, so each write replaces the whole
     * state object.
     */
    internal val _uiState = MutableStateFlow(PhotoViewerUiState())
    /**
     * Read-only view of the state for the screen to collect.
     */
    val uiState: StateFlow<PhotoViewerUiState> = _uiState.asStateFlow()

    /**
     * Passes the connectivity manager's flow straight through; the action handlers use its
     * isCurrentlyConnected check instead of this flow.
     */
    val isConnected: StateFlow<Boolean> = networkConnectivityManager.isConnected

    /**
     * Has no replay, so an intent emitted while nothing is collecting is dropped rather than
     * delivered later.
     */
    internal val _shareIntent = MutableSharedFlow<Intent>()
    val shareIntent: SharedFlow<Intent> = _shareIntent.asSharedFlow()

    /**
     * One-off signal that a readable local file is ready for the editor; like the share flow it
     * has no replay.
     */
    private val _editReady = MutableSharedFlow<EditReadyEvent>()
    val editReady: SharedFlow<EditReadyEvent> = _editReady.asSharedFlow()

    /**
     * Carries the photo id and an absolute path that findLocalFilePath confirmed to exist and be
     * readable when the event was built.
     */
    data class EditReadyEvent(
        val photoId: Long,
        val filePath: String
    )

    // Track download IDs for pending edit (to listen for completion)
    internal var pendingEditDownloadIds: List<Long> = emptyList()

    // Job for auto-hide controls
    private var autoHideJob: Job? = null

    // Job for pending delete countdown
    private var pendingDeleteCountdownJob: Job? = null

    /**
     * Subscribes to download completions from construction onward, so a download queued for
     * editing is noticed no matter when it finishes.
     */
    init {
        observeDownloadCompletionsForEdit()
    }

    companion object {
        /**
         * Controls hide after 7 seconds without interaction, unless a sheet or the more menu is
         * open.
         */
        private const val AUTO_HIDE_DELAY_MS = 7000L
        /**
         * Number of page changes counted before the swipe counter resets, and only while ads are
         * enabled.
         */
        private const val SWIPES_BETWEEN_ADS = 10
        /**
         * A queued delete runs 15 seconds after it is confirmed unless it is cancelled or undone
         * first.
         */
        private const val DELETE_COUNTDOWN_MS = 15000L
    }

    /**
     * Initialize the ViewModel with photo list and starting position.
     */
    fun initialize(
        photos: List<PhotoModel>,
        initialPhotoId: Long?,
        isSharedAlbum: Boolean = false,
        sourceAlbumId: Long? = null,
    ) {
        // indexOfFirst returns -1 when the id is missing, and coerceAtLeast turns that into 0; for
        // example id 42 not in a list of 5 photos starts at index 0 rather than failing.
        val startIndex = if (initialPhotoId != null) {
            photos.indexOfFirst { it.id == initialPhotoId }.coerceAtLeast(0)
        } else {
            0
        }

        // Replaces the photo list and resets the position flags in one update; fields not named
        // here, such as pending operations, keep their earlier values.
        _uiState.update {
            it.copy(
                photos = photos,
                currentIndex = startIndex,
                isSharedAlbum = isSharedAlbum,
                sourceAlbumId = sourceAlbumId,
                shouldShowAds = AdsConfig.shouldShowAds(),
                isInitialized = true,
            )
        }
        // Controls always start visible after initialization, and the timer started next hides
        // them after AUTO_HIDE_DELAY_MS.
        _uiState.update { it.copy(showControls = true) }

        startAutoHideTimer()
        Timber.d("PhotoViewerViewModel initialized with ${photos.size} photos, starting at index $startIndex")
    }

    /**
     * Handle UI events from the screen.
     */
    fun onEvent(event: PhotoViewerEvent) {
        // The when covers each event type; branches that say nothing is needed here leave the
        // state untouched.
        when (event) {
            // Navigation
            is PhotoViewerEvent.Back -> {
                // Nothing to do in the ViewModel
            }

            is PhotoViewerEvent.PageChanged -> handlePageChanged(event.index)

            // Controls visibility
            is PhotoViewerEvent.ToggleControls -> toggleControls()
            is PhotoViewerEvent.HideControls -> hideControls()
            is PhotoViewerEvent.RestartAutoHideTimer -> restartAutoHideTimer()

            // More menu
            is PhotoViewerEvent.ShowMoreMenu -> showMoreMenu()
            is PhotoViewerEvent.DismissMoreMenu -> dismissMoreMenu()

            // Actions
            is PhotoViewerEvent.ToggleFavorite -> toggleFavorite()
            is PhotoViewerEvent.ShareClicked -> showSheet(ViewerSheet.SHARE)
            is PhotoViewerEvent.ShareLinkClicked -> shareViaLink()
            is PhotoViewerEvent.ShareFilesClicked -> shareViaFiles()
            is PhotoViewerEvent.EditClicked -> handleEditClicked()
            is PhotoViewerEvent.EditReady -> {
                // Nothing to do in the ViewModel
            }

            is PhotoViewerEvent.AddToAlbumClicked -> {
                // Nothing to do in the ViewModel
            }

            is PhotoViewerEvent.DeleteClicked -> showSheet(ViewerSheet.DELETE)
            is PhotoViewerEvent.DownloadClicked -> showSheet(ViewerSheet.DOWNLOAD)
            is PhotoViewerEvent.DownloadToDeviceClicked -> downloadToDevice()
            is PhotoViewerEvent.RestoreOriginalClicked -> restoreOriginal()
            is PhotoViewerEvent.ShowInfoClicked -> showPhotoInfo()

            // Sheets
            is PhotoViewerEvent.ShowSheet -> showSheet(event.sheet)
            is PhotoViewerEvent.DismissSheet -> dismissSheet()

            // Delete
            is PhotoViewerEvent.ConfirmDelete -> queueDelete(event.option)
            is PhotoViewerEvent.CancelPendingDelete -> cancelPendingDelete()
            is PhotoViewerEvent.ExecutePendingDelete -> executePendingDelete()
            is PhotoViewerEvent.UndoDelete -> undoDelete()
            is PhotoViewerEvent.DismissUndo -> dismissUndo()

            // Video
            is PhotoViewerEvent.VideoPlayerReady -> {
                // Nothing to do in the ViewModel
            }

            is PhotoViewerEvent.VideoPlayerReleased -> {
                // Nothing to do in the ViewModel
            }

            // Ad
            is PhotoViewerEvent.AdShowing -> handleAdShowing()
            is PhotoViewerEvent.AdDismissed -> handleAdDismissed()

            // Notification
            is PhotoViewerEvent.DismissNotification -> dismissNotification()

            // File Operations
            is PhotoViewerEvent.DismissFileOperation -> removeFileOperation(event.photoId)

            // Cold Storage Dialog
            is PhotoViewerEvent.ShowColdStorageDialog -> showColdStorageDialog()
            is PhotoViewerEvent.DismissColdStorageDialog -> dismissColdStorageDialog()

            // Cold Storage Restore Dialog (for regular files)
            is PhotoViewerEvent.ShowColdStorageRestoreDialog -> showColdStorageRestoreDialog()
            is PhotoViewerEvent.DismissColdStorageRestoreDialog -> dismissColdStorageRestoreDialog()
            is PhotoViewerEvent.ConfirmColdStorageRestore -> initiateColdStorageRestore()

            // Cold Storage Restore Info Dialog
            is PhotoViewerEvent.ShowColdStorageRestoreInfoDialog -> showColdStorageRestoreInfoDialog()
            is PhotoViewerEvent.DismissColdStorageRestoreInfoDialog -> dismissColdStorageRestoreInfoDialog()

            // Permission Handling
            is PhotoViewerEvent.DeletePermissionResult -> handleDeletePermissionResult(event.granted)
            is PhotoViewerEvent.ClearDeletePermissionRequest -> clearDeletePermissionRequest()
        }
    }

    // region Cold Storage Dialog Handlers

    private fun showColdStorageDialog() {
        _uiState.update { it.copy(showColdStorageDialog = true) }
    }

    private fun dismissColdStorageDialog() {
        _uiState.update { it.copy(showColdStorageDialog = false) }
    }

    /**
     * Defaults to ColdStorageAction.DOWNLOAD, which is what both the event route and the edit flow
     * use; the action is stored so initiateColdStorageRestore can read it after the dialog is
     * confirmed.
     */
    private fun showColdStorageRestoreDialog(action: ColdStorageAction = ColdStorageAction.DOWNLOAD) {
        _uiState.update {
            it.copy(
                showColdStorageRestoreDialog = true,
                pendingColdStorageAction = action
            )
        }
    }

    private fun dismissColdStorageRestoreDialog() {
        _uiState.update { it.copy(showColdStorageRestoreDialog = false) }
    }

    internal fun showColdStorageRestoreInfoDialog() {
        _uiState.update { it.copy(showColdStorageRestoreInfoDialog = true) }
    }

    private fun dismissColdStorageRestoreInfoDialog() {
        _uiState.update { it.copy(showColdStorageRestoreInfoDialog = false) }
    }

    private fun initiateColdStorageRestore() {
        // Reads the pending action before the dialog is closed; the dismiss update below does not
        // clear it, but reading first keeps the value tied to this confirmation.
        val action = _uiState.value.pendingColdStorageAction

        // Dismiss dialog first
        _uiState.update { it.copy(showColdStorageRestoreDialog = false) }

        // With no current photo nothing is started, though the dialog has already been closed.
        val photo = _uiState.value.currentPhoto ?: return

        // Show RESTORING or DOWNLOADING status for tracking
        val operation = FileOperationState(
            state = if (action == ColdStorageAction.RESTORE) {
                FileDownloadState.RESTORING
            } else {
                FileDownloadState.DOWNLOADING
            },
            isRestore = action == ColdStorageAction.RESTORE
        )
        // The status is written before the coroutine starts, so the screen shows progress at once
        // even if the suspend work is slow to begin.
        updateFileOperation(photo.id, operation)

        viewModelScope.launch {
            // Hands off to the suspend overload with the photo, the action and whether it is a
            // restore; that overload owns the rest of the operation.
            initiateColdStorageRestore(photo, action, action == ColdStorageAction.RESTORE)
        }
    }

    /**
     * Returns true when the action must stop because a dialog has been shown; callers return right
     * after a true result.
     */
    private fun checkAndShowColdStorageRestriction(
        photo: PhotoModel,
        sharedMeta: SharedItemMetadata?
    ): Boolean {
        // Outside shared albums this never blocks; regular cold-storage files are handled
        // elsewhere, for example by the restore dialog in the edit flow.
        if (!_uiState.value.isSharedAlbum) return false

        // Shared metadata decides when present, using whether the item is a video; without it the
        // photo's own flag is used, so isColdStorage 1 blocks and 0 passes.
        val isRestricted = sharedMeta?.isFullyRestricted(photo.isVideo)
            ?: (photo.isColdStorage == 1)

        if (isRestricted) {
            showColdStorageDialog()
            return true
        }
        return false
    }

    /**
     * Builds a one-entry map keyed by photo id so download use cases can use shared-album
     * metadata; returns null when there is no shared metadata.
     */
    private fun buildFileMetadataMap(
        photo: PhotoModel,
        sharedMeta: SharedItemMetadata?
    ): Map<Long, FileMetadata>? {
        return sharedMeta?.let { meta ->
            mapOf(photo.id to meta.toFileMetadata(photo.isVideo))
        }
    }

    // endregion

    // region Permission Handling

    /**
     * Handles the result of delete permission request.
     */
    private fun handleDeletePermissionResult(granted: Boolean) {
        // Returns quietly when no permission request is pending, so a late or duplicate result
        // does nothing.
        val request = _uiState.value.pendingDeletePermission ?: return

        // Clear the pending request
        clearDeletePermissionRequest()

        if (granted) {
            Timber.d("Delete permission granted, retrying delete for photo ${request.photo.id}")
            // Retries with the photo and delete option saved in the request; the pending request
            // was cleared first, so a new request raised by this retry is not wiped out.
            executeDelete(request.photo, request.deleteOption)
        } else {
            Timber.d("Delete permission denied")
            showNotification(
                context.getString(R.string.notification_delete_permission_required),
                isSuccess = false
            )
        }
    }

    private fun clearDeletePermissionRequest() {
        _uiState.update { it.copy(pendingDeletePermission = null) }
    }

    // endregion

    // region Navigation Handlers

    private fun handlePageChanged(index: Int) {
        // Re-reporting the current page neither counts as a swipe nor restarts the timer.
        if (index == _uiState.value.currentIndex) return

        _uiState.update { it.copy(currentIndex = index) }

        // Increment swipe counter
        val currentSwipeCount = _uiState.value.swipeCount + 1
        // The count is read and then written in two steps, so it relies on page changes arriving
        // one at a time on the main thread.
        _uiState.update { it.copy(swipeCount = currentSwipeCount) }

        // Check if we should show ad
        if (_uiState.value.shouldShowAds && currentSwipeCount >= SWIPES_BETWEEN_ADS) {
            // Reset the counter
            _uiState.update { it.copy(swipeCount = 0) }
        }

        // Restart auto-hide timer
        restartAutoHideTimer()
    }

    // endregion

    // region Controls Visibility Handlers

    private fun toggleControls() {
        // The new value is computed from the current state, so two quick toggles return to the
        // starting visibility.
        val newVisibility = !_uiState.value.showControls
        _uiState.update { it.copy(showControls = newVisibility) }

        // Showing controls starts a fresh countdown; hiding them cancels any countdown so a later
        // timer cannot act on controls that are already hidden.
        if (newVisibility) {
            startAutoHideTimer()
        } else {
            cancelAutoHideTimer()
        }
    }

    private fun hideControls() {
        _uiState.update { it.copy(showControls = false) }
        cancelAutoHideTimer()
    }

    /**
     * Cancelling first keeps at most one timer running; a second start restarts the full 7 seconds
     * rather than adding another job.
     */
    private fun startAutoHideTimer() {
        cancelAutoHideTimer()
        autoHideJob = viewModelScope.launch {
            delay(AUTO_HIDE_DELAY_MS)
            // Only hide if no sheet or menu is showing
            if (_uiState.value.activeSheet == null && !_uiState.value.showMoreMenu) {
                hideControls()
            }
        }
    }

    private fun cancelAutoHideTimer() {
        autoHideJob?.cancel()
        autoHideJob = null
    }

    /**
     * Only restarts while controls are visible, so user activity never starts a timer for hidden
     * controls.
     */
    private fun restartAutoHideTimer() {
        if (_uiState.value.showControls) {
            startAutoHideTimer()
        }
    }

    // endregion

    // region More Menu Handlers

    private fun showMoreMenu() {
        // Stops the timer while the menu is open; dismissMoreMenu starts a new one if controls are
        // still visible.
        _uiState.update { it.copy(showMoreMenu = true) }
        cancelAutoHideTimer()
    }

    private fun dismissMoreMenu() {
        _uiState.update { it.copy(showMoreMenu = false) }
        if (_uiState.value.showControls) {
            startAutoHideTimer()
        }
    }

    // endregion

    // region Sheet Handlers

    private fun showSheet(sheet: ViewerSheet) {
        // Opening any sheet stops the auto-hide timer; dismissSheet starts it again.
        _uiState.update { it.copy(activeSheet = sheet) }
        cancelAutoHideTimer()

        // Check local file existence for DELETE and INFO sheets
        if (sheet == ViewerSheet.DELETE || sheet == ViewerSheet.INFO) {
            checkCurrentPhotoLocalExistence()
        }
    }

    /**
     * Checks if current photo exists locally.
     * Stores result in localFileExistence map for Info and Delete dialogs.
     */
    internal fun checkCurrentPhotoLocalExistence() {
        // Without a current photo no check runs and the existence map is unchanged.
        val photo = _uiState.value.currentPhoto ?: return

        viewModelScope.launch {
            try {
                // The use case result is a map keyed by id; anything other than true for this id,
                // including a missing entry, goes to the fallback search.
                val existenceMap = deleteLocalFilesOnlyUseCase.checkFilesExistLocally(listOf(photo.id))

                if (existenceMap[photo.id] == true) {
                    // Adds or overwrites only this photo's entry, so earlier results for other
                    // photos stay in the map.
                    _uiState.update { state ->
                        state.copy(localFileExistence = state.localFileExistence + (photo.id to true))
                    }
                    Timber.d("File existence check for photo ${photo.id}: true (original path)")
                } else {
                    // Try Downloads folder fallback
                    val localPath = findLocalFilePath(photo.id, photo)
                    // A local copy counts as present when findLocalFilePath returns any path, from
                    // the database path or the Downloads folder.
                    val exists = localPath != null
                    _uiState.update { state ->
                        state.copy(localFileExistence = state.localFileExistence + (photo.id to exists))
                    }
                    Timber.d("File existence check for photo ${photo.id}: $exists (path=$localPath)")
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to check file existence")
                // A failed check records false, so the sheets treat the photo as having no local
                // copy instead of waiting without a result.
                _uiState.update { state ->
                    state.copy(localFileExistence = state.localFileExistence + (photo.id to false))
                }
            }
        }
    }

    private fun dismissSheet() {
        // Clears photoDetails together with the sheet, so reopening Info never shows details left
        // over from another photo.
        _uiState.update { it.copy(activeSheet = null, photoDetails = null) }
        if (_uiState.value.showControls) {
            startAutoHideTimer()
        }
    }

    /**
     * Opens the Info sheet straight away with empty details and fills them in when the lookup
     * finishes.
     */
    private fun showPhotoInfo() {
        val photo = _uiState.value.currentPhoto ?: return
        val sharedMeta = photo.sharedItemMetadata

        // Set sheet active and clear old info
        _uiState.update {
            it.copy(
                activeSheet = ViewerSheet.INFO,
                photoDetails = null  // Will be populated below
            )
        }
        cancelAutoHideTimer()

        viewModelScope.launch {
            try {
                // First try local database
                var result = getPhotoDetailsUseCase(photo.id)

                // Fallback to SharedItemMetadata if not found in local DB (for shared album items)
                if (result == null && sharedMeta != null) {
                    // Builds details from shared metadata; fields that metadata lacks get neutral
                    // values such as an empty extension, 0 dates and a null path.
                    result = PhotoDetailsResult(
                        id = photo.id,
                        name = sharedMeta.fileName,
                        deviceName = sharedMeta.deviceName,
                        filePath = null,
                        size = sharedMeta.fileSize,
                        extension = sharedMeta.fileExtension ?: "",
                        creationDate = sharedMeta.creationDate ?: 0L,
                        formattedCreationDate = null,
                        modificationDate = sharedMeta.modificationDate ?: 0L,
                        formattedModificationDate = null,
                        fileType = if (photo.isVideo) 3 else 1, // VIDEO=3, IMAGE=1
                        isFavourite = photo.isFavorite,
                        isColdStorage = photo.isColdStorage == 1,
                        isVideo = photo.isVideo,
                        width = sharedMeta.width,
                        height = sharedMeta.height,
                        make = sharedMeta.make,
                        model = sharedMeta.model,
                        dateTaken = sharedMeta.dateTaken,
                        gpsLatitude = sharedMeta.gpsLatitude,
                        gpsLongitude = sharedMeta.gpsLongitude,
                        location = sharedMeta.location
                    )
                    Timber.d("Using SharedItemMetadata fallback for photo info: ${photo.id}")
                }

                // Writes the result even when it is still null, for example when there is neither
                // a local record nor shared metadata; errors leave the details empty and are only
                // logged.
                _uiState.update { it.copy(photoDetails = result) }
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch photo details")
            }
        }
    }

    // endregion

    // region Action Handlers

    private fun toggleFavorite() {
        val photo = _uiState.value.currentPhoto ?: return

        // Check network connectivity
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            showNotification(
                context.getString(R.string.no_internet_connection_available),
                isSuccess = false,
                icon = Icons.Outlined.CloudOff
            )
            return
        }

        // isFavorite is an integer flag: 1 becomes false (unfavourite), and any other value, such
        // as 0, becomes true.
        val newFavoriteState = photo.isFavorite != 1

        viewModelScope.launch {
            try {
                // Sends a one-entry map of id to new state and collects the resulting flow with
                // ToggleFavoriteCollector, which receives this ViewModel, the photo and the target
                // state.
                setFavoriteUseCase(mapOf(photo.id to newFavoriteState))
                    .collect(ToggleFavoriteCollector(this@PhotoViewerViewModel, photo, newFavoriteState))
            } catch (e: Exception) {
                Timber.e(e, "Failed to toggle favorite")
                // Exceptions are turned into a user-facing message by ErrorHandler and shown as a
                // failure notification.
                val errorInfo = ErrorHandler.mapException(e)
                showNotification(errorInfo.message, isSuccess = false)
            }
        }
    }

    private fun shareViaLink() {
        // The sheet is closed first, so it is gone even when the photo is missing or the device is
        // offline.
        dismissSheet()
        val photo = _uiState.value.currentPhoto ?: return

        // Check network connectivity
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            showNotification(
                context.getString(R.string.no_internet_connection_available),
                isSuccess = false,
                icon = Icons.Outlined.CloudOff
            )
            return
        }

        viewModelScope.launch {
            // Hands off to the suspend overload that takes the photo; unlike file sharing, no
            // cold-storage check is made on this path.
            shareViaLink(photo)
        }
    }

    private fun shareViaFiles() {
        dismissSheet()
        val photo = _uiState.value.currentPhoto ?: return

        // Check network connectivity
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            showNotification(
                context.getString(R.string.no_internet_connection_available),
                isSuccess = false,
                icon = Icons.Outlined.CloudOff
            )
            return
        }

        // For shared album items, check SharedItemMetadata for cold storage restrictions
        val sharedMeta = photo.sharedItemMetadata
        // In shared albums a fully restricted item shows the cold-storage dialog and no operation
        // state is created.
        if (checkAndShowColdStorageRestriction(photo, sharedMeta)) return

        // Show initial "Preparing..." status for single file
        val operation = FileOperationState(
            state = FileDownloadState.PREPARING,
            isRestore = false,
            progress = 0f
        )
        updateFileOperation(photo.id, operation)

        viewModelScope.launch {
            // The suspend overload receives the shared metadata, which may be null for items
            // outside shared albums.
            shareViaFiles(photo, sharedMeta)
        }
    }

    private fun downloadToDevice() {
        dismissSheet()
        val photo = _uiState.value.currentPhoto ?: return

        // Check network connectivity
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            showNotification(
                context.getString(R.string.no_internet_connection_available),
                isSuccess = false,
                icon = Icons.Outlined.CloudOff
            )
            return
        }

        // For shared album items, check SharedItemMetadata for cold storage restrictions
        val sharedMeta = photo.sharedItemMetadata
        if (checkAndShowColdStorageRestriction(photo, sharedMeta)) return

        // Show initial "Downloading..." status for single file
        val operation = FileOperationState(
            state = FileDownloadState.DOWNLOADING,
            isRestore = false
        )
        updateFileOperation(photo.id, operation)

        // Built before launching so the coroutine works from the metadata read now; null is
        // replaced by an empty map for the suspend call.
        val fileMetadataMap = buildFileMetadataMap(photo, sharedMeta)

        viewModelScope.launch {
            downloadToDevice(photo, sharedMeta, fileMetadataMap ?: emptyMap())
        }
    }

    /**
     * Follows the same order as downloadToDevice: close sheet, find current photo, connectivity
     * check, cold-storage check, status, then the suspend call.
     */
    private fun restoreOriginal() {
        dismissSheet()
        val photo = _uiState.value.currentPhoto ?: return

        // Check network connectivity
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            showNotification(
                context.getString(R.string.no_internet_connection_available),
                isSuccess = false,
                icon = Icons.Outlined.CloudOff
            )
            return
        }

        // For shared album items, check SharedItemMetadata for cold storage restrictions
        val sharedMeta = photo.sharedItemMetadata
        if (checkAndShowColdStorageRestriction(photo, sharedMeta)) return

        // Show initial "Restoring..." status for single file
        val operation = FileOperationState(
            state = FileDownloadState.RESTORING,
            isRestore = true
        )
        updateFileOperation(photo.id, operation)

        val fileMetadataMap = buildFileMetadataMap(photo, sharedMeta)

        viewModelScope.launch {
            restoreOriginal(photo, sharedMeta, fileMetadataMap ?: emptyMap())
        }
    }

    private fun handleEditClicked() {
        // Closing the menu also restarts the auto-hide timer when controls are visible, before any
        // edit work begins.
        dismissMoreMenu()
        val photo = _uiState.value.currentPhoto ?: return
        val sharedMeta = photo.sharedItemMetadata

        // Check for shared album cold storage restrictions (fully restricted = blocked)
        if (checkAndShowColdStorageRestriction(photo, sharedMeta)) return
        // For regular cold storage files, show restore dialog (not blocked, can restore)
        if (!_uiState.value.isSharedAlbum && photo.isColdStorage == 1) {
            showColdStorageRestoreDialog()
            return
        }

        viewModelScope.launch {
            try {
                // Check if file exists locally
                val localPath = findLocalFilePath(photo.id, photo)

                // A readable local copy goes straight to the editor without any download or file
                // operation status.
                if (localPath != null) {
                    // File exists locally - launch edit screen directly
                    Timber.d("File exists locally at $localPath, launching editor")
                    _editReady.emit(EditReadyEvent(photo.id, localPath))
                } else {
                    // File doesn't exist locally - download it first, then auto-launch editor
                    Timber.d("File not found locally, downloading for edit")

                    // Set pending edit photo ID
                    _uiState.update {
                        it.copy(pendingEditPhotoId = photo.id)
                    }

                    // Show initial downloading status
                    val operation = FileOperationState(
                        state = FileDownloadState.DOWNLOADING,
                        isRestore = false
                    )
                    updateFileOperation(photo.id, operation)

                    // Trigger download
                    val fileMetadataMap = buildFileMetadataMap(photo, sharedMeta)

                    // Passes null metadata for items without shared metadata, unlike the download
                    // and restore paths, which pass an empty map.
                    val result = downloadFilesWithManagerUseCase(
                        photoIds = listOf(photo.id),
                        isVideo = photo.isVideo,
                        fileMetadataMap = fileMetadataMap
                    )

                    when (result) {
                        is DownloadFilesWithManagerUseCase.Result.Success -> {
                            // A success that still reports cold-storage files is handled like the
                            // HasColdStorageFiles result: status removed, pending edit cleared and
                            // the restore info dialog shown.
                            if (result.hasColdStorageFiles) {
                                removeFileOperation(photo.id)
                                _uiState.update {
                                    it.copy(pendingEditPhotoId = null)
                                }
                                showColdStorageRestoreInfoDialog()
                                return@launch
                            }
                            // Stores the queued download ids so the completion collector can match
                            // finished downloads to this edit.
                            pendingEditDownloadIds = result.downloadIds
                            Timber.d("Edit download queued for photo ${photo.id}, downloadIds: ${result.downloadIds}")
                            // Completion will be handled by observeDownloadCompletionsForEdit()
                        }
                        is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                            // Only the downloads still needed are tracked; the editor opens when
                            // they complete.
                            pendingEditDownloadIds = result.downloadIds
                            Timber.d("Edit partial download queued for photo ${photo.id}, downloadIds: ${result.downloadIds}")
                        }
                        is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                            // Nothing needs downloading, so the status is marked complete and the
                            // editor is launched at once; the pending id set above matches, so the
                            // launch goes ahead.
                            updateFileOperation(
                                photo.id,
                                FileOperationState(state = FileDownloadState.COMPLETED_SUCCESS, isRestore = false)
                            )
                            launchEditorForPendingPhoto(photo.id)
                        }
                        is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                            removeFileOperation(photo.id)
                            _uiState.update {
                                it.copy(pendingEditPhotoId = null)
                            }
                            showColdStorageRestoreInfoDialog()
                            return@launch
                        }
                        is DownloadFilesWithManagerUseCase.Result.Failed -> {
                            // The message comes from the mapped error first, then the raw reason,
                            // then a generic string, so it is never null.
                            val errorMsg = result.errorInfo?.message
                                ?: result.reason
                                ?: context.getString(R.string.download_single_failed)
                            updateFileOperation(
                                photo.id,
                                FileOperationState(
                                    state = FileDownloadState.COMPLETED_ERROR,
                                    isRestore = false,
                                    errorMessage = errorMsg
                                )
                            )
                            _uiState.update {
                                it.copy(pendingEditPhotoId = null)
                            }
                            showNotification(errorMsg, isSuccess = false)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to handle edit click")
                val errorInfo = ErrorHandler.mapException(e)
                // Any exception clears the pending edit, so a later download completion cannot
                // open the editor for an abandoned attempt.
                _uiState.update {
                    it.copy(pendingEditPhotoId = null)
                }
                showNotification(errorInfo.message, isSuccess = false)
            }
        }
    }

    /**
     * Finds the local file path for a photo.
     * Returns null if the file doesn't exist locally.
     *
     * Checks:
     * 1. Original file path from database
     * 2. Public Downloads directory as fallback
     */
    private suspend fun findLocalFilePath(
        photoId: Long,
        photo: PhotoModel? = null
    ): String? = withContext(Dispatchers.IO) {
        try {
            val details = getPhotoDetailsUseCase(photoId)
            // The name comes from the local record first and from shared metadata second; with
            // neither, the search returns null even if a stored path exists.
            val fileName = details?.name ?: photo?.sharedItemMetadata?.fileName
            if (fileName == null) {
                Timber.d("No file name found for photo $photoId")
                return@withContext null
            }

            // Check original file path from database
            val filePath = details?.filePath
            if (filePath != null) {
                val file = File(filePath)
                // A path counts only when the file both exists and can be read, so a stale
                // database path falls through to the Downloads check.
                if (file.exists() && file.canRead()) {
                    Timber.d("Found file at original path: $filePath")
                    return@withContext filePath
                }
            }

            // Fallback: Check public Downloads directory
            val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (publicDownloads != null) {
                // Looks in the public Downloads folder by file name alone, so any readable file
                // there with the same name is returned.
                val publicFile = File(publicDownloads, fileName)
                if (publicFile.exists() && publicFile.canRead()) {
                    Timber.d("Found file in Downloads: ${publicFile.absolutePath}")
                    return@withContext publicFile.absolutePath
                }
            }

            Timber.d("File not found locally for photo $photoId (fileName=$fileName)")
            null
        } catch (e: Exception) {
            Timber.e(e, "Error finding local file path")
            null
        }
    }

    /**
     * Launches the editor for the pending edit photo after download completes.
     */
    internal suspend fun launchEditorForPendingPhoto(photoId: Long) {
        // Only the photo currently marked for edit may open the editor; a completion for another
        // id, or one arriving after the mark was cleared, returns here.
        val pendingId = _uiState.value.pendingEditPhotoId
        if (pendingId != photoId) {
            Timber.d("Photo $photoId is not pending edit (pending=$pendingId)")
            return
        }

        // The mark is cleared before the file lookup, so a second completion for the same id
        // cannot launch the editor twice.
        _uiState.update { it.copy(pendingEditPhotoId = null) }

        // For shared album items, pass photo for Downloads folder check
        val photo = _uiState.value.photos.find { it.id == photoId }
        val localPath = findLocalFilePath(photoId, photo)

        if (localPath != null) {
            Timber.d("Launching editor for photo $photoId at $localPath")
            _editReady.emit(EditReadyEvent(photoId, localPath))
        } else {
            // A download reported as finished whose file still cannot be found gives a
            // file-not-found notice instead of opening the editor.
            showNotification(
                context.getString(R.string.error_file_not_found),
                isSuccess = false
            )
        }
    }

    // endregion

    // region Delete Handlers

    private fun queueDelete(option: DeleteOption) {
        dismissSheet()
        // Only the current photo is ever queued, so each pending operation holds exactly one id
        // and fileCount 1.
        val photo = _uiState.value.currentPhoto ?: return

        // Cancel any existing pending delete
        cancelPendingDelete()

        // Create pending delete operation for single photo
        val operation = PendingDeleteOperation(
            fileIds = listOf(photo.id),
            deleteOption = option,
            fileCount = 1,
            startTime = System.currentTimeMillis(),
            delayMs = DELETE_COUNTDOWN_MS
        )

        _uiState.update { it.copy(pendingDeleteOperation = operation) }
        Timber.d("Queued delete for photo ${photo.id} with option $option, countdown ${DELETE_COUNTDOWN_MS}ms")

        // Start countdown
        pendingDeleteCountdownJob = viewModelScope.launch {
            delay(DELETE_COUNTDOWN_MS)
            // Execute delete after countdown if not cancelled
            val currentOp = _uiState.value.pendingDeleteOperation
            // Deletes only if the pending operation is still the one this countdown created;
            // cancelling, or running it early, clears or replaces it and this check skips the
            // delete.
            if (currentOp == operation) {
                executePendingDelete()
            }
        }
    }

    private fun cancelPendingDelete() {
        pendingDeleteCountdownJob?.cancel()
        pendingDeleteCountdownJob = null

        val currentOp = _uiState.value.pendingDeleteOperation
        if (currentOp != null) {
            Timber.d("Cancelled pending delete for ${currentOp.fileCount} files")
            _uiState.update { it.copy(pendingDeleteOperation = null) }
        }
    }

    private fun executePendingDelete() {
        // Returns when nothing is pending, so the manual trigger and the countdown cannot both
        // delete.
        val operation = _uiState.value.pendingDeleteOperation ?: return
        val currentPhoto = _uiState.value.currentPhoto

        // Clear pending operation
        _uiState.update { it.copy(pendingDeleteOperation = null) }
        pendingDeleteCountdownJob?.cancel()
        pendingDeleteCountdownJob = null

        // Uses the photo with the queued id if it is still in the list, otherwise the current
        // photo, and gives up only when both are missing.
        val photo = _uiState.value.photos
            .find { it.id == operation.fileIds.firstOrNull() } ?: currentPhoto ?: return

        executeDelete(photo, operation.deleteOption)
    }

    private fun executeDelete(photo: PhotoModel, option: DeleteOption) {
        // isDeleting is raised before the coroutine starts so the screen can react at once;
        // executeDeleteRequest receives the photo and option.
        _uiState.update { it.copy(isDeleting = true) }

        viewModelScope.launch {
            executeDeleteRequest(photo, option)
        }
    }

    private fun undoDelete() {
        // Undo needs both the recorded operation and the removed photo; if either is missing
        // nothing happens.
        val operation = _uiState.value.undoOperation ?: return
        val deletedPhoto = _uiState.value.deletedPhotoForRestore ?: return
        val restoreIndex = _uiState.value.deletedPhotoIndex

        viewModelScope.launch {
            Timber.d("Undoing delete operation $operation")
            // UndoDeleteAction is built with the operation, this ViewModel, the removed photo and
            // its old index, then invoked inside the coroutine.
            UndoDeleteAction(operation, this@PhotoViewerViewModel, deletedPhoto, restoreIndex)()
        }
    }

    private fun dismissUndo() {
        clearUndoState()
    }

    /**
     * Resets all three undo fields together; the index goes back to 0 with no photo, so it is
     * never read without one.
     */
    internal fun clearUndoState() {
        _uiState.update {
            it.copy(
                undoOperation = null,
                deletedPhotoForRestore = null,
                deletedPhotoIndex = 0
            )
        }
    }

    internal fun restorePhotoToState(photo: PhotoModel, index: Int) {
        _uiState.update { state ->
            val newPhotos = state.photos.toMutableList()
            // The index is clamped to 0 through size, and size means append; for 3 photos, index 7
            // becomes 3 and the photo is added at the end.
            val safeIndex = index.coerceIn(0, newPhotos.size)
            newPhotos.add(safeIndex, photo)
            // The restored photo becomes the current page.
            state.copy(photos = newPhotos, currentIndex = safeIndex)
        }
        Timber.d("Restored photo ${photo.id} at index $index")
    }

    // endregion

    // region Ad Handlers

    private fun handleAdShowing() {
        _uiState.update { it.copy(isAdShowing = true) }
    }

    private fun handleAdDismissed() {
        _uiState.update { it.copy(isAdShowing = false) }
    }

    // endregion

    // region Notification Handlers

    internal fun showNotification(
        message: String,
        isSuccess: Boolean,
        icon: ImageVector? = null
    ) {
        _uiState.update {
            it.copy(
                notification = ViewerNotification(
                    message = message,
                    isSuccess = isSuccess,
                    icon = icon
                )
            )
        }
    }

    private fun dismissNotification() {
        _uiState.update { it.copy(notification = null) }
    }

    // endregion

    // region Helper Methods

    internal fun updatePhotoInState(photoId: Long, transform: (PhotoModel) -> PhotoModel) {
        // Transforms every entry with a matching id and leaves all others unchanged; an unknown id
        // leaves the list as it was.
        _uiState.update { state ->
            state.copy(
                photos = state.photos.map { photo ->
                    if (photo.id == photoId) transform(photo) else photo
                }
            )
        }
    }

    internal fun removePhotoFromState(photoId: Long) {
        _uiState.update { state ->
            val newPhotos = state.photos.filterNot { it.id == photoId }
            // Adjust current index if needed
            val newIndex = state.currentIndex.coerceAtMost(newPhotos.size - 1).coerceAtLeast(0)
            state.copy(photos = newPhotos, currentIndex = newIndex)
        }
    }

    /**
     * Update or add a file operation state for a photo.
     */
    internal fun updateFileOperation(photoId: Long, operation: FileOperationState) {
        // Adding to the map replaces any earlier entry for the same id, so each photo has at most
        // one operation status.
        _uiState.update { state ->
            state.copy(
                fileOperations = state.fileOperations + (photoId to operation)
            )
        }
        Timber.d("Updated file operation for photo $photoId: ${operation.state}")
    }

    /**
     * Remove a file operation state for a photo.
     */
    internal fun removeFileOperation(photoId: Long) {
        // Removing an id with no entry leaves the map unchanged.
        _uiState.update { state ->
            state.copy(
                fileOperations = state.fileOperations - photoId
            )
        }
        Timber.d("Removed file operation for photo $photoId")
    }

    private fun observeDownloadCompletionsForEdit() {
        viewModelScope.launch {
            // Collects for the life of viewModelScope; the collector receives this ViewModel so it
            // can check pendingEditDownloadIds and launch the editor.
            DownloadCompletionBroadcaster.downloadComplete
                .collect(ObserveDownloadCompletionsForEditCollector(this@PhotoViewerViewModel))
        }
    }

    // endregion

    override fun onCleared() {
        super.onCleared()
        // Stops the auto-hide timer and any delete countdown when the ViewModel is cleared, so a
        // queued delete does not run after the screen is gone.
        cancelAutoHideTimer()
        pendingDeleteCountdownJob?.cancel()
    }
}

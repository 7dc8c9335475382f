package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonPhotosUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UpdatePersonInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CheckFilesForSharingUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.FavoriteChangeBroadcaster
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Top-level and private, so only code in this file can see it.
 */
private const val VIDEO_TYPE = 2

/**
 * ViewModel for Person Detail Screen - shows all photos of a specific person
 * Supports multi-select, date grouping, photo viewer, and file operations
 */

class PersonDetailViewModel @Inject constructor(
    internal val context: Context,
    internal val getPersonPhotosUseCase: GetPersonPhotosUseCase,
    private val updatePersonInfoUseCase: UpdatePersonInfoUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val sharePhotoUseCase: SharePhotoUseCase,
    internal val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    private val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    internal val createShareLinkUseCase: CreateShareLinkUseCase,
    private val checkFilesForSharingUseCase: CheckFilesForSharingUseCase,
    val interstitialAdUtil: InterstitialAdUtil,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * At most one countdown runs at a time. Queuing a new delete cancels the previous job first.
     */
    private var pendingDeleteJob: Job? = null

    companion object {
        private const val TAG = "PersonDetailVM"
        /**
         * The same size is used for the first page and for every page fetched by loadMorePhotos.
         */
        private const val PAGE_SIZE = 100

        /** Maximum number of items that can be selected at once */
        const val MAX_SELECTION_COUNT = 200
    }

    // Get personId and selectedThumbnailFileId from SavedStateHandle
    var personId: Long = savedStateHandle.get<Long>("personId") ?: 0L
        /**
         * This changes only through updatePersonId. The initial value comes from SavedStateHandle,
         * and a missing key gives 0, which init treats as invalid.
         */
        private set
    /**
     * This is read once at construction. Later updatePersonId calls do not reload it.
     */
    private val selectedFileId: Long? = savedStateHandle.get<Long>("selectedThumbnailFileId")

    // UI State
    internal val _uiState = MutableStateFlow(PersonDetailUiState())
    val uiState: StateFlow<PersonDetailUiState> = _uiState.asStateFlow()

    // One-time events
    internal val _events = MutableSharedFlow<PersonDetailEvent>()
    /**
     * Created without replay or buffer. An event emitted while no collector is active is dropped.
     * While collectors are active, emit waits until they have received it.
     */
    val events: SharedFlow<PersonDetailEvent> = _events.asSharedFlow()

    // Photos grouped by date for section headers, keyed by year
    private val _groupedFiles = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    val groupedFiles: StateFlow<Map<String, List<PhotoDateGroup>>> = _groupedFiles.asStateFlow()

    // Maximum selection reached event notifier (UI layer decides the appropriate action)
    private val _maxSelectionReached = Channel<Unit>()
    /**
     * Each signal is delivered to exactly one collector. A signal sent while nothing collects
     * waits in the suspended sender until the UI starts collecting.
     */
    val maxSelectionReached: Flow<Unit> = _maxSelectionReached.receiveAsFlow()

    // Multi-select state
    private val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    /**
     * This is mirrored in uiState.selectedItemIds. Every writer here updates both so that the two
     * never disagree.
     */
    private val _selectedItemIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedItemIds: StateFlow<Set<Long>> = _selectedItemIds.asStateFlow()

    // Delete state
    internal val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()

    /**
     * Set only when a delete returned RequiresUserConfirmation. Cleared by the first permission
     * result or by clearDeleteResult.
     */
    internal val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    internal val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    // Photo viewer snapshot
    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    // Download banner state for shared global banner
    internal val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

    /** Hide the download banner */
    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    /**
     * This is non-null only during a countdown. It is cleared on expiry or cancel, and its value
     * decides whether the countdown job may run the delete.
     */
    private val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)
    val pendingDeleteOperation: StateFlow<PendingDeleteOperation?> = _pendingDeleteOperation.asStateFlow()

    init {
        // IDs of 0 or below skip all loading and take the error path.
        if (personId > 0) {
            loadPersonPhotos()
            observeDownloadCompletionEvents()
            // Load thumbnail URL if a specific file ID was selected
            if (selectedFileId != null) {
                Timber.tag(TAG).d("Loading selected thumbnail for fileId: $selectedFileId")
                loadSelectedThumbnailUrl(selectedFileId)
            }
        } else {
            Timber.tag(TAG).e("Invalid personId: $personId")
            // Emit error and navigate back on invalid personId
            viewModelScope.launch {
                // The error is emitted before NavigateBack so that the message is sent while this
                // screen is still collecting. Both wait until the screen has started collecting.
                _events.subscriptionCount.first { it > 0 }
                _events.emit(PersonDetailEvent.ShowError(context.getString(R.string.error_invalid_person)))
                _events.emit(PersonDetailEvent.NavigateBack)
            }
        }
    }

    // =========================================================================
    // Download Completion Event Listener
    // =========================================================================

    /**
     * Observe download completion events to update the shared global download banner state.
     */
    private fun observeDownloadCompletionEvents() = viewModelScope.launch {
        // Every batch emitted by the broadcaster updates this banner for as long as viewModelScope
        // is active, whichever screen started the download.
        DownloadCompletionBroadcaster.downloadComplete.collect(ObserveDownloadCompletionCollector(this@PersonDetailViewModel))
    }

    /**
     * Load all photos for this person with optional refresh indicator
     * Loads first page, you can call loadMorePhotos() for pagination
     *
     * @param showRefreshIndicator If true, shows refresh indicator instead of main loading
     */
    fun loadPersonPhotos(
        showRefreshIndicator: Boolean = false
    ) {
        viewModelScope.launch {
            LoadPersonPhotosAction(this@PersonDetailViewModel)(showRefreshIndicator)
        }
    }

    /**
     * Re-fetches the first page and only replaces the displayed photos if the photo count changed.
     * Does NOT set isRefreshing = true, so heart icons stay visible.
     */
    fun refreshPersonPhotos() {
        viewModelScope.launch {
            getPersonPhotosUseCase(
                personId = personId,
                limit = PAGE_SIZE
            ).collect(RefreshPersonPhotosCollector(this@PersonDetailViewModel))
        }
    }

    /**
     * Re-apply pending favorite changes to the already-displayed photos.
     */
    fun applyViewerFavoriteChanges() {
        val pendingChanges = FavoriteChangeBroadcaster.consumeChanges()
        if (pendingChanges.isEmpty()) return
        Timber.tag(TAG).d("applyViewerFavoriteChanges: applying ${pendingChanges.size} favorite changes")
        val updatedFiles = _uiState.value.files.map { file ->
            pendingChanges[file.id]?.let { file.copy(isFavorite = it) } ?: file
        }
        _uiState.update { it.copy(files = updatedFiles) }
        // updateGroupedItems is a suspend function, so it is launched here. The files in uiState
        // are already updated synchronously before it runs.
        viewModelScope.launch { updateGroupedItems(updatedFiles) }
    }

    /**
     * Load more photos when scrolling (pagination)
     * Only loads if hasMore is true and not already loading
     */
    fun loadMorePhotos() {
        val currentState = _uiState.value
        // A null marker means the server reported no further page, even if hasMore is true. The
        // isLoadingMore check keeps one page request in flight at a time.
        if (currentState.isLoadingMore || !currentState.hasMore || currentState.nextMarker == null) {
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }

            getPersonPhotosUseCase(
                personId = personId,
                limit = PAGE_SIZE,
                nextMarker = currentState.nextMarker
            ).collect(LoadMorePhotosCollector(currentState, this@PersonDetailViewModel))
        }
    }

    /**
     * Convert AIMediaFile to PhotoModel
     * Centralized conversion to eliminate duplicates
     */
    internal fun AIMediaFile.toPhotoModel(): PhotoModel {
        return PhotoModel(
            id,
            modificationDate,
            isFavorite,
            0,
            type == 2 // type 2 = video
        )
    }

    /**
     * Group photos by date for section headers
     * Uses PhotoGroupingUtils for date grouping
     */
    internal suspend fun updateGroupedItems(items: List<AIMediaFile>) {
        // The newest-first sort must stay the same as the one in openPhotoViewer. The viewer index
        // is found in its own sorted list and is expected to line up with the grid order.
        val photoModels = items
            .map { it.toPhotoModel() }
            .sortedByDescending { it.modificationDate } // Newest first
        val grouped = PhotoGroupingUtils.groupPhotosByDate(photoModels)
        _groupedFiles.value = grouped
        Timber.tag(TAG).v("Date grouping updated for ${items.size} items")
    }

    // =========================================================================
    // Multi-Select Operations
    // =========================================================================

    /**
     * Handle photo click
     * If in multi-select mode, toggle selection
     * Otherwise, open in photo viewer
     */
    fun onPhotoClick(photo: PhotoModel) {
        if (_isMultiSelectMode.value) {
            togglePhotoSelection(photo.id)
        } else {
            openPhotoViewer(photo.id)
        }
    }

    /**
     * Handle long-press to enter multi-select mode
     */
    fun onPhotoLongPress(photo: PhotoModel) {
        // Toggle multi-select mode and selection
        if (!_isMultiSelectMode.value) {
            // A long press while already in the mode only toggles the photo, just like a tap.
            _isMultiSelectMode.value = true
            _uiState.update { it.copy(isMultiSelectMode = true) }
        }
        togglePhotoSelection(photo.id)
    }

    /**
     * Toggle photo selection for multi-select mode
     * Enforces MAX_SELECTION_COUNT limit
     */
    fun togglePhotoSelection(photoId: Long) {
        // This is a copy of the current set, so the assignment below gives the StateFlow a new set
        // instead of changing the one collectors already hold.
        val currentSelection = _selectedItemIds.value.toMutableSet()

        if (photoId in currentSelection) {
            currentSelection.remove(photoId)
        } else {
            // Check max selection limit
            if (currentSelection.size >= MAX_SELECTION_COUNT) {
                viewModelScope.launch {
                    // The channel is created with no capacity, so send suspends until a collector
                    // receives the signal. That is why it runs in its own coroutine instead of
                    // blocking the toggle.
                    _maxSelectionReached.send(Unit)
                }
                return
            }
            currentSelection.add(photoId)
        }

        // Update both StateFlows for consistency
        _selectedItemIds.value = currentSelection
        _uiState.update { it.copy(selectedItemIds = currentSelection) }

        // Exit multi-select mode if no items selected
        if (currentSelection.isEmpty()) {
            // Deselecting the last item leaves multi-select mode, so a long press on the only
            // selected photo also exits the mode.
            _isMultiSelectMode.value = false
            _uiState.update { it.copy(isMultiSelectMode = false) }
        }
    }

    /**
     * Exit multi-select mode and clear selection
     */
    fun exitSelectionMode() {
        _isMultiSelectMode.value = false
        _selectedItemIds.value = emptySet()
        _uiState.update { it.copy(isMultiSelectMode = false, selectedItemIds = emptySet()) }
    }

    /**
     * Share selected photos
     * A single photo is shared via SharePhotoUseCase, several via ShareMultipleFilesUseCase
     */
    fun shareSelectedPhotos() {
        val selectedIds = _selectedItemIds.value.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            try {
                // Get selected AIMediaFile objects
                val selectedPhotos = _uiState.value.files.filter { it.id in selectedIds }

                // Zero matches also take this multi-file branch, with an empty list.
                if (selectedPhotos.size == 1) {
                    val photo = selectedPhotos.first()
                    val shareIntent = sharePhotoUseCase(
                        photoId = photo.id,
                        isVideo = photo.type == 2,
                        useLargeThumb = true
                    )
                    // Wrap with createChooser so Android shows the picker dialog
                    context.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            context.getString(R.string.share_photo_title)
                        )
                    )
                    Timber.tag(TAG).d("Shared photo successfully")
                    // The selection is cleared only after the chooser has started. If starting it
                    // throws, the selection is kept for the catch branch.
                    exitSelectionMode()
                } else {
                    val filesToShare = selectedPhotos.map { photo ->
                        photo.id to (photo.type == 2)
                    }
                    val result = shareMultipleFilesUseCase(filesToShare)
                    when (result) {
                        is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                            context.startActivity(
                                Intent.createChooser(
                                    result.intent,
                                    context.getString(R.string.share_photos_title)
                                )
                            )
                            Timber.tag(TAG).d("Shared ${selectedPhotos.size} photos successfully")
                            exitSelectionMode()
                        }
                        is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                            Timber.tag(TAG).e("Failed to share photos: ${result.message}")
                            _events.emit(PersonDetailEvent.ShowError(result.message))
                        }
                        else -> {
                            Timber.tag(TAG).e("Unexpected share result")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Exception during share")
                _events.emit(PersonDetailEvent.ShowError(
                    context.getString(R.string.error_share_photos_failed)
                ))
            }
        }
    }

    /**
     * Create a share link for the given photos and report the result
     */
    fun createShareLinkAsync(
        selectedPhotos: List<AIMediaFile>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        viewModelScope.launch {
            requestShareLink(selectedPhotos, onResult)
        }
    }

    /**
     * Share the given photos and report the result
     */
    fun shareMultipleFilesAsync(
        selectedPhotos: List<AIMediaFile>,
        onResult: (ShareMultipleFilesUseCase.ShareResult) -> Unit
    ) {
        viewModelScope.launch {
            ShareMultipleFilesAction(selectedPhotos, this@PersonDetailViewModel, onResult)()
        }
    }

    /**
     * Download/restore selected photos
     * Uses DownloadFilesWithManagerUseCase; banner states: Downloading → Success/Error
     *
     * @param isRestore If true, this is a restore operation
     */
    fun downloadSelectedPhotos(isRestore: Boolean = false) {
        val selectedIds = _selectedItemIds.value.toList()
        if (selectedIds.isEmpty()) return

        viewModelScope.launch {
            try {
                val selectedPhotos = _uiState.value.files.filter { it.id in selectedIds }
                val itemIds = selectedPhotos.map { it.id }
                // A single flag covers the whole batch. It is true if any selected item is a
                // video.
                val isVideo = selectedPhotos.any { it.type == 2 }

                // Show "Downloading" / "Restoring" banner immediately
                _downloadBannerState.value = DownloadBannerState.Downloading(
                    count = selectedPhotos.size,
                    isRestore = isRestore
                )

                // A restore goes to the public DCIM folder; a plain download passes no path.
                val restorePath = if (isRestore) {
                    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).absolutePath
                } else null

                val result = downloadFilesWithManagerUseCase(
                    photoIds = itemIds,
                    isVideo = isVideo,
                    restorePath = restorePath
                )

                when (result) {
                    is DownloadFilesWithManagerUseCase.Result.Success -> {
                        Timber.tag(TAG).d("${if (isRestore) "Restoring" else "Downloading"} ${selectedPhotos.size} photos")
                        // Hide the banner when only cold storage files were requested and nothing is downloading
                        if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        }
                        exitSelectionMode()
                    }
                    is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                        Timber.tag(TAG).d("${if (isRestore) "Restoring" else "Downloading"} ${result.downloadIds.size} photos (${result.existingFiles.size} already exist)")
                        if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        }
                        exitSelectionMode()
                    }
                    is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                        Timber.tag(TAG).d("All ${result.existingFiles.size} photos already exist")
                        // Update banner to Success
                        _downloadBannerState.value = DownloadBannerState.Success(
                            count = result.existingFiles.size,
                            isRestore = isRestore
                        )
                        exitSelectionMode()
                    }
                    is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                        // The selection is kept here and on Failed, so the same items can be
                        // retried.
                        Timber.tag(TAG).d("Some files are in cold storage")
                        val errorMessage = context.getString(R.string.error_cold_storage_restore_needed)
                        _downloadBannerState.value = DownloadBannerState.Error(errorMessage, isRestore)
                    }
                    is DownloadFilesWithManagerUseCase.Result.Failed -> {
                        Timber.tag(TAG).e("Failed to download photos: ${result.reason}")
                        _downloadBannerState.value = DownloadBannerState.Error(
                            message = result.reason,
                            isRestore = isRestore
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Exception during download")
                val errorMessage = context.getString(R.string.error_download_photos_failed)
                _downloadBannerState.value = DownloadBannerState.Error(errorMessage, isRestore)
            }
        }
    }

    /**
     * Add selected photos to album.
     * Emits an event so the UI layer shows the bottom sheet.
     */
    fun addSelectedPhotosToAlbum() {
        viewModelScope.launch {
            _events.emit(PersonDetailEvent.ShowAddToAlbumSheet)
        }
    }

    /**
     * Show additional options for selected photos.
     * Emits an event so the UI layer shows the bottom sheet.
     */
    fun showMoreOptions() {
        viewModelScope.launch {
            _events.emit(PersonDetailEvent.ShowMoreOptionsSheet)
        }
    }

    /**
     * Open photo in viewer using snapshot approach
     * Creates a complete snapshot of photos at the moment of tap
     */
    private fun openPhotoViewer(photoId: Long) {
        viewModelScope.launch {
            // Get current photos list
            val currentPhotos = _uiState.value.files.map { it.toPhotoModel() }
                .sortedByDescending { it.modificationDate } // Newest first
            // Find the tapped photo's index in the snapshot
            val photoIndex = currentPhotos.indexOfFirst { it.id == photoId }

            // indexOfFirst returns -1 when the tapped ID is no longer in the loaded files, for
            // example after a delete removed it. In that case no snapshot is set.
            if (photoIndex != -1) {
                // Create snapshot with stable list
                val snapshot = PhotoViewerSnapshot(
                    photos = currentPhotos,
                    selectedPhotoIndex = photoIndex,
                    selectedPhotoId = photoId,
                    totalPhotosInDatabase = currentPhotos.size,
                    snapshotCreatedAt = System.currentTimeMillis(),
                    syncStatusAtCreation = SyncState.COMPLETED
                )

                _photoViewerSnapshot.value = snapshot
                Timber.tag(TAG).d("Photo viewer snapshot created: ${currentPhotos.size} photos, index $photoIndex")
            } else {
                Timber.tag(TAG).w("Cannot open viewer: Photo $photoId not found")
            }
        }
    }

    /**
     * Close photo viewer and clear snapshot
     */
    fun closePhotoViewer() {
        Timber.tag(TAG).d("Closing photo viewer")
        _photoViewerSnapshot.value = null
    }

    /**
     * Navigate to edit person screen
     */
    fun navigateToEditPerson() {
        val person = _uiState.value.person
        viewModelScope.launch {
            _events.emit(PersonDetailEvent.NavigateToEditPerson(
                personId = personId,
                personName = person?.name,
                relationshipValue = person?.relationship?.value ?: 0,
                thumbnailUrl = person?.thumbnailUrl
            ))
        }
    }

    /**
     * Navigate to suggested faces for this person
     */
    fun navigateToSuggestedFaces() {
        viewModelScope.launch {
            _events.emit(PersonDetailEvent.NavigateToSuggestedFaces(personId))
        }
    }

    /**
     * Refresh this person's photos
     * Exits selection mode before refreshing
     */
    fun refresh() {
        exitSelectionMode()
        loadPersonPhotos(showRefreshIndicator = true)
    }

    /**
     * Update person ID (for navigation)
     */
    fun updatePersonId(newPersonId: Long) {
        if (newPersonId == personId) {
            Timber.tag(TAG).d("updatePersonId: Same ID, skipping update")
            return
        }

        Timber.tag(TAG).d("updatePersonId: Updating from $personId to $newPersonId")
        // personId must be set before loadPersonPhotos, because that call reads this property for
        // the request.
        personId = newPersonId

        // Reset UI state completely for new person
        _uiState.update { PersonDetailUiState(isLoading = true) }

        // Clear date grouping
        _groupedFiles.value = emptyMap()

        // Exit any multi-select mode
        exitSelectionMode()

        // Load photos for new person
        loadPersonPhotos()
    }

    /**
     * Load the thumbnail URL for a specific file ID
     * This runs in background and updates the UI state when complete
     */
    private fun loadSelectedThumbnailUrl(fileId: Long) {
        viewModelScope.launch {
            // Wait until the selected file is among the loaded photos, then look it up
            val selectedFile = _uiState.first { state -> state.files.any { it.id == fileId } }
                .files.find { it.id == fileId }

            val thumbnailUrl = if (selectedFile != null) {
                val isVideo = selectedFile.type == 2
                getThumbnailUrlUseCase.invoke(selectedFile.id, isVideo)
            } else {
                // File not loaded yet
                null
            }

            Timber.tag(TAG).d("Loaded selected thumbnail: fileId=$fileId, url=$thumbnailUrl")

            _uiState.update {
                it.copy(
                    selectedFileId = fileId,
                    selectedThumbnailUrl = thumbnailUrl
                )
            }
        }
    }

    // =========================================================================
    // Date-Based Selection (for DateHeader toggle)
    // =========================================================================

    /**
     * Toggle selection for all photos in a specific date group
     */
    fun onDateGroupToggle(year: String, dateString: String, selectAll: Boolean) {
        val group = _groupedFiles.value[year]?.find { it.dateString == dateString } ?: return
        val photoIds = group.photos.map { it.id }.toSet()

        val currentSelection = _selectedItemIds.value.toMutableSet()

        if (selectAll) {
            // Calculate how many we can add without exceeding the limit
            val remainingCapacity = MAX_SELECTION_COUNT - currentSelection.size
            if (remainingCapacity == 0) {
                viewModelScope.launch {
                    _maxSelectionReached.send(Unit)
                }
                return
            }

            // Add as many ids not yet selected as possible without exceeding the limit
            val idsToAdd = (photoIds - currentSelection).take(remainingCapacity)
            currentSelection.addAll(idsToAdd)
        } else {
            // Deselect all in group
            currentSelection.removeAll(photoIds)
        }

        _selectedItemIds.value = currentSelection
        _uiState.update { it.copy(selectedItemIds = currentSelection) }

        // Enter multi-select mode if items are selected
        if (currentSelection.isNotEmpty() && !_isMultiSelectMode.value) {
            _isMultiSelectMode.value = true
            _uiState.update { it.copy(isMultiSelectMode = true) }
        } else if (currentSelection.isEmpty()) {
            _isMultiSelectMode.value = false
            _uiState.update { it.copy(isMultiSelectMode = false) }
        }
    }

    /**
     * Check if all photos in a date group are selected
     */
    fun areAllPhotosInDateGroupSelected(year: String, dateString: String): Boolean {
        val group = _groupedFiles.value[year]?.find { it.dateString == dateString } ?: return false
        val photoIds = group.photos.map { it.id }.toSet()
        // An empty group is never reported as fully selected, although all() on an empty set would
        // be true.
        return photoIds.isNotEmpty() && photoIds.all { it in _selectedItemIds.value }
    }

    /**
     * Check if any photo in a date group is selected
     */
    fun areAnyPhotosInDateGroupSelected(year: String, dateString: String): Boolean {
        val group = _groupedFiles.value[year]?.find { it.dateString == dateString } ?: return false
        val photoIds = group.photos.map { it.id }.toSet()
        return photoIds.any { it in _selectedItemIds.value }
    }

    // =========================================================================
    // Shared AlbumSheet Integration
    // =========================================================================

    /**
     * Get uploaded file IDs from selected photos
     * Every selected person photo is counted as uploaded
     */
    fun getUploadedFileIds(): Pair<List<Long>, Int> {
        val selectedFiles = getSelectedFiles()
        val uploadedIds = selectedFiles.map { it.id }
        // Every person photo is treated as already uploaded, so the second value is always 0.
        val unuploadedCount = 0
        return Pair(uploadedIds, unuploadedCount)
    }

    /**
     * Get selected files (for share/delete operations)
     */
    fun getSelectedFiles(): List<AIMediaFile> {
        val selectedIds = _selectedItemIds.value
        return _uiState.value.files.filter { it.id in selectedIds }
    }

    /**
     * Check file existence for safe sharing
     * Delegates to CheckFilesForSharingUseCase
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        // Look up metadata for the given IDs rather than the current selection
        return try {
            // IDs that are not among the loaded files are still passed to the use case, but
            // without type or name entries.
            val filesToCheck = _uiState.value.files.filter { it.id in fileIds }

            val fileTypes = filesToCheck.associate { it.id to (it.type == 2) }
            val fileNames = filesToCheck.associate { it.id to it.name }

            val results = checkFilesForSharingUseCase(fileIds, fileTypes, fileNames)
            results.associate { it.photoId to it.isAvailableLocally }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking local file existence")
            // On any failure every requested ID reports false, so callers get an entry for each ID
            // they asked about.
            fileIds.associateWith { false }
        }
    }

    // =========================================================================
    // Favorite Operations
    // =========================================================================

    /**
     * Toggle favorite status for selected files
     * Uses SetFavoriteUseCase
     */
    fun toggleFavoriteForSelectedFiles(isFavorite: Boolean) {
        viewModelScope.launch {
            // The IDs are read when the coroutine runs. The selection is cleared only after
            // success, so on failure it stays available for a retry.
            val fileIds = _selectedItemIds.value.toList()

            try {
                val useCaseFlow = if (isFavorite) {
                    setFavoriteUseCase.favoriteMultiple(fileIds)
                } else {
                    setFavoriteUseCase.unfavoriteMultiple(fileIds)
                }
                useCaseFlow.collect(FavoriteToggleCollector(isFavorite, this@PersonDetailViewModel, fileIds))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to toggle favorite")

                val errorMessage = if (fileIds.size == 1) {
                    context.getString(R.string.favorite_single_failed)
                } else {
                    context.getString(R.string.favorite_multiple_failed, fileIds.size)
                }
                _events.emit(PersonDetailEvent.ShowError(errorMessage))
            }
        }
    }

    // =========================================================================
    // Delete Operations
    // =========================================================================

    /**
     * Queue files for deletion with 15-second countdown
     */
    fun deleteSelectedFiles(deleteOption: DeleteOption) {
        // IDs must be captured before exitSelectionMode below clears the selection. Reading them
        // after that call would queue an empty list.
        val fileIds = _selectedItemIds.value.toList()
        Timber.tag(TAG).d("Queueing ${fileIds.size} files for deletion with option: $deleteOption")

        // Cancel any existing pending delete job
        pendingDeleteJob?.cancel()

        // Set pending delete operation with current timestamp
        val pendingOperation = PendingDeleteOperation(
            fileIds = fileIds,
            deleteOption = deleteOption,
            fileCount = fileIds.size,
            startTime = System.currentTimeMillis(),
            delayMs = 15000L
        )
        _pendingDeleteOperation.value = pendingOperation

        // Exit selection mode immediately
        exitSelectionMode()

        // Start 15-second countdown job that executes the delete
        pendingDeleteJob = viewModelScope.launch {
            delay(15000L)

            // Verify operation hasn't been cancelled
            val currentOperation = _pendingDeleteOperation.value
            // Only the operation this job queued may run. A later call to deleteSelectedFiles
            // replaces the pending value and cancels this job, and cancelPendingDelete sets it to
            // null. Lists compare by content, so the check matches the same IDs with the same
            // option.
            if (currentOperation?.fileIds == fileIds && currentOperation.deleteOption == deleteOption) {
                Timber.tag(TAG).d("Countdown expired, executing delete operation")
                // Both fields are cleared before the delete starts. After this point
                // cancelPendingDelete does nothing and cannot cancel a delete that is already
                // running, and the countdown UI stops showing.
                _pendingDeleteOperation.value = null
                pendingDeleteJob = null
                // Execute the delete operation directly
                executeDeleteOperation(fileIds, deleteOption)
            } else {
                Timber.tag(TAG).d("Pending operation was cancelled or changed")
            }
        }
    }

    /**
     * Cancel the pending delete operation
     */
    fun cancelPendingDelete() {
        val pendingOp = _pendingDeleteOperation.value
        if (pendingOp != null) {
            Timber.tag(TAG).d("Canceling pending delete operation for ${pendingOp.fileCount} files")
            pendingDeleteJob?.cancel()
            pendingDeleteJob = null
            _pendingDeleteOperation.value = null
            Timber.tag(TAG).i("Delete cancelled - ${pendingOp.fileCount} files kept")
        }
    }

    /**
     * Execute the delete operation after countdown expires
     */
    private suspend fun executeDeleteOperation(fileIds: List<Long>, deleteOption: DeleteOption) {
        // The try also covers exceptions thrown while collecting a use case flow. These surface as
        // the generic delete error.
        try {
            when (deleteOption) {
                DeleteOption.LOCAL_ONLY ->
                    deleteLocalFilesOnlyUseCase.invoke(fileIds).collect(DeleteResultCollector(this, fileIds))
                DeleteOption.SERVER_ONLY ->
                    deleteFilesFromServerOnlyUseCase.invoke(fileIds).collect(ServerDeleteCollector(this, fileIds))
                DeleteOption.BOTH ->
                    deleteFilesBothUseCase.invoke(fileIds).collect(BothDeleteCollector(this, fileIds))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to delete files")
            _events.emit(PersonDetailEvent.ShowError(
                context.getString(R.string.error_delete_files_failed)
            ))
        }
    }

    /**
     * Remove deleted files from UI
     */
    internal suspend fun removeDeletedFilesFromUi(fileIds: List<Long>) {
        // The grouping is rebuilt from the same filtered list so that the headers match the grid.
        val updatedFiles = _uiState.value.files.filterNot { it.id in fileIds }
        _uiState.value = _uiState.value.copy(files = updatedFiles)
        updateGroupedItems(updatedFiles)

        // Emit success event for snackbar
        val message = if (fileIds.size == 1) {
            context.getString(R.string.delete_single_success)
        } else {
            context.getString(R.string.delete_multiple_success, fileIds.size)
        }
        _events.emit(PersonDetailEvent.ShowSuccess(message))
    }

    /**
     * Clear delete result and pending permission state
     */
    fun clearDeleteResult() {
        _deleteResult.value = null
        _pendingLocalDeleteFileIds.value = null
        _pendingBothDeleteFileIds.value = null
    }

    /**
     * Handle permission result for delete operations
     */
    fun handleDeletePermissionResult(permissionGranted: Boolean) {
        val localPendingFileIds = _pendingLocalDeleteFileIds.value
        val bothPendingFileIds = _pendingBothDeleteFileIds.value

        when {
            // If both lists are set, the both-locations list is handled first. The local list is
            // then left for a later call.
            bothPendingFileIds != null -> {
                Timber.tag(TAG).d("Handling both-delete permission result for ${bothPendingFileIds.size} files, granted: $permissionGranted")
                viewModelScope.launch {
                    try {
                        deleteFilesBothUseCase.handlePermissionResult(bothPendingFileIds, permissionGranted)
                            .collect(BothDeletePermissionCollector(this@PersonDetailViewModel, bothPendingFileIds))
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "Error handling both-delete permission result")
                        _pendingBothDeleteFileIds.value = null
                        _events.emit(PersonDetailEvent.ShowError(context.getString(R.string.error_delete_operation_issue)))
                    }
                }
            }
            localPendingFileIds != null -> {
                Timber.tag(TAG).d("Handling local-delete permission result for ${localPendingFileIds.size} files, granted: $permissionGranted")
                viewModelScope.launch {
                    try {
                        deleteLocalFilesOnlyUseCase.handlePermissionResult(localPendingFileIds, permissionGranted)
                            .collect(HandleDeletePermissionResultCollector(this@PersonDetailViewModel, localPendingFileIds))
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "Error handling local-delete permission result")
                        _pendingLocalDeleteFileIds.value = null
                        _events.emit(PersonDetailEvent.ShowError(context.getString(R.string.error_delete_operation_issue)))
                    }
                }
            }
            else -> {
                Timber.tag(TAG).w("No pending file IDs found for permission result handling")
            }
        }
    }

    private class DeleteResultCollector(
        private val viewModel: PersonDetailViewModel,
        private val fileIds: List<Long>
    ) : FlowCollector<DeleteResult> {

        override suspend fun emit(result: DeleteResult) {
            // The raw result is published before branching, so observers see every outcome. This
            // includes RequiresPermission, which the UI needs in order to ask the user.
            viewModel._deleteResult.value = result

            when (result) {
                is DeleteResult.Success -> {
                    Timber.tag("PersonDetailVM").d("Local delete operation successful")
                    // Exactly one file uses the singular string. Any other count, including zero, uses
                    // the plural string formatted with that count.
                    val successMessage = if (fileIds.size == 1) {
                        viewModel.context.getString(R.string.delete_single_success)
                    } else {
                        viewModel.context.getString(R.string.delete_multiple_success, fileIds.size)
                    }
                    viewModel._events.emit(PersonDetailEvent.ShowSuccess(successMessage))
                }
                is DeleteResult.RequiresPermission -> {
                    Timber.tag("PersonDetailVM").d("Local delete requires permission - storing file IDs for retry")
                    // The ids are kept so the delete can be retried on the same files once permission
                    // is granted. Nothing in this collector clears them.
                    viewModel._pendingLocalDeleteFileIds.value = fileIds
                }
                is DeleteResult.Failure -> {
                    Timber.tag("PersonDetailVM").e("Local delete failed: ${result.message}")
                    viewModel._events.emit(
                        PersonDetailEvent.ShowError(
                            viewModel.context.getString(R.string.error_delete_operation_issue)
                        )
                    )
                }
            }
        }
    }

    private class BothDeletePermissionCollector(
        private val viewModel: PersonDetailViewModel,
        private val fileIds: List<Long>
    ) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {

        /**
         * This collector handles the retry after permission. Every terminal outcome clears the pending
         * ids so that a later retry cannot reuse them.
         */
        override suspend fun emit(result: DeleteFilesBothUseCase.BothDeletionResult) {
            when (result) {
                is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                    Timber.tag("PersonDetailVM").d("Both deletion after permission successful")
                    viewModel._pendingBothDeleteFileIds.value = null
                    viewModel.removeDeletedFilesFromUi(fileIds)
                }
                is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                    Timber.tag("PersonDetailVM").w("Partial deletion after permission: local=${result.localSuccess}, server=${result.serverMessage}")
                    viewModel._pendingBothDeleteFileIds.value = null
                    viewModel.removeDeletedFilesFromUi(fileIds)
                }
                is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure,
                is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                    // Both failure kinds share one generic message, and their details are not logged
                    // here.
                    Timber.tag("PersonDetailVM").e("Deletion after permission failed")
                    viewModel._pendingBothDeleteFileIds.value = null
                    viewModel._events.emit(
                        PersonDetailEvent.ShowError(
                            viewModel.context.getString(R.string.error_delete_operation_issue)
                        )
                    )
                }
                is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                    // A second permission request is only logged. The pending ids stay set and nothing
                    // is shown to the user.
                    Timber.tag("PersonDetailVM").w("Unexpected permission required in permission result handler")
                }
                else -> {
                    // This branch covers the in-progress and single-side states. They leave the
                    // pending ids untouched.
                    Timber.tag("PersonDetailVM").d("Both deletion after permission in progress: $result")
                }
            }
        }
    }
}

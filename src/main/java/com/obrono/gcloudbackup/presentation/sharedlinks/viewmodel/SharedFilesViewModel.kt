package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse.SharedFile
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.sharelink.GetSharedFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.model.toPhotoModel
import com.obrono.gcloudbackup.presentation.sharedlinks.model.toPhotoModels
import com.obrono.gcloudbackup.presentation.sharedlinks.model.toPhotoModelsWithMetadata
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import com.obrono.gcloudbackup.util.UserSessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for viewing files associated with a shared link.
 * Supports two access modes:
 * 1. By Link ID
 * 2. By Token
 * 
 * Files are loaded page by page for infinite scroll.
 */
@HiltViewModel
class SharedFilesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    private val getSharedFilesUseCase: GetSharedFilesUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val saveOpenedSharedItemUseCase: SaveOpenedSharedItemUseCase,
    private val removeOpenedSharedItemUseCase: RemoveOpenedSharedItemUseCase,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    /**
     * Cap on selected ids. Only togglePhotoSelection and selectAllInDateGroup check it, and both
     * emit maxSelectionReached when it stops an addition.
     */
    companion object {
        val MAX_SELECTION_COUNT = 200
    }

    // Determine access mode from navigation arguments
    val accessMode: SharedFilesAccessMode = determineAccessMode(savedStateHandle)

    // TAG varies by mode for clearer debugging
    private val TAG = when (accessMode) {
        is SharedFilesAccessMode.ByLinkId -> "SharedFilesVM-LinkId"
        is SharedFilesAccessMode.ByToken -> "SharedFilesVM-Token"
    }

    // UI State
    private val _uiState = MutableStateFlow<SharedLinkFilesUiState>(SharedLinkFilesUiState.Loading)
    val uiState: StateFlow<SharedLinkFilesUiState> = _uiState.asStateFlow()

    // Separate refresh state to avoid UI flicker
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Selection state for multi-select mode
    private val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    private val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedPhotoIds: StateFlow<Set<Long>> = _selectedPhotoIds.asStateFlow()

    // Grouped items for the photo grid
    private val _groupedItems = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    val groupedItems: StateFlow<Map<String, List<PhotoDateGroup>>> = _groupedItems.asStateFlow()

    // Download banner state for progress tracking
    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

    // Photo viewer snapshot for full-screen viewing
    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    // One-time event for max selection reached
    private val _maxSelectionReached = MutableSharedFlow<Unit>()
    val maxSelectionReached: SharedFlow<Unit> = _maxSelectionReached.asSharedFlow()

    // State to track if current user is the owner of the shared files
    private val _isCurrentUserOwner = MutableStateFlow(true)  // Default to true
    val isCurrentUserOwner: StateFlow<Boolean> = _isCurrentUserOwner.asStateFlow()

    // Store all loaded files
    private var allFiles = mutableListOf<SharedFile>()
    
    // Map for quick lookup of files by ID
    private val filesById = mutableMapOf<Long, SharedFile>()

    // Pagination state
    private var nextMarker: String? = null
    private var isLoadMoreInProgress: Boolean = false
    private var loadMoreJob: Job? = null

    /**
     * Kotlin runs property initializers in declaration order. accessMode, TAG, the state flows,
     * allFiles, filesById and nextMarker are all declared above, so they are set before loadFiles
     * touches them here.
     */
    init {
        loadFiles()
        // Observe download completions to show success/error banner
        observeDownloadCompletions()
    }

    /**
     * Determines the access mode from navigation arguments.
     * Checks if navigation contains shareLinkId (ByLinkId) or token (ByToken).
     */
    private fun determineAccessMode(savedStateHandle: SavedStateHandle): SharedFilesAccessMode {
        // Try to get SharedLinkFiles route (by link ID)
        try {
            // toRoute throws when the saved arguments do not fit this route, and that exception is
            // what moves the lookup on to the token route.
            val route = savedStateHandle.toRoute<Screen.SharedLinkFiles>()
            return SharedFilesAccessMode.ByLinkId(
                linkId = route.shareLinkId,
                filesCount = route.filesCount
            )
        } catch (_: Exception) {
            // Not a SharedLinkFiles route, continue to check SharedLinkByToken
        }

        // Try to get SharedLinkByToken route (by token)
        val route = savedStateHandle.toRoute<Screen.SharedLinkByToken>()
        // Nothing catches this call. If the arguments fit neither route, the exception escapes the
        // constructor and the ViewModel is not created.
        return SharedFilesAccessMode.ByToken(token = route.token)
    }

    /**
     * Observe download completions from the broadcaster.
     * Shows success/error banner automatically when downloads complete.
     */
    private fun observeDownloadCompletions() {
        viewModelScope.launch {
            // The broadcaster is a shared object, so every batch summary it emits is collected
            // here for as long as viewModelScope is active.
            DownloadCompletionBroadcaster.downloadComplete.collect { summary ->
                Timber.tag(TAG).d("Download batch completed: ${summary.successCount}/${summary.totalCount}")
                // Success needs no failures and at least one success. A summary with 0 successes
                // and 0 failures matches neither branch and leaves the banner unchanged.
                if (summary.failureCount == 0 && summary.successCount > 0) {
                    // All downloads successful
                    _downloadBannerState.value = DownloadBannerState.Success(summary.successCount, false)
                } else if (summary.failureCount > 0) {
                    // Some or all downloads failed
                    val failureMessage = if (summary.failureCount == 1) {
                        // One failure uses the single-file string. Two or more, e.g. 3, pass the
                        // locale-formatted count into the plural string.
                        context.getString(R.string.download_single_failed)
                    } else {
                        context.getString(R.string.download_multiple_failed, LocaleFormatterUtil.formatSimpleNumber(summary.failureCount))
                    }
                    _downloadBannerState.value = DownloadBannerState.Error(failureMessage, false)
                }
            }
        }
    }

    /**
     * Load files for the shared link (initial load)
     */
    fun loadFiles() {
        viewModelScope.launch {
            _uiState.value = SharedLinkFilesUiState.Loading
            // fetchFiles appends to allFiles and filesById, so both are emptied first. A null
            // marker asks for the first page again.
            loadMoreJob?.cancel()
            allFiles.clear()
            filesById.clear()
            nextMarker = null

            fetchFiles(isInitialLoad = true)
        }
    }

    /**
     * Refresh files (for pull-to-refresh)
     * Uses separate refresh state to avoid showing Loading state
     */
    fun refresh() {
        // Only the backing collections are reset, not uiState. The screen keeps showing the
        // previous list and groups until the first page comes back.
        viewModelScope.launch {
            _isRefreshing.value = true
            loadMoreJob?.cancel()
            allFiles.clear()
            filesById.clear()
            nextMarker = null

            // join() waits for the launched fetch, so isRefreshing stays true until the new page
            // has been applied to uiState.
            fetchFiles(isInitialLoad = true).join()
            _isRefreshing.value = false
        }
    }

    /**
     * Load more files for pagination (infinite scroll)
     */
    fun loadMoreFiles() {
        // Skip if a load-more request is already being started
        if (isLoadMoreInProgress) {
            Timber.tag(TAG).d("Load more already in progress, skipping")
            return
        }

        val currentState = _uiState.value
        if (currentState is SharedLinkFilesUiState.Success &&
            !currentState.isLoadingMore &&
            currentState.hasMorePages) {

            // fetchFiles only launches a coroutine and returns its Job, so this flag is set and
            // cleared within the synchronous call. Repeat requests while the page loads are held
            // off by isLoadingMore in the Success state.
            isLoadMoreInProgress = true
            try {
                // isLoadingMore is set before the launch so the check above rejects any further
                // call until this fetch finishes.
                _uiState.value = currentState.copy(isLoadingMore = true)
                loadMoreJob = fetchFiles(isInitialLoad = false)
            } finally {
                isLoadMoreInProgress = false
            }
        }
    }

    /**
     * Fetch files from the API based on access mode
     * Routes to the appropriate use case method based on whether we're using link ID or token
     */
    private fun fetchFiles(isInitialLoad: Boolean) = viewModelScope.launch {
        val modeDescription = when (val mode = accessMode) {
            is SharedFilesAccessMode.ByLinkId -> "linkId=${mode.linkId}"
            is SharedFilesAccessMode.ByToken -> "token=${mode.token}"
        }
        Timber.tag(TAG).d("Fetching files for $modeDescription, nextMarker=$nextMarker")

        // Route to appropriate use case method based on access mode
        when (val result = when (val mode = accessMode) {
            is SharedFilesAccessMode.ByLinkId -> {
                // nextMarker is read when the request is built. It is null for the first page and
                // otherwise the marker returned by the previous page.
                getSharedFilesUseCase.byLinkId(
                    shareLinkId = mode.linkId,
                    nextMarker = nextMarker
                )
            }

            is SharedFilesAccessMode.ByToken -> {
                getSharedFilesUseCase.byToken(
                    token = mode.token,
                    nextMarker = nextMarker
                )
            }
        }) {
            is RequestState.Success -> {
                // Pages are appended in arrival order. filesById is keyed by id, so a repeated id
                // overwrites its map entry, while allFiles keeps both copies.
                val response = result.data

                // Add new files to the list
                allFiles.addAll(response.files)

                // Update lookup map
                response.files.forEach { file ->
                    filesById[file.id] = file
                }

                // Update pagination state
                nextMarker = response.nextMarker
                // Whether more pages remain is decided by the use case from the response, not from
                // nextMarker here.
                val hasMore = getSharedFilesUseCase.hasMorePages(response)

                Timber.tag(TAG).d("Loaded ${response.files.size} files, total=${allFiles.size}, hasMore=$hasMore")

                // Update grouped items for photo grid display
                updateGroupedItems()

                // Update UI state
                _uiState.value = if (allFiles.isEmpty()) {
                    // Empty depends on the accumulated list. An empty later page therefore still
                    // leaves Success with the earlier files.
                    SharedLinkFilesUiState.Empty
                } else {
                    // toList() copies the list, so the emitted state does not change when later
                    // pages are added to allFiles.
                    SharedLinkFilesUiState.Success(
                        files = allFiles.toList(),
                        isLoadingMore = false,
                        hasMorePages = hasMore
                    )
                }

                // Record the opened shared item only for token-based access
                if (accessMode is SharedFilesAccessMode.ByToken && response.files.isNotEmpty()) {
                    // Failures in the owner check or the save are only logged. The page result
                    // above has already been published either way.
                    try {
                        val token = (accessMode as SharedFilesAccessMode.ByToken).token
                        // The first file's userId is taken as the owner of the whole link. Owner
                        // status is only updated in token mode with a non-empty page; otherwise it
                        // keeps its default of true.
                        val fileOwnerId = response.files.first().userId
                        val currentUserId = userSessionManager.getCurrentUserId()
                        
                        // Update owner status for download restrictions
                        _isCurrentUserOwner.value = (fileOwnerId == currentUserId)
                        Timber.tag(TAG).d("Owner status updated: isOwner=${_isCurrentUserOwner.value}")
                        
                        // Check if current user is the owner
                        if (fileOwnerId == currentUserId) {
                            Timber.tag(TAG).d("Skipping save - user is owner of shared files")
                            // Don't save since user already owns these files
                        } else {
                            // The preview always holds the first four files loaded, up to 4, so it
                            // stays the same as further pages arrive.
                            val previewFiles = allFiles.take(4).map { file ->
                                SharedItemPreviewFile(
                                    id = file.id,
                                    name = file.name,
                                    type = file.fileType,
                                    smallThumb = file.smallThumb,
                                    largeThumb = file.largeThumb,
                                    videoThumb = file.videoThumb
                                )
                            }

                            // This runs after every successful non-empty page, so the saved
                            // totalFiles grows with each page loaded.
                            saveOpenedSharedItemUseCase(
                                token = token,
                                type = SharedItemType.SHARE_LINK.value,
                                filesCount = allFiles.size,
                                name = null,
                                previewFiles = previewFiles,
                                ownerName = response.owner?.name
                            )

                            Timber.tag(TAG).d("Updated opened shared item: $token with ${allFiles.size} files")
                        }
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "Failed to update opened shared item")
                    }
                }
            }

            is RequestState.Error -> {
                Timber.tag(TAG).e("Failed to load files - ${result.message}")

                // If ByToken access mode and ShareLinkNotFound, delete invalid item
                if (accessMode is SharedFilesAccessMode.ByToken &&
                    result.errorInfo?.type == ErrorType.SHARE_LINK_NOT_FOUND) {
                    // A token whose link is reported not found is removed from the opened-items
                    // store. Other errors leave it in place.
                    try {
                        val token = accessMode.token
                        removeOpenedSharedItemUseCase(token)
                        Timber.tag(TAG).d("Deleted invalid opened shared item: $token")
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "Failed to delete invalid opened shared item")
                    }
                }

                // A failed first page replaces the screen with the error. A failed later page
                // keeps the files already shown and only stops the loading indicator.
                if (isInitialLoad) {
                    // Show error state
                    _uiState.value = SharedLinkFilesUiState.Error(result.errorInfo)
                } else {
                    // Just stop loading more indicator
                    val currentState = _uiState.value
                    // A refresh or reload may have changed the state meanwhile; the indicator is
                    // only cleared if the state is still Success.
                    if (currentState is SharedLinkFilesUiState.Success) {
                        _uiState.value = currentState.copy(isLoadingMore = false)
                    }
                }
            }

            else -> {
                // Nothing to do for other states
            }
        }
    }

    /**
     * Update grouped items for photo grid display
     */
    private suspend fun updateGroupedItems() {
        // Files are sorted newest first by modificationDate before grouping, and the groups are
        // rebuilt from all loaded files on every page.
        val photoModels = allFiles.toPhotoModels()
            .sortedByDescending { it.modificationDate }

        // The result is keyed by year string. Each year holds date groups matched later by their
        // dateString.
        val grouped = PhotoGroupingUtils.groupPhotosByDate(photoModels)
        _groupedItems.value = grouped

        Timber.tag(TAG).d("Updated grouped items: ${grouped.size} year groups")
    }

    // ========== Selection Methods ==========

    /**
     * Enable multi-select mode
     */
    fun enableMultiSelectMode() {
        Timber.tag(TAG).d("Enabling multi-select mode")
        _isMultiSelectMode.value = true
    }

    /**
     * Disable multi-select mode and clear selections
     */
    fun disableMultiSelectMode() {
        Timber.tag(TAG).d("Disabling multi-select mode")
        _isMultiSelectMode.value = false
        _selectedPhotoIds.value = emptySet()
    }

    /**
     * Toggle selection of a photo
     */
    fun togglePhotoSelection(photoId: Long): Boolean {
        val currentSelection = _selectedPhotoIds.value
        // Removing an id never checks the cap, so deselection always succeeds and returns true.
        if (currentSelection.contains(photoId)) {
            val newSelection = currentSelection - photoId
            _selectedPhotoIds.value = newSelection
            Timber.tag(TAG).d("Removed photo $photoId from selection. Count: ${newSelection.size}")
            return true
        } else {
            // With 200 ids selected, the 201st is refused, the method returns false and the event
            // is emitted.
            if (currentSelection.size < MAX_SELECTION_COUNT) {
                val newSelection = currentSelection + photoId
                _selectedPhotoIds.value = newSelection
                Timber.tag(TAG).d("Added photo $photoId to selection. Count: ${newSelection.size}")
                return true
            } else {
                Timber.tag(TAG).w("Cannot select photo $photoId - max limit of $MAX_SELECTION_COUNT reached")
                // emit suspends, so it runs in its own coroutine. The shared flow has no replay,
                // so the event is lost if nothing is collecting at that moment.
                viewModelScope.launch {
                    _maxSelectionReached.emit(Unit)
                }
                return false
            }
        }
    }

    /**
     * Check if a photo is selected
     */
    fun isPhotoSelected(photoId: Long): Boolean {
        return _selectedPhotoIds.value.contains(photoId)
    }

    /**
     * Clear all selections and exit multi-select mode
     */
    fun clearAllSelections() {
        Timber.tag(TAG).d("Clearing all selections and exiting multi-select mode")
        _selectedPhotoIds.value = emptySet()
        _isMultiSelectMode.value = false
    }

    /**
     * Get selected photos as PhotoModel list for download
     */
    fun getSelectedPhotos(): List<PhotoModel> {
        val selectedIds = _selectedPhotoIds.value
        if (selectedIds.isEmpty()) {
            return emptyList()
        }
        return allFiles
            .filter { file -> file.id in selectedIds }
            .map { it.toPhotoModel() }
    }

    /**
     * Select all photos in a date group
     */
    fun selectAllInDateGroup(year: String, dateString: String): Boolean {
        Timber.tag(TAG).d("selectAllInDateGroup called - year: $year, date: $dateString")

        // Multi-select mode is switched on before the lookup, so it stays on even when the group
        // is not found.
        if (!_isMultiSelectMode.value) {
            enableMultiSelectMode()
        }

        val yearGroups = _groupedItems.value[year] ?: return false.also {
            Timber.tag(TAG).w("Date group not found: $year - $dateString")
        }
        val dateGroup = yearGroups.find { it.dateString == dateString } ?: return false.also {
            Timber.tag(TAG).w("Date group not found: $year - $dateString")
        }

        val currentSelection = _selectedPhotoIds.value.toMutableSet()
        // Example: 190 selected and a group of 15 unselected ids gives remainingCapacity 10. The
        // first 10 of those ids in group order are added, the event is emitted and false is returned.
        val remainingCapacity = MAX_SELECTION_COUNT - currentSelection.size
        val photosToAdd = dateGroup.photos.map { it.id }.filter { it !in currentSelection }

        val itemsSelected = if (photosToAdd.size <= remainingCapacity) {
            currentSelection.addAll(photosToAdd)
            photosToAdd.size
        } else {
            val partialPhotos = photosToAdd.take(remainingCapacity)
            currentSelection.addAll(partialPhotos)
            partialPhotos.size
        }

        _selectedPhotoIds.value = currentSelection
        Timber.tag(TAG).d("Selected $itemsSelected of ${photosToAdd.size} photos from date group $dateString. Total: ${currentSelection.size}")

        if (itemsSelected < photosToAdd.size) {
            viewModelScope.launch { _maxSelectionReached.emit(Unit) }
        }

        // True only when every id in the group was taken within the cap.
        return itemsSelected == photosToAdd.size
    }

    /**
     * Deselect all photos in a date group
     */
    fun deselectAllInDateGroup(year: String, dateString: String) {
        Timber.tag(TAG).d("deselectAllInDateGroup called - year: $year, date: $dateString")

        val yearGroups = _groupedItems.value[year] ?: run {
            Timber.tag(TAG).w("Date group not found: $year - $dateString")
            return
        }
        val dateGroup = yearGroups.find { it.dateString == dateString } ?: run {
            Timber.tag(TAG).w("Date group not found: $year - $dateString")
            return
        }

        val currentSelection = _selectedPhotoIds.value.toMutableSet()
        // Only this group's ids are removed. Selections in other groups and in other years stay as
        // they are.
        val photosInGroup = dateGroup.photos.map { it.id }.toSet()
        currentSelection.removeAll(photosInGroup)

        _selectedPhotoIds.value = currentSelection
        Timber.tag(TAG).d("Deselected ${photosInGroup.size} photos from date group $dateString. Remaining: ${currentSelection.size}")
    }

    /**
     * Check if all photos in a date group are selected
     */
    fun areAllPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val yearGroups = _groupedItems.value[year] ?: return false
        val dateGroup = yearGroups.find { it.dateString == dateString } ?: return false
        val selectedIds = _selectedPhotoIds.value
        // all() on an empty photo list returns true, so an empty group counts as fully selected.
        return dateGroup.photos.all { selectedIds.contains(it.id) }
    }

    /**
     * Check if any photo in a date group is selected
     */
    fun areAnyPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val yearGroups = _groupedItems.value[year] ?: return false
        val dateGroup = yearGroups.find { it.dateString == dateString } ?: return false
        val selectedIds = _selectedPhotoIds.value
        return dateGroup.photos.any { selectedIds.contains(it.id) }
    }

    // ========== Helper Methods ==========

    /**
     * Get a file by its ID from the loaded files
     */
    fun getFileById(fileId: Long): SharedFile? {
        return filesById[fileId]
    }

    /**
     * Get thumbnail URL for a photo
     * Returns null if the file is not among the loaded files
     */
    suspend fun getThumbnailUrl(photoId: Long, isVideo: Boolean, loadLargeThumbnail: Boolean = false): String? {
        // Only files from pages already loaded are found. An id from a page not yet loaded gives
        // null.
        val file = filesById[photoId] ?: return null
        // SharedFile has direct thumbnail URLs, no need to load
        return when {
            // A large thumbnail for a video uses videoThumb alone, with no fallback. A small one
            // falls back to smallThumb when videoThumb is null.
            loadLargeThumbnail && isVideo -> file.videoThumb
            loadLargeThumbnail -> file.largeThumb
            isVideo -> file.videoThumb ?: file.smallThumb
            else -> file.smallThumb
        }
    }

    /**
     * Get detailed metadata for a photo from the loaded files
     * Returns null if the file is not loaded or conversion fails
     */
    suspend fun getPhotoDetails(photoId: Long): PhotoDetailsResult? {
        return try {
            // return inside run leaves getPhotoDetails itself with null, not just the run block.
            val file = filesById[photoId] ?: run {
                Timber.tag(TAG).w("Photo details not found for ID: $photoId")
                return null
            }

            // Convert SharedFile to PhotoDetailsResult
            PhotoDetailsResult(
                id = file.id,
                name = file.name,
                deviceName = null,
                filePath = file.filePath,
                size = file.size,
                extension = file.extension,
                creationDate = file.createDate,
                formattedCreationDate = null,
                modificationDate = file.modificationDate,
                formattedModificationDate = null,
                fileType = file.fileType,
                isFavourite = if (file.isFavorite == true) 1 else 0,
                isColdStorage = file.isColdStorage,
                isVideo = file.fileType == AlbumConstants.FILE_TYPE_VIDEO,
                width = file.metadata?.width,
                height = file.metadata?.height,
                make = file.metadata?.make,
                model = file.metadata?.model,
                dateTaken = file.metadata?.dateTaken,
                gpsLatitude = file.metadata?.latitude,
                gpsLongitude = file.metadata?.longitude,
                location = file.metadata?.locationName
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error getting photo details for shared file $photoId")
            null
        }
    }

    /**
     * Download files from shared link using download manager.
     * Shows the download progress banner while the download starts.
     *
     * @param photoIds List of photo IDs to download
     * @param hasVideos Whether the selection contains videos
     * @param fileMetadataMapOverride Optional file metadata map. If provided, it is used
     *                                 directly as the shared files metadata.
     * @return BatchDownloadResult indicating success or failure
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean,
        fileMetadataMapOverride: Map<Long, FileMetadata>? = null
    ): BatchDownloadResult {
        // An empty list fails at once, before the banner is shown.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed(context.getString(R.string.no_files_to_download))
        }

        // Show the downloading banner
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, false)

        // Use the override map if provided; otherwise, for ByToken mode,
        // build the metadata from the loaded files.
        val metadataMap: Map<Long, FileMetadata>? = when {
            // A caller-supplied map wins in either access mode. Without one, only token mode
            // builds metadata; link-id mode passes null.
            fileMetadataMapOverride != null -> fileMetadataMapOverride
            fileMetadataMapOverride == null && accessMode is SharedFilesAccessMode.ByToken -> {
                // NOTE: Only includes selected photos
                photoIds
                    .mapNotNull { id ->
                        val file = filesById[id]
                        // Ids that are not loaded, or whose file has a null or empty name, are
                        // left out. If none remain, the map becomes null rather than empty.
                        if (file != null && !file.name.isNullOrEmpty()) {
                            id to FileMetadata(fileName = file.name, largeThumbUrl = file.largeThumb)
                        } else null
                    }
                    .toMap()
                    .takeIf { it.isNotEmpty() }
            }
            else -> null
        }

        try {
            val result = downloadFilesWithManagerUseCase(
                photoIds = photoIds,
                isVideo = hasVideos,
                restorePath = null,
                fileMetadataMap = metadataMap
            )

            return when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Example: 3 started and 2 already present gives totalCount 5. The Downloading
                    // banner is left for the completion broadcast to replace.
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    // Hide the banner since nothing needs downloading
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    // Only this outcome hides the banner here. Every other outcome leaves it for
                    // the completion observer or hideDownloadBanner.
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // Report partial completion if some downloads started
                    if (result.downloadIds.isNotEmpty()) {
                        // Cold-storage files count toward the total but not as downloaded: 3
                        // started, 2 existing and 4 cold give 3 of 9.
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        // When nothing was started, this is reported as a failure with the
                        // cold-storage message, even if some files already exist.
                        BatchDownloadResult.Failed(
                            context.getString(R.string.cold_storage_download_dialog_message)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in batch download: ${e.message}")
            // Extract ErrorInfo from exception for proper enhanced display handling
            val errorInfo = try {
                // Mapping is wrapped separately so that a failure while mapping still returns
                // Failed with the original exception's message.
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                Timber.tag(TAG).w(mapError, "Failed to map exception to ErrorInfo")
                null
            }
            return BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Hide download banner - ViewModel owns the banner UI state
     */
    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    /**
     * Open photo viewer for a specific photo
     * Creates a snapshot of all loaded shared files
     */
    fun openPhotoViewer(photoId: Long) {
        Timber.tag(TAG).d("Opening photo viewer for photo: $photoId")
        
        viewModelScope.launch {
            try {
                // Create snapshot of all loaded files
                if (allFiles.isEmpty()) {
                    Timber.tag(TAG).w("Cannot open viewer: No items loaded")
                    return@launch
                }

                // Convert SharedFiles to PhotoModels, passing the owner status
                val photoModels = allFiles.toPhotoModelsWithMetadata(_isCurrentUserOwner.value)
                
                // The index is found in the loaded files only, so a photo from a page not yet
                // loaded is reported as not found and no snapshot is set.
                val currentIndex = photoModels.indexOfFirst { it.id == photoId }
                if (currentIndex == -1) {
                    Timber.tag(TAG).w("Cannot open viewer: Photo $photoId not found")
                    return@launch
                }
                
                // Create snapshot with COMPLETED sync state (no sync for shared files)
                val snapshot = PhotoViewerSnapshot(
                    photos = photoModels,
                    selectedPhotoIndex = currentIndex,
                    selectedPhotoId = photoId,
                    totalPhotosInDatabase = photoModels.size,
                    snapshotCreatedAt = System.currentTimeMillis(),
                    syncStatusAtCreation = SyncState.COMPLETED
                )
                
                // The snapshot captures the owner status as of this call. A later owner update
                // does not change an open viewer.
                _photoViewerSnapshot.value = snapshot
                Timber.tag(TAG).d("Photo viewer snapshot created: ${photoModels.size} photos, index $currentIndex, isOwner=${_isCurrentUserOwner.value}")
                
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error opening photo viewer")
            }
        }
    }

    /**
     * Close photo viewer
     */
    fun closePhotoViewer() {
        Timber.tag(TAG).d("Closing photo viewer")
        _photoViewerSnapshot.value = null
    }

    /**
     * Create a snapshot of shared files as photo models
     * Uses all loaded files
     */
    fun createPhotoSnapshot(): List<PhotoModel> {
        // This conversion uses toPhotoModel without the owner status, unlike openPhotoViewer, and
        // holds only the pages loaded so far.
        return allFiles.map { it.toPhotoModel() }
    }
}

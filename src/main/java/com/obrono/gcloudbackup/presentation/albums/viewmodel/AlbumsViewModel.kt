package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.SortingFieldType
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.tracker.BackupJobTracker.JobState
import com.obrono.gcloudbackup.util.AnalyticsUtils
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.UserSessionManager
import com.obrono.gcloudbackup.util.toPhotoModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber
import javax.inject.Inject

/**
 * ViewModel for the Albums tab
 *
 * Manages:
 * - Album list loading from local database
 * - Background network sync
 * - Search/filter functionality
 * - User session validation
 */
@HiltViewModel
class AlbumsViewModel @Inject constructor(
    internal val albumsUseCase: AlbumsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userSessionManager: UserSessionManager,
    val analyticsUtils: AnalyticsUtils,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val syncEventBus: SyncEventBus,
    private val workManager: WorkManager,
    private val jobTracker: BackupJobTracker
) : ViewModel() {

    // State management
    internal val _uiState = MutableStateFlow<AlbumsUiState>(AlbumsUiState.Loading)
    val uiState: StateFlow<AlbumsUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    internal val _createAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val createAlbumState: StateFlow<RequestState<AlbumEntity>> =
        _createAlbumState.asStateFlow()

    internal val _addFilesToAlbumState = MutableStateFlow<RequestState<AddItemsResult>>(RequestState.Idle)
    val addFilesToAlbumState: StateFlow<RequestState<AddItemsResult>> =
        _addFilesToAlbumState.asStateFlow()

    internal val _albumItems = MutableStateFlow<List<UserFileEntity>>(emptyList())
    val albumItems: StateFlow<List<UserFileEntity>> = _albumItems.asStateFlow()

    private val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)
    val currentAlbum: StateFlow<AlbumEntity?> = _currentAlbum.asStateFlow()

    // Photo viewer snapshot state
    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    // Sync tracking - uses StateFlow for per-instance state
    internal val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    // JobTracker state for UI progress (reactive to backup job lifecycle)
    val backupJobState: StateFlow<JobState?> = jobTracker.currentJob

    // Track if JobTracker is active to prevent WorkManager conflicts
    internal val _isJobActive = MutableStateFlow(false)
    val isJobActive: StateFlow<Boolean> = _isJobActive.asStateFlow()

    // Full list of albums for search filtering
    internal var fullAlbumsList: List<AlbumItem> = emptyList()

    // Job reference to track active albums loading operation
    internal var albumsLoadJob: Job? = null

    internal val _shareAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val shareAlbumState: StateFlow<RequestState<AlbumEntity>> = _shareAlbumState.asStateFlow()

    internal val _deleteAlbumState = MutableStateFlow<RequestState<Unit>>(RequestState.Idle)
    val deleteAlbumState: StateFlow<RequestState<Unit>> = _deleteAlbumState.asStateFlow()

    companion object {
        private const val TAG = "AlbumsViewModel"
    }

    /**
     * Property initializers and init blocks run in textual order. albumsLoadJob must stay declared
     * above this block, because loadAlbums() assigns it here and a later "= null" initializer
     * would erase that reference.
     */
    init {
        Timber.tag(TAG).d("AlbumsViewModel initialized")

        // Observe JobTracker state for backup job lifecycle
        observeJobState()

        // Check if there's an already running sync work
        checkForRunningSyncWork()

        // Check current WorkManager status immediately
        viewModelScope.launch {
            try {
                // The initial check treats both RUNNING and ENQUEUED as syncing, whatever the
                // network state. On an exception the state stays IDLE and the periodic check takes
                // over.
                val workStatus =
                    workManager.getWorkInfosForUniqueWork("SyncFilesWorker").await()
                val isSyncRunning =
                    workStatus.any { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }

                if (isSyncRunning) {
                    Timber.tag(TAG).d("Initial check: SyncFilesWorker is running, setting state to SYNCING")
                    _syncState.value = SyncState.SYNCING
                } else {
                    Timber.tag(TAG).d("Initial check: SyncFilesWorker is not running")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error checking initial sync status")
            }
        }

        loadAlbums()
    }

    /**
     * The item count sums photos and videos, so 12 photos and 3 videos give fileCount 15.
     */
    internal fun AlbumEntity.toAlbumItem(isCoverVideo: Boolean): AlbumItem {
        return AlbumItem(
            id = this.id,
            name = this.name,
            thumbnailPhotoId = this.coverFileId,
            isCoverVideo = isCoverVideo,
            itemCount = this.photosCount + this.videosCount,
            createdDate = this.createdDate,
            modifiedDate = this.lastModifiedDate
        )
    }


    /**
     * Load albums from local database with background network sync
     */
    fun loadAlbums() {
        // Only one load may run at a time. The observe step below keeps this job alive while it is
        // still collecting, so a second call during that time returns without reloading unless the
        // screen is waiting for sync. After an early return for WaitingForSync the job has
        // finished, and a later call starts a fresh load.
        if (albumsLoadJob?.isActive == true && _uiState.value !is AlbumsUiState.WaitingForSync) {
            Timber.tag(TAG).d("Albums already loading, skipping duplicate load")
            return
        }

        Timber.tag(TAG).d("Loading albums")

        albumsLoadJob?.cancel()
        albumsLoadJob = viewModelScope.launch {

            try {
                _uiState.value = AlbumsUiState.Loading

                val sortingField =
                    getPreferenceUseCase(
                        "sync_sorting_field",
                        SortingFieldType.BY_DATE.value
                    ).first()
                // Albums are shown only once the stored sorting field equals BY_ID. A missing
                // preference yields BY_DATE, so it counts as the initial sync not being finished.
                if (sortingField != SortingFieldType.BY_ID.value) {
                    Timber.tag(TAG).d("Initial file sync not completed yet (sortingField=$sortingField), showing waiting state")
                    _uiState.value = AlbumsUiState.WaitingForSync
                    return@launch
                }

                // This reads _syncState once at load time. Later changes are handled by
                // checkForRunningSyncWork, which moves only Empty or Loading screens to
                // WaitingForSync; an already shown Success list stays.
                if (_syncState.value == SyncState.SYNCING) {
                    Timber.tag(TAG).d("File sync is running (state: ${_syncState.value}), showing waiting state")
                    _uiState.value = AlbumsUiState.WaitingForSync
                    return@launch
                }

                Timber.tag(TAG).d("Initial file sync completed and not currently syncing, proceeding to load albums")

                val userId = userSessionManager.getCurrentUserId()

                // Fetch fresh data from network in the background if network is available (non-blocking)
                launch {
                    try {
                        if (networkConnectivityManager.isCurrentlyConnected()) {
                            Timber.tag(TAG).d("Fetching fresh albums from network in background")
                            syncUserAlbumsInBackground(this@AlbumsViewModel)
                        } else {
                            Timber.tag(TAG).d("Skipping background sync - no network connection")
                        }
                    } catch (e: Exception) {
                        Timber.tag(TAG).w(e, "Background sync failed - continuing with cached data")
                    }
                }

                // Load from local database immediately
                // If local DB is empty, cloud sync will populate it in the background
                albumsUseCase.observeUserAlbums(userId).collectLatest { albumEntities ->
                    // Entities become presentation models (cover types looked up in one batch);
                    // each emission replaces the full list and re-applies the current query, so an
                    // active search survives database updates.
                    AlbumsLoadBlock(this@AlbumsViewModel)(albumEntities)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error loading albums")
                _uiState.value = AlbumsUiState.Error(
                    "Failed to load albums: ${e.localizedMessage}",
                    e
                )
            }
        }
    }

    /**
     * Update search query and filter albums
     */
    fun updateSearchQuery(query: String) {
        Timber.tag(TAG).d("Updating search query: '$query'")
        _searchQuery.value = query

        // Cancel previous search debounce job
        searchDebounceJob?.cancel()

        // Debounce the actual filtering
        searchDebounceJob = viewModelScope.launch {
            // The query value updates at once, but filtering waits 500 ms after the last call.
            // Typing "a" then "ab" within that window filters once, with "ab". clearSearch() goes
            // through the same delay.
            delay(500)
            applySearchFilter()
        }
    }

    /**
     * Declared below init, so its null initializer runs after the init block. Nothing started from
     * init may assign it before that point.
     */
    private var searchDebounceJob: Job? = null

    /**
     * Clear search and show all albums
     */
    fun clearSearch() {
        Timber.tag(TAG).d("Clearing search")
        updateSearchQuery("")
    }

    /**
     * Apply current search filter to displayed albums
     */
    internal fun applySearchFilter() {
        val query = _searchQuery.value
        val filteredAlbums = if (query.isBlank()) {
            fullAlbumsList
        } else {
            fullAlbumsList.filter { album ->
                album.name.contains(query, ignoreCase = true)
            }
        }

        val currentState = _uiState.value
        // The refreshing flag is carried over from the current state, so a database emission
        // during pull-to-refresh keeps the indicator showing.
        val isRefreshing = when (currentState) {
            is AlbumsUiState.Success -> currentState.isRefreshing
            is AlbumsUiState.Empty -> currentState.isRefreshing
            else -> false
        }

        // Empty is used only when there are no albums at all. A query that matches nothing gives
        // Success with an empty list and the total count. For example, 4 albums and no match gives
        // Success([], ..., 4), letting the UI tell "no albums" apart from "no matches".
        if (filteredAlbums.isEmpty() && fullAlbumsList.isEmpty()) {
            _uiState.value = AlbumsUiState.Empty(isRefreshing = isRefreshing)
        } else {
            _uiState.value =
                AlbumsUiState.Success(
                    filteredAlbums,
                    isRefreshing,
                    query,
                    fullAlbumsList.size
                )
        }

        Timber.tag(TAG)
            .d("Applied search filter: ${fullAlbumsList.size} total, ${filteredAlbums.size} matches")
    }

    /**
     * Refresh albums from server (pull-to-refresh)
     */
    fun refreshAlbums() {
        Timber.tag(TAG).d("Refreshing albums")

        viewModelScope.launch {
            try {
                // Check network connectivity before attempting refresh
                if (!networkConnectivityManager.isCurrentlyConnected()) {
                    Timber.tag(TAG).d("Cannot refresh - no network connection")

                    // Stop the refreshing indicator without error message
                    setRefreshingFlag(false)
                    return@launch
                }

                setRefreshingFlag(true)

                // Both Success and Error clear the indicator; Loading emissions leave it set.
                albumsUseCase.syncUserAlbums().collect(RefreshAlbumsCollector(this@AlbumsViewModel))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error refreshing albums")
                setRefreshingFlag(false)
            }
        }
    }

    /**
     * Set refreshing flag in current UI state
     */
    internal fun setRefreshingFlag(isRefreshing: Boolean) {
        // Only Success and Empty carry the flag. A refresh started in Loading, WaitingForSync or
        // Error shows no indicator and leaves that state unchanged.
        val currentState = _uiState.value
        when (currentState) {
            is AlbumsUiState.Success -> {
                _uiState.value = currentState.copy(isRefreshing = isRefreshing)
            }

            is AlbumsUiState.Empty -> {
                _uiState.value = currentState.copy(isRefreshing = isRefreshing)
            }

            else -> {
                // Don't change state for other states (Loading, Error)
            }
        }
    }

    /**
     * Load items for a specific album
     */
    fun loadAlbumItems(albumId: Long) {
        Timber.d("loadAlbumItems - Starting for album: $albumId")

        // Load album entity from local database first
        viewModelScope.launch {
            try {
                val albumEntity = albumsUseCase.getAlbumById(albumId)
                Timber.tag(TAG).d("loadAlbumItems - Album from DB: id=${albumEntity?.id}, name=${albumEntity?.name}, coverFileId=${albumEntity?.coverFileId}")
                // May be null when the album is not in the local database; the file flow below is
                // still observed.
                _currentAlbum.value = albumEntity
                Timber.tag(TAG).d("loadAlbumItems - currentAlbum state set to: ${_currentAlbum.value}")

                // Fetch fresh album data (coverFileId + files) from server in background
                launch {
                    // Failures of the network sync are caught inside this child, so the local file
                    // flow keeps emitting.
                    try {
                        Timber.tag(TAG).d("Syncing album data from network for album: $albumId")
                        loadAlbumItemsInBackground(this@AlbumsViewModel, albumId)
                    } catch (e: Exception) {
                        Timber.tag(TAG)
                            .w(e, "Failed to sync album data - continuing with local data")
                    }
                }

                // Load album items from local database using Flow for real-time updates
                albumsUseCase.observeAlbumFiles(albumId).collectLatest { albumItems ->
                    // Albums contain ONLY photos/videos (no folders/shared items)
                    showLoadedAlbumItems(this@AlbumsViewModel, albumId, albumItems)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error loading album items for album $albumId")
                // On failure the list is cleared, so the viewer and grid see no stale items from
                // an earlier album.
                _albumItems.value = emptyList()
            }
        }
    }

    /**
     * Load photos by file IDs
     */
    suspend fun getPhotosByIds(fileIds: List<Long>): List<PhotoModel> {
        return try {
            // An empty ID list returns at once without a lookup. Exceptions also yield an empty
            // list, so callers cannot tell a failure from an empty result.
            if (fileIds.isNotEmpty()) {
                Timber.tag(TAG).d("getPhotosByIds: Loading ${fileIds.size} files")
                val files = albumsUseCase.getFilesByIds(fileIds)
                val photoModels = files.map { it.toPhotoModel() }
                Timber.tag(TAG)
                    .d("getPhotosByIds: Loaded ${photoModels.size} photos, ${photoModels.count { it.isVideo }} videos")
                photoModels
            } else {
                Timber.tag(TAG).d("getPhotosByIds: Empty file IDs list")
                emptyList()
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error loading photos by IDs")
            emptyList()
        }
    }


    /**
     * Open photo viewer for a specific photo in the current album
     */
    fun openPhotoViewer(photoId: Long) {
        Timber.tag(TAG).d("Opening photo viewer for photo: $photoId")

        viewModelScope.launch {
            try {
                // Get current album items (already loaded) - just convert format without sorting
                val currentItems = _albumItems.value
                // The viewer uses the items already held in _albumItems, so it can only open after
                // loadAlbumItems has emitted.
                if (currentItems.isEmpty()) {
                    Timber.tag(TAG).w("Cannot open viewer: No items loaded")
                    return@launch
                }

                // Convert to PhotoModel preserving the order from albumItems (same as grid)
                val allPageItems = currentItems.map { it.toPhotoModel() }

                // Find the index of the photo to open
                val startIndex = allPageItems.indexOfFirst { it.id == photoId }
                // The start index is the position in grid order. For example, items with ids [5,
                // 9, 12] and photoId 9 give startIndex 1 and totalCount 3.
                if (startIndex == -1) {
                    Timber.tag(TAG).w("Cannot open viewer: Photo $photoId not found in album")
                    return@launch
                }

                // Create snapshot with photos in the same order as grid
                val snapshot = PhotoViewerSnapshot(
                    photos = allPageItems,
                    selectedPhotoIndex = startIndex,
                    selectedPhotoId = photoId,
                    totalPhotosInDatabase = allPageItems.size,
                    snapshotCreatedAt = System.currentTimeMillis(),
                    syncStatusAtCreation = SyncState.COMPLETED
                )

                _photoViewerSnapshot.value = snapshot

                Timber.tag(TAG)
                    .d("Photo viewer snapshot created: ${allPageItems.size} photos, index $startIndex")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error opening photo viewer")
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
     * @param name Album name
     * @param description Optional album description
     * @param fileIds List of file IDs to add to the album
     * @param coverFileId Optional cover image file ID
     */
    fun createAlbum(
        name: String,
        description: String? = null,
        fileIds: List<Long> = emptyList(),
        coverFileId: Long? = null
    ) {
        val currentState = _createAlbumState.value
        // Duplicate calls are ignored while Loading and also after Success, until
        // resetCreateAlbumState() runs. Idle and Error both allow a new attempt.
        if (currentState is RequestState.Loading || currentState is RequestState.Success) {
            Timber.tag(TAG).d(
                "Album creation already in progress or just completed; ignoring duplicate request"
            )
            return
        }

        Timber.tag(TAG)
            .d("Creating album: $name with ${fileIds.size} files and fileIds: $fileIds")

        _createAlbumState.value = RequestState.Loading

        viewModelScope.launch {
            try {
                albumsUseCase.createAlbum(
                    name = name,
                    description = description ?: "",
                    fileIds = fileIds,
                    coverFileId = coverFileId
                ).collect(CreateAlbumCollector(this@AlbumsViewModel))
                // Albums list will auto-update via Flow when database changes
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error creating album")
                // Exceptions give a plain message without the CAN_CREATE_EMPTY prefix, even when
                // file IDs were given.
                _createAlbumState.value = RequestState.Error(
                    e.localizedMessage ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Reset create album state to Idle
     */
    fun resetCreateAlbumState() {
        _createAlbumState.value = RequestState.Idle
    }

    /**
     * Delete an album
     */
    fun deleteAlbum(albumId: Long) {
        Timber.tag(TAG).d("Deleting album: $albumId")
        viewModelScope.launch {
            try {
                // The state holds Success or Error until resetDeleteAlbumState() runs; the albums
                // list will auto-update via Flow.
                albumsUseCase.deleteAlbum(albumId).collect(DeleteAlbumCollector(this@AlbumsViewModel))
            } catch (e: Exception) {
                _deleteAlbumState.value = RequestState.Error(
                    e.localizedMessage ?: "Unknown error"
                )
                Timber.tag(TAG).e(e, "Error deleting album")
            }
        }
    }

    /**
     * Reset delete album state to Idle
     */
    fun resetDeleteAlbumState() {
        _deleteAlbumState.value = RequestState.Idle
    }

    /**
     * Update an album
     */
    fun renameAlbum(albumId: Long, newName: String, newDescription: String? = null) {
        Timber.tag(TAG).d("Updating album $albumId: name=$newName")
        viewModelScope.launch {
            try {
                // coverFileId is passed as null, and no result is published to any state flow;
                // callers learn nothing from this call except through logs.
                albumsUseCase.updateAlbum(
                    albumId = albumId,
                    name = newName,
                    description = newDescription,
                    coverFileId = null
                ).collect(RenameAlbumCollector)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error updating album")
            }
        }
    }

    /**
     * Add files to an existing album
     * @param albumId Album ID to add files to
     * @param fileIds List of file IDs to add
     * @param coverFileId Optional new cover file ID to set for the album
     */
    fun addFilesToAlbum(albumId: Long, fileIds: List<Long>, coverFileId: Long? = null) {
        Timber.tag(TAG)
            .d("Adding ${fileIds.size} files to album $albumId with coverFileId: $coverFileId")
        viewModelScope.launch {
            try {
                albumsUseCase.addFilesToAlbum(albumId, fileIds, coverFileId)
                    .collect(AddFilesToAlbumCollector(this@AlbumsViewModel))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error adding files to album")
                _addFilesToAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Remove files from an existing album
     */
    fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>) {
        Timber.tag(TAG).d("Removing ${fileIds.size} files from album $albumId")
        viewModelScope.launch {
            try {
                albumsUseCase.removeFilesFromAlbum(albumId, fileIds).collect(RemoveFilesFromAlbumCollector)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error removing files from album")
            }
        }
    }

    /**
     * @param albumId Album ID to share/unshare
     * @param enableSharing true to enable sharing and generate link, false to disable and clear link
     */
    fun shareAlbum(albumId: Long, enableSharing: Boolean) {
        Timber.tag(TAG).d("Sharing album: $albumId, enableSharing: $enableSharing")

        // Call API to create/delete public link
        viewModelScope.launch {
            try {
                albumsUseCase.shareAlbum(albumId, enableSharing).collect(ShareAlbumCollector(this@AlbumsViewModel))
            } catch (e: Exception) {
                _shareAlbumState.value = RequestState.Error(
                    e.localizedMessage ?: "Unknown error"
                )
                Timber.tag(TAG).e(e, "Error sharing album")
            }
        }
    }

    /**
     * Reset share album state to Idle
     */
    fun resetShareAlbumState() {
        _shareAlbumState.value = RequestState.Idle
    }


    /**
     * Get album entity by ID from local database
     */
    suspend fun getAlbumEntityById(albumId: Long): AlbumEntity? {
        return try {
            albumsUseCase.getAlbumById(albumId)
        } catch (e: Exception) {
            // Exceptions are logged and mapped to null, the same value returned for an album that
            // does not exist.
            Timber.tag(TAG).e(e, "Error getting album by ID: $albumId")
            null
        }
    }

    /**
     * Clean up coroutine job when ViewModel is cleared
     */
    override fun onCleared() {
        Timber.tag(TAG).d("ViewModel clearing - cancelling active jobs")
        // viewModelScope is cancelled after this as well, which also stops the periodic check and
        // the job observer.
        albumsLoadJob?.cancel()
        super.onCleared()
    }

    /**
     * Observe JobTracker state to track backup job lifecycle
     */
    private fun observeJobState() {
        viewModelScope.launch {
            // currentJob is a StateFlow, so this collector is conflated. Because states are
            // handled one at a time, the delay after Completed holds back the next state by 1 s;
            // _isJobActive is already false by then, and intermediate states during the delay may
            // be skipped.
            jobTracker.currentJob.collect(JobStateCollector(this@AlbumsViewModel))
        }
    }

    /**
     * Check if there's already a sync work running
     */
    private fun checkForRunningSyncWork() {
        viewModelScope.launch {
            Timber.tag(TAG).d("Starting periodic WorkManager sync status checks")

            // Check periodically while the scope is active
            while (isActive) {
                try {
                    // Skip if JobTracker is active (double safety check)
                    if (_isJobActive.value) {
                        Timber.tag(TAG)
                            .d("Skipping WorkManager check - JobTracker is active")
                        delay(5000)
                        continue
                    }

                    val workStatus =
                        workManager.getWorkInfosForUniqueWork("SyncFilesWorker")
                            .await()
                    val isNetworkConnected = networkConnectivityManager.isCurrentlyConnected()
                    // Unlike the initial check in init, ENQUEUED work counts as running only while
                    // the network is connected. RUNNING counts either way.
                    val isSyncRunning = workStatus.any { workInfo ->
                        workInfo.state == WorkInfo.State.RUNNING ||
                                (workInfo.state == WorkInfo.State.ENQUEUED && isNetworkConnected)
                    }

                    // Don't unmark as running here
                    if (isSyncRunning && _syncState.value == SyncState.IDLE) {
                        Timber.tag(TAG)
                            .d("WorkManager check detected running sync, updating state")
                        _syncState.value = SyncState.SYNCING
                        // If UI was showing empty state, switch to waiting state
                        if (_uiState.value is AlbumsUiState.Empty || _uiState.value is AlbumsUiState.Loading) {
                            _uiState.value = AlbumsUiState.WaitingForSync
                        }
                    } else if (!isSyncRunning && _syncState.value == SyncState.SYNCING) {
                        Timber.tag(TAG)
                            .d("WorkManager check: no sync running but state shows SYNCING, keeping state")
                    }

                    // The sorting field is read only while waiting, so passes that show albums
                    // skip this lookup.
                    if (_uiState.value is AlbumsUiState.WaitingForSync) {
                        val sortingField =
                            getPreferenceUseCase(
                                "sync_sorting_field",
                                SortingFieldType.BY_DATE.value
                            ).first()
                        if (sortingField == SortingFieldType.BY_ID.value && !isSyncRunning) {
                            Timber.tag(TAG)
                                .d("Initial file sync completed, reloading albums")
                            // COMPLETED must be set before loadAlbums(), because loadAlbums()
                            // returns to WaitingForSync while _syncState is SYNCING. Reversing
                            // these two lines would loop back into the waiting state.
                            _syncState.value = SyncState.COMPLETED
                            loadAlbums()
                        }
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Error in periodic WorkManager check")
                }

                delay(5000) // Check every 5 seconds
            }
        }
    }

    /**
     * Called when the Albums screen becomes resumed (on foreground)
     */
    fun onAlbumsScreenResumed() {
        viewModelScope.launch {
            Timber.tag(TAG).d("Albums screen resumed, checking sync status")

            // Check sync status when screen becomes active
            val workStatus =
                workManager.getWorkInfosForUniqueWork("SyncFilesWorker").await()
            val isNetworkConnected = networkConnectivityManager.isCurrentlyConnected()
            var isSyncRunning = workStatus.any { workInfo ->
                workInfo.state == WorkInfo.State.RUNNING ||
                        (workInfo.state == WorkInfo.State.ENQUEUED && isNetworkConnected)
            }
            val sortingField =
                getPreferenceUseCase(
                    "sync_sorting_field",
                    SortingFieldType.BY_DATE.value
                ).first()
            val isSortedById = sortingField == SortingFieldType.BY_ID.value

            if (isSyncRunning && _syncState.value != SyncState.SYNCING) {
                Timber.tag(TAG)
                    .d("Detected ongoing sync on screen resume (network: $isNetworkConnected), updating state")
                _syncState.value = SyncState.SYNCING
                // Same rule as the periodic check: only Empty and Loading are replaced by the
                // waiting state.
                if (_uiState.value is AlbumsUiState.Empty || _uiState.value is AlbumsUiState.Loading) {
                    _uiState.value = AlbumsUiState.WaitingForSync
                }
            } else if (!isSyncRunning && _syncState.value == SyncState.SYNCING) {
                Timber.tag(TAG)
                    .d("No sync running but state shows SYNCING, keeping state for JobTracker/EventBus")
            } else if ((_uiState.value is AlbumsUiState.WaitingForSync) &&
                isSortedById && !isSyncRunning
            ) {
                // This branch is reached only when _syncState is not SYNCING. With no sync running
                // and SYNCING set, the branch above wins, so a stale SYNCING is left for the
                // periodic check, which reloads whatever _syncState is.
                Timber.tag(TAG)
                    .d("Was waiting for sync, initial sync completed on screen resume - reloading albums")
                // Set before loadAlbums() for the same reason as in the periodic check: a SYNCING
                // value would send the load straight back to WaitingForSync.
                _syncState.value = SyncState.COMPLETED
                loadAlbums()
            } else {
                Timber.tag(TAG).d("Sync state is consistent on screen resume: ${_syncState.value}")
            }
        }
    }

    /**
     * Publishes every share state of shareAlbum() and logs it.
     */
    private class ShareAlbumCollector(private val viewModel: AlbumsViewModel) : FlowCollector<RequestState<AlbumEntity>> {
        override suspend fun emit(state: RequestState<AlbumEntity>) {
            // Every state, Idle and Loading included, is published before logging, so the UI sees
            // progress and errors. The branches below only log.
            viewModel._shareAlbumState.value = state
            when (state) {
                is RequestState.Idle -> {}
                is RequestState.Loading -> Timber.tag("AlbumsViewModel").d("Sharing album...")
                is RequestState.Success -> Timber.tag("AlbumsViewModel").d("Album shared successfully")
                is RequestState.Error -> Timber.tag("AlbumsViewModel").e("Error sharing album: ${state.message}")
            }
        }
    }
}

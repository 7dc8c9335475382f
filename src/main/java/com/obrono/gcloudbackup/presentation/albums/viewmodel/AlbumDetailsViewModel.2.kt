package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import com.obrono.gcloudbackup.util.toPhotoModel
import com.obrono.gcloudbackup.util.toPhotoModelWithMetadata
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class AlbumDetailsViewModel @Inject constructor(
    private val albumsUseCase: AlbumsUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : ViewModel() {

    private val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())

    private val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)

    private val _isLoading = MutableStateFlow(false)

    private val _syncSettled = MutableStateFlow(false)

    private val _isRefreshing = MutableStateFlow(false)

    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)

    private val _isSharedAlbum = MutableStateFlow(false)

    private val _selectedFilter = MutableStateFlow<AlbumFilter>(AlbumFilter.Default)
    val selectedFilter = _selectedFilter.asStateFlow()

    /**
     * Upstream runs only while collected and stops 5 s after the last collector leaves; reading
     * value with no collector gives the last shared result or the initial empty list.
     */
    val filteredAlbumItems: StateFlow<List<AlbumFileItem>> = combine(_albumItems, _selectedFilter) { items, filter ->
        applyFilter(items, filter)
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _groupedAlbumItems = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    /**
     * Starts as null so the first call always groups, even for an empty list.
     */
    private var lastGroupingInput: List<String>? = null

    val isMultiSelectMode: StateFlow<Boolean> = MutableStateFlow(false)
    val selectedItemIds: StateFlow<Set<Long>> = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Reports 0 outside multi-select mode even if IDs remain selected.
     */
    val selectedCount: StateFlow<Int> = combine(isMultiSelectMode, selectedItemIds) { inMultiSelectMode, ids ->
        if (inMultiSelectMode) ids.size else 0
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Current album info, kept for later refreshes
    private var currentAlbumId: Long = 0L
    private var currentShareToken: String? = null

    /**
     * Collect download completion events for as long as the view model lives.
     */
    private fun observeDownloadCompletionEvents(): Job = viewModelScope.launch {
        DownloadCompletionBroadcaster.downloadComplete.collect { batch: DownloadBatchTracker.DownloadBatch ->
            Timber.tag("AlbumDetailsViewModel").d("Download batch completed: $batch")
        }
    }

    /**
     * Update the selected filter.
     * This will trigger recomputation of filteredAlbumItems.
     */
    fun updateSelectedFilter(filter: AlbumFilter) {
        Timber.tag("AlbumDetailsViewModel").d("Updating filter to: $filter")
        _selectedFilter.value = filter
    }

    /**
     * Load album items for an album by its local database ID.
     *
     * @param albumId The local database ID of the album
     * @param showRefreshIndicator Whether to show the refresh indicator
     */
    fun loadAlbumItems(albumId: Long, showRefreshIndicator: Boolean = false) {
        Timber.tag("AlbumDetailsViewModel")
            .d("loadAlbumItems - Starting for album: $albumId, showRefreshIndicator: $showRefreshIndicator")

        currentAlbumId = albumId
        // A load by local ID always treats the album as a regular one, so the share token from an
        // earlier shared load is dropped.
        currentShareToken = null

        // Clear shared album state for regular albums
        _isSharedAlbum.value = false
        // Reset on every load so the combined observation starts from an unsettled sync state for
        // this album.
        _syncSettled.value = false

        viewModelScope.launch {
            try {
                // Only the very first load, with no items and no album yet, shows the full loading
                // state; any later call counts as a refresh and needs a network connection.
                if (_albumItems.value.isEmpty() && _currentAlbum.value == null) {
                    _isLoading.value = true
                    Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Initial load, setting isLoading = true")
                } else {
                    // Check network availability before showing refresh indicator
                    val isNetworkAvailable = networkConnectivityManager.isCurrentlyConnected()
                    // An offline refresh returns before the album is fetched or observed, so the
                    // items already shown stay as they are and only the refresh indicator is
                    // cleared.
                    if (!isNetworkAvailable) {
                        Timber.tag("AlbumDetailsViewModel").d("Cannot refresh - no network connection")
                        _isRefreshing.value = false
                        return@launch
                    }

                    if (showRefreshIndicator) {
                        _isRefreshing.value = true
                        Timber.tag("AlbumDetailsViewModel")
                            .d("loadAlbumItems - Refresh load with indicator, setting isRefreshing = true")
                    } else {
                        Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Silent refresh (no indicator)")
                    }
                }

                // Load album details
                val album = albumsUseCase.getAlbumById(albumId)
                Timber.tag("AlbumDetailsViewModel")
                    .d(
                        "loadAlbumItems - Album from DB: " +
                            "id=${album?.id}, " +
                            "name=${album?.name}, " +
                            "coverFileId=${album?.coverFileId}"
                    )
                _currentAlbum.value = album
                Timber.tag("AlbumDetailsViewModel")
                    .d("loadAlbumItems - currentAlbum state set to: ${_currentAlbum.value}")

                // The remote and local loads run as child coroutines beside the observation below,
                // so neither delays the other or the collection.
                launch {
                    loadAlbumItemsRemote(albumId)
                }

                launch {
                    loadAlbumItemsLocal(albumId)
                }

                // Observe the album files with their added date together with the sync-settled flag
                albumsUseCase.observeAlbumFilesWithAddedDate(albumId)
                    .debounce { if (it.isEmpty()) 300L else 0L }
                    .combine(_syncSettled, ::loadAlbumItemsCombiner)
                    .collectLatest { items ->
                        loadAlbumItemsCollector(albumId, items)
                    }

            } catch (e: Exception) {
                // Any failure clears the items and both progress flags so the screen does not stay
                // in a loading state.
                Timber.tag("AlbumDetailsViewModel").e(e, "Error loading album items for album $albumId")
                _albumItems.value = emptyList()
                _isLoading.value = false
                _isRefreshing.value = false
            }
        }
    }

    // --- Computed state ---

    /**
     * Update grouped items, skipping recalculation if input items are unchanged.
     */
    private suspend fun updateGroupedItems(items: List<AlbumFileItem>) {
        // Only file IDs, favourite flags and their order decide whether to regroup; a change to
        // any other field keeps the old groups. For example, ["12:true", "15:false"] against the
        // same list skips the work.
        val inputKey = items.map { "${it.file.id}:${it.file.isFavourite}" }
        if (inputKey == lastGroupingInput) {
            Timber.tag("AlbumDetailsViewModel").v("Skipping date grouping - input unchanged")
            return
        }
        lastGroupingInput = inputKey

        // Sorted newest first before grouping, so groups and the photos inside them follow date
        // taken in descending order.
        val photos = items.map { it.file.toPhotoModel(_isSharedAlbum.value) }
            .sortedByDescending { it.dateTaken }

        val grouped = PhotoGroupingUtils.groupPhotosByDate(photos)
        _groupedAlbumItems.value = grouped
        Timber.tag("AlbumDetailsViewModel").v("Date grouping updated for ${items.size} items")
    }

    fun getSelectedFiles(): List<PhotoModel> {
        // Only files that pass the current filter are returned, even if other selected IDs exist.
        return filteredAlbumItems.value
            .filter { it.file.id in selectedItemIds.value }
            .map { it.file.toPhotoModel(_isSharedAlbum.value) }
    }

    // --- Photo viewer methods ---

    /**
     * Open the photo viewer at the given photo.
     * This creates a snapshot of the current state and opens the viewer.
     *
     * @param photoId The ID of the photo to open
     */
    fun openPhotoViewer(photoId: Long) {
        Timber.tag("AlbumDetailsViewModel").d("Opening photo viewer for photo: $photoId")

        viewModelScope.launch {
            try {
                val items = filteredAlbumItems.value

                // Guard: Cannot open viewer without items
                if (items.isEmpty()) {
                    Timber.tag("AlbumDetailsViewModel").w("Cannot open viewer: No items loaded")
                    return@launch
                }

                // Get current shared album state
                val isShared = _isSharedAlbum.value

                // Convert items to PhotoModel
                val photos = if (isShared) {
                    // Shared albums use the metadata variant; both branches pass false to the
                    // conversion.
                    items.map { it.file.toPhotoModelWithMetadata(false) }
                } else {
                    items.map { it.file.toPhotoModel(false) }
                }

                // Find initial index
                val initialIndex = photos.indexOfFirst { it.id == photoId }
                // A photo hidden by the current filter is not in this list, so no viewer opens for
                // it.
                if (initialIndex == -1) {
                    Timber.tag("AlbumDetailsViewModel")
                        .w("Cannot open viewer: Photo $photoId not found in album")
                    return@launch
                }

                // Create snapshot
                val snapshot = PhotoViewerSnapshot(
                    photos = photos,
                    initialIndex = initialIndex,
                    startId = photoId,
                    totalCount = photos.size,
                    lastUpdateTime = System.currentTimeMillis(),
                    syncState = SyncState.COMPLETED
                )

                _photoViewerSnapshot.value = snapshot
                Timber.tag("AlbumDetailsViewModel")
                    .d("Photo viewer snapshot created: ${photos.size} photos, index $initialIndex, isShared=$isShared")

            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Error opening photo viewer")
            }
        }
    }

    /**
     * Close the photo viewer and clear the snapshot
     */
    fun closePhotoViewer() {
        Timber.tag("AlbumDetailsViewModel").d("Closing photo viewer")
        _photoViewerSnapshot.value = null
    }
}

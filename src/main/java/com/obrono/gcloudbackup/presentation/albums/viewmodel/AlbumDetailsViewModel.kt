/*
 * Drives one album screen, loaded either from the local database by album id or from a share
 * token, and exposes everything the UI needs as state flows. Raw album items pass through the type
 * filter into filteredAlbumItems, then into date groups keyed by year, and selection, the viewer
 * snapshot and share previews all read from those lists. Each load stores which id or token is
 * current so refreshAlbum can repeat it, and cancels the previous load through loadJob so only one
 * set of collectors feeds the item state. Deletes can wait behind a 15-second undo window,
 * favourites change optimistically and revert on failure, and selection is capped at
 * MAX_SELECTION_COUNT.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import com.obrono.gcloudbackup.util.UserSessionManager
import com.obrono.gcloudbackup.util.toPhotoModel
import com.obrono.gcloudbackup.util.toPhotoModelWithMetadata
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

/**
 * Dependencies and underscored flows marked internal rather than private can be reached from
 * elsewhere in the same module, including the helper objects this class passes itself to as
 * this@AlbumDetailsViewModel.
 */
@HiltViewModel
class AlbumDetailsViewModel @Inject constructor(
    internal val context: Context,
    internal val albumsUseCase: AlbumsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userSessionManager: UserSessionManager,
    private val networkConnectivityManager: NetworkConnectivityManager,
    internal val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    internal val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    internal val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    internal val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    internal val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    internal val setFavoriteUseCase: SetFavoriteUseCase,
    internal val createShareLinkUseCase: CreateShareLinkUseCase,
    internal val saveOpenedSharedItemUseCase: SaveOpenedSharedItemUseCase,
    internal val removeOpenedSharedItemUseCase: RemoveOpenedSharedItemUseCase,
    private val syncShareLinksUseCase: SyncShareLinksUseCase,
    val interstitialAdUtil: InterstitialAdUtil,
) : ViewModel() {

    companion object {
        /**
         * An empty list from the album files query is held this long before it is passed on, and
         * it is dropped if a non-empty list follows within the window; non-empty lists pass
         * through with no delay.
         */
        private const val EMPTY_EMISSION_DEBOUNCE_MS = 300L
        private const val TAG = "AlbumDetailsViewModel"
        /**
         * Upper bound on the number of selected ids, enforced by toggleItemSelection,
         * selectAllRemaining and selectAllInDateGroup; it also seeds the preparing batch count.
         */
        val MAX_SELECTION_COUNT = 200

        fun shouldBlinkHeaderCheckbox(
            selectedCount: Int,
            totalCount: Int,
            isGridMode: Boolean,
            allPhotosData: List<PhotoDateGroup>,
            matchesFilter: (PhotoModel) -> Boolean
        ): Boolean {
            // Outside grid mode, or with nothing selected, the checkbox never blinks.
            if (!isGridMode || selectedCount <= 0) return false
            // With no grouped data the filtered count is taken to be totalCount; otherwise every
            // photo of every group is run through matchesFilter, so the cost grows with the whole
            // grouped list.
            val filteredCount = if (allPhotosData.isEmpty()) {
                totalCount
            } else {
                allPhotosData
                    .asSequence()
                    .flatMap { group -> group.photos.asSequence() }
                    .count(matchesFilter)
            }
            // For example, 3 selected with totalCount 10 and 10 matching photos gives true; if
            // only 7 of the 10 match, 7 != 10 gives false; with totalCount 0, 2 selected of 5
            // matches gives true; selecting all 10 of 10 gives false because the selection is no
            // longer partial.
            return filteredCount != 0 && (totalCount == 0 || filteredCount == totalCount) && selectedCount < filteredCount
        }
    }

    /**
     * Zero means no album id is stored, and refreshAlbum then has nothing to reload unless a share
     * token is set.
     */
    private var currentAlbumId: Long = 0L
    /**
     * Non-null only while a token-loaded shared album is current; refreshAlbum checks it before
     * currentAlbumId, so it takes precedence.
     */
    private var currentShareToken: String? = null
    /**
     * Key of the last list that updateGroupedItems grouped, built from each item's id and
     * favourite flag; null until the first grouping runs.
     */
    private var lastGroupingInput: List<String>? = null
    /**
     * Countdown coroutine of the delete queued by queueFilesForDeletion; it is replaced on each
     * new queue call and set to null on cancel or after the delete has run.
     */
    private var pendingDeleteJob: Job? = null
    /**
     * Job of the running load coroutine from either load method; the next load cancels it, which
     * also cancels the child tasks and the collectors that load started.
     */
    private var loadJob: Job? = null

    /**
     * True only when a token-loaded album belongs to another user; it selects how file models are
     * built and forces the favourite flag to 0 in photo details.
     */
    internal val _isSharedAlbum = MutableStateFlow(false)
    val isSharedAlbum: StateFlow<Boolean> = _isSharedAlbum.asStateFlow()

    internal val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())
    val albumItems: StateFlow<List<AlbumFileItem>> = _albumItems.asStateFlow()
    internal val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)
    val currentAlbum: StateFlow<AlbumEntity?> = _currentAlbum.asStateFlow()
    /**
     * Starts true so the screen shows loading before the first load; the load methods set it to
     * true again only when neither items nor an album are held.
     */
    internal val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Reset to false at the start of each id-based load and combined with the album files flow, so
     * every change of this flag re-runs the applier with the latest items.
     */
    internal val _syncSettled = MutableStateFlow(false)

    internal val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    internal val _deleteAlbumState = MutableStateFlow<RequestState<Boolean>>(RequestState.Idle)
    val deleteAlbumState: StateFlow<RequestState<Boolean>> = _deleteAlbumState.asStateFlow()

    internal val _updateAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val updateAlbumState: StateFlow<RequestState<AlbumEntity>> = _updateAlbumState.asStateFlow()

    internal val _shareAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val shareAlbumState: StateFlow<RequestState<AlbumEntity>> = _shareAlbumState.asStateFlow()

    private val _albumAccessError = MutableStateFlow<ErrorInfo?>(null)
    val albumAccessError: StateFlow<ErrorInfo?> = _albumAccessError.asStateFlow()

    /**
     * No replay and no buffer, so an emission with no collector present is lost; callers emit from
     * a launched coroutine because emit can suspend until collectors take the value.
     */
    internal val _maxSelectionReached = kotlinx.coroutines.flow.MutableSharedFlow<Unit>()

    val maxSelectionReached = _maxSelectionReached.asSharedFlow()

    // Delete state management
    internal val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()

    // Separate state for server deletion to handle it independently
    internal val _serverDeleteState = MutableStateFlow<RequestState<ServerDeleteResult>?>(null)
    val serverDeleteState: StateFlow<RequestState<ServerDeleteResult>?> = _serverDeleteState.asStateFlow()

    // State for "Delete from Both" operations with detailed results
    internal val _bothDeleteState = MutableStateFlow<DeleteFilesBothUseCase.BothDeletionResult?>(null)
    val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult?> = _bothDeleteState.asStateFlow()

    /**
     * Cleared together with the local pending ids and the delete result by clearDeleteResult.
     */
    internal val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingBothDeleteFileIds: StateFlow<List<Long>?> = _pendingBothDeleteFileIds.asStateFlow()

    internal val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingLocalDeleteFileIds: StateFlow<List<Long>?> = _pendingLocalDeleteFileIds.asStateFlow()

    internal val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

    /**
     * The delete that is currently inside its undo window, or null; the countdown compares against
     * this value before it deletes anything.
     */
    private val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)
    val pendingDeleteOperation: StateFlow<PendingDeleteOperation?> = _pendingDeleteOperation.asStateFlow()

    // Filter state for the album details screen
    private val _selectedFilter = MutableStateFlow(AlbumFilter.ALL)
    val selectedFilter: StateFlow<AlbumFilter> = _selectedFilter.asStateFlow()

    /**
     * Filtered album items based on the selected filter.
     * ALL: all items, PHOTO: only PHOTO category, VIDEO: only VIDEO category, AUDIO: only AUDIO category.
     */
    val filteredAlbumItems: StateFlow<List<AlbumFileItem>> = combine(
        _albumItems,
        _selectedFilter
    ) { items, filter ->
        filterAlbumItems(items, filter)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered items grouped by date
    private val _groupedAlbumItems = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    /**
     * Keyed by year, each holding that year's date groups; the date-group selection methods look a
     * group up by year and then by dateString.
     */
    val groupedAlbumItems: StateFlow<Map<String, List<PhotoDateGroup>>> = _groupedAlbumItems.asStateFlow()

    init {
        // Re-group whenever the filtered items change; a newer emission cancels the running grouping
        viewModelScope.launch {
            // This collector keeps filteredAlbumItems subscribed for the whole life of the view
            // model, so the WhileSubscribed timeout never stops it and its value stays current for
            // the methods that read it synchronously.
            filteredAlbumItems.collectLatest { items ->
                GroupedItemsUpdater(this@AlbumDetailsViewModel)(items)
            }
        }
        // The collection lasts until viewModelScope is cancelled when the view model is cleared.
        observeDownloadCompletionEvents()
        // Runs in its own coroutine until the task returns or the scope is cancelled.
        viewModelScope.launch { PeriodicCleanupTask()() }
    }

    internal val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    internal val _selectedItemIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedItemIds: StateFlow<Set<Long>> = _selectedItemIds.asStateFlow()

    val selectedCount: StateFlow<Int> = SetSizeFlow(_selectedItemIds)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Collect download completion events for as long as the view model lives.
     */
    private fun observeDownloadCompletionEvents(): Job = viewModelScope.launch {
        // Each completion event is handed to a DownloadCompletionCollector built around this view
        // model.
        DownloadCompletionBroadcaster.downloadComplete.collect(DownloadCompletionCollector(this@AlbumDetailsViewModel))
    }

    /**
     * Update the selected filter.
     * This will trigger recomputation of filteredAlbumItems.
     */
    fun updateSelectedFilter(filter: AlbumFilter) {
        Timber.tag("AlbumDetailsViewModel").d("Updating filter to: $filter")
        // StateFlow skips a value equal to the current one, so choosing the filter that is already
        // active does not re-run filtering or grouping.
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

        // Stored before the coroutine starts, so refreshAlbum sees the id even if this load
        // returns early; clearing the token makes refreshAlbum take the id branch afterwards.
        currentAlbumId = albumId
        currentShareToken = null

        // Clear shared album state for regular albums
        _isSharedAlbum.value = false
        // The settled flag restarts at false on every load, so the first items combined below are
        // paired with false until something sets it true.
        _syncSettled.value = false

        viewModelScope.launch {
            try {
                // Only a screen holding neither items nor an album counts as an initial load; any
                // other call is treated as a refresh and requires a network connection.
                if (_albumItems.value.isEmpty() && _currentAlbum.value == null) {
                    _isLoading.value = true
                    Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Initial load, setting isLoading = true")
                } else {
                    // Check network availability before showing refresh indicator
                    val isNetworkAvailable = networkConnectivityManager.isCurrentlyConnected()
                    // An offline refresh returns before loadJob is touched, so the earlier load
                    // keeps its collectors and the items on screen stay as they are.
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

                // Stop the earlier load's collectors before this load starts its own
                loadJob?.cancel()
                // This is the Job of the coroutine launched above, so cancelling it later stops
                // the album fetch, both child launches and the files collector together.
                loadJob = coroutineContext[Job]

                // Load album details
                val album = albumsUseCase.getAlbumById(albumId)
                Timber.tag("AlbumDetailsViewModel")
                    .d(
                        "loadAlbumItems - Album from DB: " +
                            "id=${album?.id}, " +
                            "name=${album?.name}, " +
                            "coverFileId=${album?.coverFileId}"
                    )
                // Stored before the child tasks start, so ownership checks and preview building
                // that read currentAlbum see this album; a null result from the database is stored
                // as well.
                _currentAlbum.value = album
                Timber.tag("AlbumDetailsViewModel")
                    .d("loadAlbumItems - currentAlbum state set to: ${_currentAlbum.value}")

                // Both tasks run as children of this load coroutine, in parallel with the files
                // collection below, and end when this load is cancelled.
                launch {
                    AlbumItemsSyncAndCollect(this@AlbumDetailsViewModel, albumId).run()
                }

                launch {
                    AlbumObservationTask(albumId, this@AlbumDetailsViewModel).run()
                }

                // Observe the album files with their added date together with the sync-settled flag
                albumsUseCase.observeAlbumFilesWithAddedDate(albumId)
                    .debounce { if (it.isEmpty()) EMPTY_EMISSION_DEBOUNCE_MS else 0L }
                    .combine(_syncSettled) { items, settled -> AlbumItemsPairer()(items, settled) }
                    .collectLatest { items ->
                        AlbumItemsApplier(this@AlbumDetailsViewModel, albumId)(items)
                    }

            } catch (e: Exception) {
                // Cancellation caused by the next load is rethrown, so the items it is about to
                // replace are not cleared first; any other failure empties the list and clears
                // both indicators.
                if (e is CancellationException) throw e
                Timber.tag("AlbumDetailsViewModel").e(e, "Error loading album items for album $albumId")
                _albumItems.value = emptyList()
                _isLoading.value = false
                _isRefreshing.value = false
            }
        }
    }

    /**
     * Update grouped items, skipping recalculation if input items are unchanged.
     */
    internal suspend fun updateGroupedItems(items: List<AlbumFileItem>) {
        // For example, items with ids 5 and 9 where only 9 is a favourite give the key ["5:0",
        // "9:1"]; a change to any other field of an item, with the same ids in the same order,
        // leaves the key equal and skips regrouping.
        val inputKey = items.map { "${it.file.id}:${it.file.isFavourite}" }
        if (inputKey == lastGroupingInput) {
            Timber.tag("AlbumDetailsViewModel").v("Skipping date grouping - input unchanged")
            return
        }
        lastGroupingInput = inputKey

        // The shared-album flag is read at call time, so a change of that flag alone does not
        // regroup until the key changes; the list is sorted with
        // ModificationDateDescendingComparator before it is grouped.
        val photos = items.map { it.file.toPhotoModel(_isSharedAlbum.value) }
            .sortedWith(ModificationDateDescendingComparator())

        val grouped = PhotoGroupingUtils.groupPhotosByDate(photos)
        _groupedAlbumItems.value = grouped
        Timber.tag("AlbumDetailsViewModel").v("Date grouping updated for ${items.size} items")
    }

    /**
     * Reads the filtered list, so selected ids hidden by the current filter are left out of the
     * result.
     */
    fun getSelectedFiles(): List<PhotoModel> {
        return filteredAlbumItems.value
            .filter { it.file.id in selectedItemIds.value }
            .map { it.file.toPhotoModel(_isSharedAlbum.value) }
    }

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
                // The snapshot copies the filtered list as it is now; later changes to the items
                // or the filter do not alter a viewer that is already open.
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
                    // Shared albums use the metadata variant of the conversion; both branches pass
                    // false where updateGroupedItems passes the shared-album flag.
                    items.map { it.file.toPhotoModelWithMetadata(false) }
                } else {
                    items.map { it.file.toPhotoModel(false) }
                }

                // Find initial index
                val initialIndex = photos.indexOfFirst { it.id == photoId }
                // An id outside the filtered list, such as one hidden by the current filter,
                // returns without touching any existing snapshot.
                if (initialIndex == -1) {
                    Timber.tag("AlbumDetailsViewModel")
                        .w("Cannot open viewer: Photo $photoId not found in album")
                    return@launch
                }

                // Create snapshot
                val snapshot = PhotoViewerSnapshot(
                    photos = photos,
                    selectedPhotoIndex = initialIndex,
                    selectedPhotoId = photoId,
                    totalPhotosInDatabase = photos.size,
                    snapshotCreatedAt = System.currentTimeMillis(),
                    syncStatusAtCreation = SyncState.COMPLETED
                )

                // totalPhotosInDatabase holds the filtered count, and the sync state is always
                // recorded as COMPLETED.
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
        // A null snapshot is how the UI learns the viewer is closed; the next openPhotoViewer
        // builds a fresh one from the filtered list.
        _photoViewerSnapshot.value = null
    }

    fun deleteAlbum(albumId: Long) {
        Timber.tag("AlbumDetailsViewModel").d("Deleting album: $albumId")
        viewModelScope.launch {
            try {
                // Loading is set before collection starts; later states come through
                // DeleteAlbumStateCollector, and a thrown exception becomes Error with its message
                // or a fixed fallback text.
                _deleteAlbumState.value = RequestState.Loading
                albumsUseCase.deleteAlbum(albumId).collect(DeleteAlbumStateCollector(this@AlbumDetailsViewModel))
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception deleting album")
                _deleteAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun loadAlbumForEditing(albumId: Long) {
        Timber.tag("AlbumDetailsViewModel").d("Loading album for editing: $albumId")
        // Editing uses the same path as a silent load, so with items already held it becomes a
        // refresh that needs network.
        loadAlbumItems(albumId)
    }

    fun loadAlbumWithToken(token: String, showRefreshIndicator: Boolean = false) {
        Timber.tag("AlbumDetailsViewModel").d("Loading shared album with token, showRefreshIndicator: $showRefreshIndicator")
        
        // Store token for potential refresh
        currentShareToken = token
        // A zero album id together with a stored token makes refreshAlbum repeat this token load.
        currentAlbumId = 0L // Reset album ID since we're using token
        // Because the album is cleared here, the check below treats the call as an initial load
        // whenever the item list is empty, even when it is a refresh.
        _currentAlbum.value = null // Clear current album
        
        viewModelScope.launch {
            try {
                // Show loading based on whether we have data and showRefreshIndicator flag
                if (_albumItems.value.isEmpty() && _currentAlbum.value == null) {
                    _isLoading.value = true
                    Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Initial load, setting isLoading = true")
                } else {
                    // Refresh operation - check network first, then show pull-to-refresh indicator only if requested
                    val isConnected = networkConnectivityManager.isCurrentlyConnected()
                    if (!isConnected) {
                        Timber.tag("AlbumDetailsViewModel").d("Cannot refresh shared album - no network connection")
                        _isRefreshing.value = false
                        return@launch
                    }
                    
                    if (showRefreshIndicator) {
                        _isRefreshing.value = true
                        Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Refresh load with indicator, setting isRefreshing = true")
                    } else {
                        // Silent refresh - don't show any indicators
                        Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Silent refresh (no indicator)")
                    }
                }
                
                // Stop the earlier load's collectors before this load starts its own
                loadJob?.cancel()
                // Same handover as in loadAlbumItems: the earlier load is cancelled only here,
                // after the network check has passed.
                loadJob = coroutineContext[Job]

                // Get the album first to populate info
                val albumDetails = albumsUseCase.getAlbumByShareToken(token)
                if (albumDetails != null) {
                    val loadedAlbum = albumDetails.album
                    val ownerName = albumDetails.ownerName
                    
                    _currentAlbum.value = loadedAlbum
                    Timber.tag("AlbumDetailsViewModel").d("Loaded shared album: ${loadedAlbum.name} (ID: ${loadedAlbum.id}), owner: $ownerName")
                    
                    // Check if current user is the owner of this shared album
                    val isOwner = isCurrentUserOwner()
                    // isCurrentUserOwner reads currentAlbum, so the album has to be stored first;
                    // the flag is false only when the album's userId equals the session user id.
                    _isSharedAlbum.value = !isOwner
                    Timber.tag("AlbumDetailsViewModel").d("Album ownership check: isSharedAlbum = ${_isSharedAlbum.value}")
                    
                    // Load album items
                    // Items, loading flags and the opened-shared-album record follow each state.
                    albumsUseCase.loadAlbumItemsWithToken(token).collectLatest { result ->
                        SharedAlbumStateHandler(this@AlbumDetailsViewModel, loadedAlbum, token, ownerName)(result)
                    }
                } else {
                    _isLoading.value = false
                    _isRefreshing.value = false
                    Timber.tag("AlbumDetailsViewModel").e("Album not found or link is invalid")
                }
            } catch (httpException: HttpException) {
                _isLoading.value = false
                _isRefreshing.value = false
                
                // Only a 404 starts the removal task and sets the access error; other HTTP codes
                // only clear the indicators.
                if (httpException.code() == 404) {
                    Timber.tag("AlbumDetailsViewModel").w("Album not found (404) - album might be deleted or no longer shared")
                    
                    // Attempt album recovery in the background
                    currentShareToken?.let { token ->
                        viewModelScope.launch {
                            // Launched in viewModelScope rather than as a child of this load, so
                            // cancelling loadJob does not stop it.
                            InvalidSharedAlbumRemover(this@AlbumDetailsViewModel, token).run()
                        }
                    }
                    
                    // The message is resolved from resources at this point, and the resource id is
                    // kept alongside it.
                    _albumAccessError.value = ErrorInfo(
                        type = ErrorType.ALBUM_NOT_FOUND,
                        message = context.getString(R.string.album_unavailable),
                        messageResId = R.string.album_unavailable
                    )
                }
            } catch (e: Exception) {
                // HttpException is caught by the clause above, so only other failures arrive here;
                // cancellation is rethrown, as in loadAlbumItems.
                if (e is CancellationException) throw e
                _isLoading.value = false
                _isRefreshing.value = false
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception loading shared album")
            }
        }
    }
    

    fun refreshAlbum() {
        Timber.tag("AlbumDetailsViewModel").d("refreshAlbum - token: ${currentShareToken != null}, albumId: $currentAlbumId")
        // A stored token wins over a stored id; both reloads show the refresh indicator, and
        // either returns without reloading when there is no network.
        when {
            currentShareToken != null -> {
                Timber.tag("AlbumDetailsViewModel").d("Refreshing shared album with token")
                loadAlbumWithToken(currentShareToken!!, showRefreshIndicator = true)
            }
            currentAlbumId > 0L -> {
                Timber.tag("AlbumDetailsViewModel").d("Refreshing album with ID: $currentAlbumId")
                loadAlbumItems(currentAlbumId, showRefreshIndicator = true)
            }
            else -> {
                Timber.tag("AlbumDetailsViewModel").w("Cannot refresh - no valid album context stored")
            }
        }
    }
    

    fun syncUserAlbums() {
        Timber.tag("AlbumDetailsViewModel").d("Syncing user albums after file deletion")
        viewModelScope.launch {
            try {
                // Every emission goes to AlbumSyncLogCollector; any failure is only logged.
                albumsUseCase.syncUserAlbums().collect(AlbumSyncLogCollector)
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception syncing albums after deletion")
            }
        }
    }

    fun updateAlbum(albumId: Long, name: String, description: String?, coverFileId: Long?) {
        Timber.tag("AlbumDetailsViewModel").d("Updating album: $albumId with name: $name")
        viewModelScope.launch {
            try {
                _updateAlbumState.value = RequestState.Loading

                val result = albumsUseCase.updateAlbum(
                    albumId = albumId,
                    name = name,
                    description = description,
                    coverFileId = coverFileId
                )

                // States after Loading come from UpdateAlbumCollector; returning to Idle is left
                // to resetUpdateAlbumState.
                result.collect(UpdateAlbumCollector(this@AlbumDetailsViewModel))
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception updating album")
                _updateAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun shareAlbum(albumId: Long, enableSharing: Boolean) {
        Timber.tag("AlbumDetailsViewModel")
            .d("Sharing album: $albumId, enableSharing: $enableSharing")
        viewModelScope.launch {
            try {
                _shareAlbumState.value = RequestState.Loading

                val result = albumsUseCase.shareAlbum(
                    albumId = albumId,
                    enableSharing = enableSharing
                )

                // States after Loading come from ShareAlbumCollector; returning to Idle is left to
                // resetShareAlbumState.
                result.collect(ShareAlbumCollector(this@AlbumDetailsViewModel))
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception sharing album")
                _shareAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Reset share album state to idle
     */
    fun resetShareAlbumState() {
        _shareAlbumState.value = RequestState.Idle
    }

    /**
     * Reset update album state to idle
     */
    fun resetUpdateAlbumState() {
        _updateAlbumState.value = RequestState.Idle
    }

    /**
     * Clear album access error state
     */
    fun clearAlbumAccessError() {
        _albumAccessError.value = null
    }

    /**
     * Enable multi-select mode
     */
    fun enableMultiSelectMode() {
        Timber.tag("AlbumDetailsViewModel").d("Enabling multi-select mode")
        _isMultiSelectMode.value = true
    }

    /**
     * Disable multi-select mode and clear selections
     */
    fun disableMultiSelectMode() {
        Timber.tag("AlbumDetailsViewModel").d("Disabling multi-select mode")
        // Selections are cleared together with the mode, unlike clearSelections, which keeps the
        // mode on.
        _isMultiSelectMode.value = false
        _selectedItemIds.value = emptySet()
    }

    /**
     * Toggle selection for a specific item
     * @return true if selection was successful, false if max limit reached
     */
    fun toggleItemSelection(itemId: Long): Boolean {
        // Works on a copy and assigns the new set, because StateFlow only notifies collectors when
        // the assigned value differs from the current one.
        val currentSelected = _selectedItemIds.value.toMutableSet()

        return if (currentSelected.contains(itemId)) {
            // Deselect
            currentSelected.remove(itemId)
            Timber.tag("AlbumDetailsViewModel")
                .d("Item $itemId deselected, total selected: ${currentSelected.size}")
            _selectedItemIds.value = currentSelected
            true
        } else {
            // Try to select
            if (currentSelected.size >= MAX_SELECTION_COUNT) {
                // Only adding is blocked at the cap; deselecting always succeeds. For example,
                // with 200 selected, selecting another id returns false and emits the event, while
                // deselecting one drops the count to 199.
                Timber.tag("AlbumDetailsViewModel")
                    .w("Cannot select item $itemId - max limit of $MAX_SELECTION_COUNT reached")
                // Emit max-selection-reached event
                viewModelScope.launch {
                    _maxSelectionReached.emit(Unit)
                }
                false
            } else {
                currentSelected.add(itemId)
                Timber.tag("AlbumDetailsViewModel")
                    .d("Item $itemId selected, total selected: ${currentSelected.size}")

                _selectedItemIds.value = currentSelected
                true
            }
        }
    }

    /**
     * Clear all selections
     */
    fun clearSelections() {
        Timber.tag("AlbumDetailsViewModel").d("Clearing all selections")
        // Multi-select mode stays on; only the selected ids are emptied.
        _selectedItemIds.value = emptySet()
    }

    /**
     * Select all remaining photos up to the max limit
     * @return the number of photos that were added to selection
     */
    fun selectAllRemaining(): Int {
        Timber.tag("AlbumDetailsViewModel").d("selectAllRemaining called")

        val currentSelected = _selectedItemIds.value.toMutableSet()
        // For example, 195 selected with 20 unselected filtered items gives a capacity of 5, so
        // the first 5 unselected ids in filtered order are added and 5 is returned.
        val remainingCapacity = MAX_SELECTION_COUNT - currentSelected.size

        if (remainingCapacity <= 0) {
            Timber.tag("AlbumDetailsViewModel").d("Already at max selection limit")
            return 0
        }

        // Get all item IDs from current items
        val allItemIds = filteredAlbumItems.value.map { it.file.id }

        // Find items that aren't already selected
        val unselectedItems = allItemIds.filter { it !in currentSelected }

        // Take only as many as we can add
        val itemsToAdd = unselectedItems.take(remainingCapacity)

        currentSelected.addAll(itemsToAdd)
        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Added ${itemsToAdd.size} items. Total selected: ${currentSelected.size}")

        return itemsToAdd.size
    }

    /**
     * Select all photos in a specific date group (for a specific year)
     * @param year The year containing the date group  
     * @param dateString The formatted date string to select all photos for
     * @return true if ALL photos in the day were selected, false if partial/none selected due to limit
     */
    fun selectAllInDateGroup(year: String, dateString: String): Boolean {
        Timber.tag("AlbumDetailsViewModel")
            .d("selectAllInDateGroup called - year: $year, date: $dateString")

        // Ensure multi-select mode is enabled
        if (!_isMultiSelectMode.value) {
            // Multi-select mode is switched on before the lookup, so it stays on even when the
            // group is not found.
            enableMultiSelectMode()
        }

        // Groups come from the grouped map, which follows the filtered list, so only photos
        // visible under the current filter are selected.
        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString }
        if (dateGroup == null) {
            Timber.tag("AlbumDetailsViewModel")
                .w("Date group not found: $year - $dateString")
            return false
        }

        // Remaining selection capacity
        val currentSelected = _selectedItemIds.value.toMutableSet()
        // This is compared with the number of group ids that are not yet selected.
        val remainingCapacity = MAX_SELECTION_COUNT - currentSelected.size

        // Get all photo IDs from the date group
        val photoIds = dateGroup.photos.map { it.id }

        // Ids already selected are left alone and do not use up capacity.
        val unselectedIds = photoIds.filter { it !in currentSelected }

        // Select as many photos from this group as the remaining capacity allows
        val selectedCount = if (remainingCapacity >= unselectedIds.size) {
            currentSelected.addAll(unselectedIds)
            // When everything fits, the count is the whole group, including ids that were selected
            // before this call.
            photoIds.size
        } else {
            // The ids not yet selected are taken from the front of the group. For example, with a
            // capacity of 3 and a group of 5 with none selected, the first 3 ids are taken and the
            // count is 3.
            currentSelected.addAll(unselectedIds.take(remainingCapacity))
            // Another example: a group of 5 with 2 already selected and capacity 1 adds one id,
            // and the count is 5 - 3 + 1 = 3.
            photoIds.size - unselectedIds.size + remainingCapacity
        }

        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Selected $selectedCount of ${photoIds.size} photos from date group $dateString. Total: ${currentSelected.size}")

        // A partly selected group emits the max-selection event; a group that ends fully selected
        // returns true even if no new id was added.
        if (selectedCount < photoIds.size) {
            viewModelScope.launch {
                _maxSelectionReached.emit(Unit)
            }
        }

        return selectedCount == photoIds.size
    }

    /**
     * Deselect all photos in a specific date group
     */
    fun deselectAllInDateGroup(year: String, dateString: String) {
        Timber.tag("AlbumDetailsViewModel")
            .d("deselectAllInDateGroup called - year: $year, date: $dateString")

        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString }
        if (dateGroup == null) {
            Timber.tag("AlbumDetailsViewModel")
                .w("Date group not found: $year - $dateString")
            return
        }

        val currentSelected = _selectedItemIds.value.toMutableSet()
        val photoIds = dateGroup.photos.map { it.id }.toSet()

        // Remove all photos from this date group
        currentSelected.removeAll(photoIds)
        // Ids outside this group stay selected, and multi-select mode is not changed.
        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Deselected ${photoIds.size} photos from date group $dateString. Remaining: ${currentSelected.size}")
    }

    /**
     * Check if all photos in a date group are selected
     * @param year The year containing the date group
     * @param dateString The formatted date string to check
     */
    fun areAllPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString } ?: return false
        val photoIds = dateGroup.photos.map { it.id }
        // An empty group counts as fully selected, while a missing group returns false.
        return photoIds.all { it in _selectedItemIds.value }
    }

    fun areAnyPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val selectedIds = _selectedItemIds.value
        val group = _groupedAlbumItems
            .value[year]
            ?.firstOrNull { it.dateString == dateString }
            ?: return false

        // False when the group is missing or when none of its photos is selected.
        return group.photos.any { photo -> photo.id in selectedIds }
    }

    suspend fun getThumbnailUrl(
        photoId: Long,
        isVideo: Boolean,
        loadLargeThumbnail: Boolean = false
    ): String? {
        return try {
            // Looks in the unfiltered items, so ids hidden by the current filter still resolve; an
            // unknown id gives null.
            val albumItem = _albumItems.value.find { it.file.id == photoId }
            if (albumItem == null) {
                Timber.tag("AlbumDetailsViewModel")
                    .d("getThumbnailUrl - File not found in album items: $photoId")
                return null
            }

            // Video always uses videoThumb whatever the size asked for; a photo gets largeThumb
            // when the large one is requested and smallThumb otherwise.
            val url = if (loadLargeThumbnail && isVideo) albumItem.file.videoThumb
            else if (loadLargeThumbnail) albumItem.file.largeThumb
            else if (isVideo) albumItem.file.videoThumb
            else albumItem.file.smallThumb

            Timber.tag("AlbumDetailsViewModel")
                .d("getThumbnailUrl - photoId: $photoId, isVideo: $isVideo, large: $loadLargeThumbnail, url: ${url?.take(50)}")
            return url

        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel")
                .e(e, "Error getting thumbnail URL for photo $photoId")
            null
        }
    }

    suspend fun getPhotoDetailsForAlbum(photoId: Long): PhotoDetailsResult? {
        return try {
            // Built only from the album item already held, with no further lookup; an unknown id
            // gives null, and for a shared album the favourite flag is reported as 0 whatever the
            // file holds.
            val albumItem = _albumItems.value.find { it.file.id == photoId }

            if (albumItem == null) {
                Timber.tag("AlbumDetailsViewModel").w("Photo details not found for ID: $photoId")
                null
            } else {
                val file = albumItem.file
                PhotoDetailsResult(
                    id = file.id,
                    name = file.name,
                    deviceName = "Device ${file.deviceID}",
                    filePath = file.filePath,
                    size = file.size,
                    extension = file.extension,
                    creationDate = file.creationDate,
                    null,
                    modificationDate = file.modificationDate,
                    null,
                    fileType = file.fileType,
                    isFavourite = if (_isSharedAlbum.value) 0 else file.isFavourite,
                    isColdStorage = file.isColdStorage,
                    isVideo = file.fileType == AlbumConstants.FILE_TYPE_VIDEO,
                    width = file.width,
                    height = file.height,
                    make = file.make,
                    model = file.model,
                    dateTaken = file.dateTaken,
                    gpsLatitude = file.gpsLatitude,
                    gpsLongitude = file.gpsLongitude,
                    location = file.location
                )
            }
        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel")
                .e(e, "Error getting photo details for album photo $photoId")
            null
        }
    }

    /**
     * Looks in the unfiltered items, like getThumbnailUrl, so the current filter does not hide an
     * item from this lookup.
     */
    fun getAlbumItemById(photoId: Long): AlbumFileItem? {
        return try {
            _albumItems.value.find { it.file.id == photoId }
        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel").e(e, "Error getting album item by ID: $photoId")
            null
        }
    }

    suspend fun isCurrentUserOwner(): Boolean {
        val currentUserId = userSessionManager.getCurrentUserId()
        // Returns false until an album is loaded; after that it compares the album's userId with
        // the session user id.
        val album = _currentAlbum.value ?: return false
        return currentUserId == album.userId
    }

    // Up to four preview files: the cover file first, then the remaining items, newest first.
    internal fun buildAlbumPreviewFiles(
        albumItems: List<AlbumFileItem>,
        coverFileId: Long?
    ): List<SharedItemPreviewFile> {
        // Builds at most four entries, and an empty album gives an empty list.
        if (albumItems.isEmpty()) return emptyList()

        val result = mutableListOf<SharedItemPreviewFile>()
        val usedIds = mutableSetOf<Long>()

        // A cover id that is not in the list adds nothing, so all four slots then go to the newest
        // items.
        if (coverFileId != null) {
            albumItems.firstOrNull { it.file.id == coverFileId }?.let { item ->
                result += SharedItemPreviewFile(
                    id = item.file.id,
                    name = item.file.name ?: "",
                    type = item.file.fileType ?: 0,
                    smallThumb = item.file.smallThumb,
                    largeThumb = item.file.largeThumb,
                    videoThumb = item.file.videoThumb
                )
                usedIds.add(item.file.id)
            }
        }

        // For example, with the cover found among 10 items, 3 more come from the other 9; with
        // only 2 items including the cover, the result has 2 entries.
        val remaining = 4 - result.size
        if (remaining > 0) {
            albumItems
                .filter { it.file.id !in usedIds }
                .sortedByDescending {
                    // Items without a creation date fall back to their modification date for
                    // ordering.
                    it.file.creationDate ?: it.file.modificationDate
                }
                .take(remaining)
                .forEach { item ->
                    result += SharedItemPreviewFile(
                        id = item.file.id,
                        name = item.file.name ?: "",
                        type = item.file.fileType ?: 0,
                        smallThumb = item.file.smallThumb,
                        largeThumb = item.file.largeThumb,
                        videoThumb = item.file.videoThumb
                    )
                }
        }

        return result
    }

    // ===== AlbumGrid Actions =====
    fun removeItemsFromAlbum(itemIds: List<Long>) {
        viewModelScope.launch {
            try {
                // Only the owner may remove items; because the check reads currentAlbum, it also
                // fails before any album is loaded.
                if (!isCurrentUserOwner()) {
                    Timber.tag("AlbumDetailsViewModel")
                        .w("User is not the owner of this album, cannot remove items")
                    return@launch
                }

                // Uses the loaded album's id rather than taking an id from the caller.
                val albumId = _currentAlbum.value?.id ?: return@launch
                Timber.tag("AlbumDetailsViewModel")
                    .d("Removing ${itemIds.size} items from album $albumId")

                val response = albumsUseCase.removeFilesFromAlbum(albumId, itemIds)
                // On success the album is reloaded and multi-select ends.
                response.collectLatest { result ->
                    RemoveItemsResultHandler(this@AlbumDetailsViewModel, albumId)(result)
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception removing items from album")
            }
        }
    }

    fun deleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Delete files requested: ${fileIds.size}, option: $deleteOption")
            // Runs the delete at once with no undo window, unlike queueFilesForDeletion.
            runDeleteFiles(fileIds, deleteOption)
        }
    }

    fun handleBothDeletePermissionResult(fileIds: List<Long?>, permissionGranted: Boolean) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Both-delete permission result for $fileIds: $permissionGranted")
            // Null ids are dropped before the task runs.
            BothDeletePermissionTask(fileIds.filterNotNull(), permissionGranted, this@AlbumDetailsViewModel).run()
        }
    }

    fun handleLocalDeletePermissionResult(fileIds: List<Long?>, permissionGranted: Boolean) {
        viewModelScope.launch {
            Timber.tag("AlbumDetailsViewModel")
                .d("Local-delete permission result for $fileIds: $permissionGranted")
            // Null ids are dropped before the task runs.
            LocalDeletePermissionTask(fileIds.filterNotNull(), permissionGranted, this@AlbumDetailsViewModel).run()
        }
    }

    fun clearDeleteResult() {
        // Clears the result and both pending id lists together, so the next delete starts with
        // none of them set.
        _deleteResult.value = null
        _pendingBothDeleteFileIds.value = null
        _pendingLocalDeleteFileIds.value = null
    }

    /**
     * Download files using the download manager use case.
     *
     * @param photoIds List of photo IDs to download
     * @param hasVideos Whether the selection contains videos
     * @return BatchDownloadResult
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean
    ): BatchDownloadResult {
        // An empty list fails at once, without the banner being shown.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Show "Downloading..." banner immediately
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, isRestore = false)

        return try {
            // The banner is already Downloading when the use case runs; this method hides it only
            // when the result reports cold storage files and an empty download id list.
            val result = downloadFilesWithManagerUseCase(photoIds, hasVideos)

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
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
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // Hide banner if all files are in cold storage
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Report partial completion with cold storage info
                    if (result.downloadIds.isNotEmpty()) {
                        // For example, 2 queued, 1 already on the device and 3 in cold storage
                        // give a total of 6; with none queued, the result is a Success with zero
                        // downloads and the cold storage count as its total.
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        BatchDownloadResult.Success(
                            downloadCount = 0,
                            totalCount = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            // Map unknown exceptions to ErrorInfo
            val errorInfo = try {
                // Mapping is guarded on its own, so a failure while mapping still yields Failed,
                // with null errorInfo.
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Download files using the download manager use case.
     * This version accepts file metadata directly.
     *
     * @param photoIds List of photo IDs to download
     * @param hasVideos Whether the selection contains videos
     * @param fileMetadataMap Map of photoId -> FileMetadata
     * @return BatchDownloadResult
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean,
        fileMetadataMap: Map<Long, FileMetadata>?
    ): BatchDownloadResult {
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Show "Downloading..." banner immediately
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, isRestore = false)

        return try {
            // Passes null as the third argument and the metadata map as the fourth; the map itself
            // may be null.
            val result = downloadFilesWithManagerUseCase(photoIds, hasVideos, null, fileMetadataMap)

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // Hide banner if all files are in cold storage
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size,
                        hasColdStorageFiles = result.hasColdStorageFiles
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // Hide banner if all files are in cold storage
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Report partial completion with cold storage info
                    if (result.downloadIds.isNotEmpty()) {
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        BatchDownloadResult.Success(
                            downloadCount = 0,
                            totalCount = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch download: ${e.message}")
            // Map unknown exceptions to ErrorInfo
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    suspend fun restoreFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean = false
    ): BatchDownloadResult {
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to restore")
        }

        // The banner is marked as a restore, and the use case gets "restore" as its third argument
        // where the download calls pass nothing or null.
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, isRestore = true)

        return try {
            when (val result = downloadFilesWithManagerUseCase(photoIds, hasVideos, "restore")) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Only cold storage files in a successful operation
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // Only the restore path carries restoredToDownloads from the use case result
                    // into the batch result.
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        // Only cold storage files remaining
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    if (result.downloadIds.isNotEmpty()) {
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    } else {
                        BatchDownloadResult.Success(
                            downloadCount = 0,
                            totalCount = result.coldStorageFiles.size,
                            hasColdStorageFiles = true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch restore: ${e.message}")
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Show download progress banner
     */
    fun showDownloadBanner(count: Int, isRestore: Boolean = false) {
        // Sets the banner directly, without calling any use case.
        _downloadBannerState.value = DownloadBannerState.Downloading(count, isRestore)
    }

    /**
     * Hide download progress banner
     */
    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    /**
     * Show instant success banner for files that already exist locally - NO DOWNLOAD
     */
    fun showDownloadCompleteForExistingFiles(count: Int, isRestore: Boolean = false) {
        // Goes straight to Success without passing through Downloading.
        _downloadBannerState.value = DownloadBannerState.Success(count, isRestore)
    }

    /**
     * Check which files exist locally in bulk
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        return try {
            // On failure every id maps to false, as if none of the files were on the device.
            deleteLocalFilesOnlyUseCase.checkFilesExistLocally(fileIds)
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error checking local file existence")
            // Return all false on error (assume files don't exist)
            fileIds.associateWith { false }
        }
    }

    fun shareMultipleFilesAsync(
        selectedPhotos: List<PhotoModel>,
        onShareReady: ((Intent) -> Unit)? = null,
        onProgressUpdate: ((Float) -> Unit)? = null,
        onResult: ((ShareMultipleFilesUseCase.ShareResult) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ) {
        // The task runs on Dispatchers.Default rather than the main dispatcher used by the other
        // launches in this class.
        viewModelScope.launch(Dispatchers.Default) {
            ShareMultipleFilesTask(
                selectedPhotos,
                onProgressUpdate,
                this@AlbumDetailsViewModel,
                fileNamesMap,
                thumbnailUrlsMap,
                onResult
            )()
        }
    }

    fun createShareLinkAsync(
        selectedPhotos: List<PhotoModel>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        viewModelScope.launch {
            ShareLinkCreator(this@AlbumDetailsViewModel, selectedPhotos, onResult).invoke()

            // Multi-select mode is turned off after the creator call returns, whatever result it
            // produced; the selected ids are left as they are.
            _isMultiSelectMode.value = false
        }
    }

    fun createShareLinkIntent(shareUrl: String): Intent {
        // A plain-text send intent carrying only the link, with a localized subject.
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_link_subject))
        }
    }

    /**
     * Applies an optimistic favorite update to the given photos and waits for the server result
     */
    suspend fun updatePhotosAndWaitForResult(
        photos: List<PhotoModel>,
        targetFavoriteState: Boolean
    ): SetFavoriteResult {
        return try {
            // An empty list returns a failed result with zero counts and calls nothing.
            if (photos.isEmpty()) {
                return SetFavoriteResult(
                    success = false,
                    processedCount = 0,
                    failedCount = 0,
                    message = "No photos to process"
                )
            }

            // Apply optimistic update
            val optimisticPhotos = photos.map { it.copy(isFavorite = if (targetFavoriteState) 1 else 0) }
            // The change is visible at once through albumItems, and because the grouping key
            // includes the favourite flag, the date groups are rebuilt as well.
            updatePhotosInAlbumCache(optimisticPhotos)
            Timber.tag("AlbumDetailsViewModel").d("Applied optimistic update for ${photos.size} photos")

            // Execute API call and WAIT for result
            val selections = photos.associate { it.id to targetFavoriteState }
            // Holder the collector writes into; it stays null unless a Success or an Error
            // arrives.
            val result = Ref.ObjectRef<SetFavoriteResult?>()

            // collect suspends until the flow completes; a Success keeps the server result and an
            // Error reverts the optimistic update.
            setFavoriteUseCase(selections).collect(FavoriteResultCollector(result, this@AlbumDetailsViewModel, photos))

            // If the flow ends without a Success or Error, the call is reported as a failure for
            // every photo.
            result.element ?: SetFavoriteResult(
                success = false,
                processedCount = 0,
                failedCount = photos.size,
                message = "Operation timed out"
            )
        } catch (e: Exception) {
            // The photos passed in still carry their favourite values from before the optimistic
            // change, so writing them back restores the earlier state.
            Timber.e(e, "Error in updatePhotosAndWaitForResult")
            // Revert optimistic update
            updatePhotosInAlbumCache(photos)
            SetFavoriteResult(
                success = false,
                processedCount = 0,
                failedCount = photos.size,
                message = "Error: ${e.message}"
            )
        }
    }

    private val _uiState = MutableStateFlow(com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumUiState())
    val uiState: StateFlow<com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumUiState> = _uiState.asStateFlow()

    // Cached IDs of unlocked favorites
    private var unlockedFavoritesIds = emptySet<Long>()

    // Thumbnail preparation state
    private val _isPreparing = MutableStateFlow(false)
    val isPreparing: StateFlow<Boolean> = _isPreparing.asStateFlow()

    // Batch count for UI display
    private val _preparingBatchCount = MutableStateFlow(com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel.Companion.MAX_SELECTION_COUNT)
    val preparingBatchCount: StateFlow<Int> = _preparingBatchCount.asStateFlow()

    /**
     * Updates photos in the album cache optimistically without database reload.
     *
     * @param updatedPhotos List of PhotoModel objects with updated state
     */
    internal fun updatePhotosInAlbumCache(updatedPhotos: List<PhotoModel>) {
        // Only the favourite flag is copied from each photo; items with no matching photo stay as
        // they are, and photo ids that are not in the album are ignored.
        val photoMap = updatedPhotos.associateBy { it.id }
        _albumItems.value = _albumItems.value.map { item ->
            photoMap[item.file.id]?.let { photo ->
                item.copy(file = item.file.copy(isFavourite = photo.isFavorite))
            } ?: item
        }
        Timber.tag("AlbumDetailsViewModel").d("Optimistically updated ${updatedPhotos.size} photos in album cache")
    }

    /**
     * Helper to extract ErrorInfo for server-related errors.
     * Returns null if no server error applies.
     */
    fun extractServerErrorInfo(exception: Throwable?, errorMessage: String? = null): ErrorInfo? {
        // First try to map the exception using ErrorHandler
        if (exception != null) {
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
            // An exception whose mapped code is outside this set falls through to the message
            // checks, when a message is given.
            if (backupActionServerErrors.contains(errorInfo.errorCode)) {
                return errorInfo
            }
        }

        // Check custom errorMessage parameter for string-based errors
        errorMessage?.let { message ->
            return when {
                // Checks run in order and the first match wins, so "backup storage full" maps to
                // quota rather than device, and "user account not found" maps to the account case
                // before the user-not-found test is reached.
                message.contains("quota", ignoreCase = true) || message.contains("storage", ignoreCase = true) ->
                    ErrorInfo(
                        type = ErrorType.QUOTA_EXCEEDED,
                        message = "Storage quota exceeded. Please upgrade your plan.",
                        errorCode = 1000
                    )
                message.contains("account", ignoreCase = true) || message.contains("expired", ignoreCase = true) ->
                    ErrorInfo(
                        type = ErrorType.UPGRADE_YOUR_ACCOUNT,
                        message = "Account expired. Please upgrade to continue.",
                        errorCode = 1053
                    )
                message.contains("device", ignoreCase = true) || message.contains("backup", ignoreCase = true) ->
                    ErrorInfo(
                        type = ErrorType.DEVICE_NOT_BACKUP,
                        message = "Your device is not a backup device.",
                        errorCode = 1056
                    )
                message.contains("user not found", ignoreCase = true) ->
                    ErrorInfo(
                        type = ErrorType.USER_NOT_FOUND,
                        message = "User not found. Please login again.",
                        errorCode = 1
                    )
                else -> null
            }
        }

        // Null when neither the exception nor the message matches.
        return null
    }

    /**
     * Helper to check if ALL files in the list are cloud-only (don't exist locally).
     * Uses checkFilesExistLocally to look up which files exist on the device.
     */
    suspend fun areAllFilesCloudOnly(fileIds: List<Long>): Boolean {
        return try {
            // An empty list is not treated as cloud-only.
            if (fileIds.isEmpty()) {
                Timber.w("AlbumDetailsViewModel: areAllFilesCloudOnly called with empty file list")
                return false
            }

            Timber.d("AlbumDetailsViewModel: Checking if ${fileIds.size} files are cloud-only: $fileIds")

            val existenceMap = checkFilesExistLocally(fileIds)

            Timber.d("AlbumDetailsViewModel: File existence map: $existenceMap")

            // A file counts as local only when the map marks it true; since a failed lookup maps
            // every id to false, such a failure also makes this return true.
            val hasAnyLocalFile = existenceMap.values.any { it }
            val allCloudOnly = !hasAnyLocalFile

            Timber.d("AlbumDetailsViewModel: hasAnyLocalFile=$hasAnyLocalFile, allCloudOnly=$allCloudOnly")
            allCloudOnly
        } catch (e: Exception) {
            Timber.e(e, "AlbumDetailsViewModel: Error checking if files are cloud-only")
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
        Timber.d("AlbumDetailsViewModel: Queueing ${fileIds.size} files for deletion with option: $deleteOption")

        // Cancel previous countdown job if known
        pendingDeleteJob?.cancel()
        Timber.d("AlbumDetailsViewModel: Cancelled previous countdown job (if any)")

        // Store pending deletion with deadline
        val operation = PendingDeleteOperation(
            fileIds = fileIds,
            deleteOption = deleteOption,
            fileCount = fileIds.size,
            startTime = System.currentTimeMillis(),
            delayMs = 15000L // 15 seconds countdown
        )
        // The new operation replaces any earlier one; since the earlier countdown was cancelled
        // above, the earlier files are not deleted.
        _pendingDeleteOperation.value = operation

        // Launch new countdown job
        pendingDeleteJob = viewModelScope.launch {
            Timber.d("AlbumDetailsViewModel: Starting 15-second countdown for delete operation")
            // This waits 15 * 1000 = 15000 ms, the same value stored as delayMs. Cancelling
            // the job during this wait stops it before anything is deleted.
            delay(15 * 1000L) // 15 seconds

            // Check if operation is still pending (not cancelled by undo)
            val currentPending = _pendingDeleteOperation.value
            // Lists are compared by content, so the check passes while the same files and option
            // are still pending; after cancelPendingDelete the value is null and nothing runs.
            if (currentPending?.fileIds == fileIds && currentPending?.deleteOption == deleteOption) {
                Timber.d("AlbumDetailsViewModel: Countdown expired, executing delete operation")
                // Runs inside the countdown coroutine, and the pending state is cleared only after
                // the delete returns; cancelPendingDelete during this call cancels the same job
                // and so reaches the running delete at its suspension points.
                executeDeleteOperation(fileIds, deleteOption)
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
        // Returns without effect when nothing is pending, which includes the time after a
        // countdown has finished.
        val operation = _pendingDeleteOperation.value
        if (operation == null) {
            Timber.w("AlbumDetailsViewModel: cancelPendingDelete called but no pending operation exists")
            return
        }

        Timber.d("AlbumDetailsViewModel: Canceling pending delete operation for ${operation.fileCount} files")

        // Cancel the known countdown job
        pendingDeleteJob?.cancel()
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

        // Each option collects its own use case flow to completion through the collector that keeps
        // the delete, pending and progress states in step.
        runDeleteFiles(fileIds, deleteOption)
    }

    /**
     * Called when ViewModel is destroyed to cleanup resources.
     */
    override fun onCleared() {
        super.onCleared()
        // Any failure is logged and swallowed, so clearing the view model does not throw from
        // here.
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

/**
 * Immutable UI state whose defaults describe an idle screen; albumSize holds preformatted text
 * rather than a number.
 */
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

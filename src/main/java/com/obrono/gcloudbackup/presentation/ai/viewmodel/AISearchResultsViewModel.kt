/*
 * Drives the AI photo search results screen, starting from the files, pagination marker and search
 * criteria read from AISearchDataHolder when the view model is built. `_uiState` holds the
 * unfiltered file list and pagination fields. `filteredFiles` applies the selected filter to it,
 * and a collector started in init regroups each new filtered list by date into `groupedFiles`.
 * Passed-in results are shown at once and then checked by a background re-run of the same search.
 * More pages are fetched by marker from the grid or the photo viewer. Selection is capped at 200
 * ids. Deletes wait out a 15-second cancellable countdown before running. Download, restore,
 * share, share-link and favorite actions go through injected use cases and report their outcomes
 * as return values, callbacks or state flows.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.usecase.ai.SearchAIPhotosUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UpdateChatSearchResultUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CheckFilesForSharingUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.ai.AISearchDataHolder
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.FavoriteChangeBroadcaster
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Several dependencies and state flows are internal rather than private. This instance is passed
 * to helper objects such as LoadMoreCollector, DeleteFilesOperation and
 * CreateShareLinkAsyncAction.
 */
@HiltViewModel
class AISearchResultsViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    private val searchAIPhotosUseCase: SearchAIPhotosUseCase,
    private val updateChatSearchResultUseCase: UpdateChatSearchResultUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val sharePhotoUseCase: SharePhotoUseCase,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    internal val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    internal val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    internal val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    internal val createShareLinkUseCase: CreateShareLinkUseCase,
    private val checkFilesForSharingUseCase: CheckFilesForSharingUseCase,
    val interstitialAdUtil: InterstitialAdUtil,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "AISearchResultsVM"
        /**
         * This limit is public. toggleFileSelection and selectAllInDateGroup both enforce it
         * against the size of `_selectedItemIds`.
         */
        const val MAX_SELECTION_COUNT = 200
        /**
         * Multiplied by 1000L wherever it is used, so the countdown is 15000 ms both in the
         * PendingDeleteOperation given to the UI and in the delay before deletion.
         */
        private const val DELETE_COUNTDOWN_SECONDS = 15
    }

    /**
     * Holds one "id_isFavorite" string per grouped file, in input order. It stays null until the
     * first grouping, so that first call always groups.
     */
    private var lastGroupingInput: List<String>? = null
    /**
     * The running page fetch. It is cancelled before a new one starts, so at most one loadMore
     * coroutine is collecting at a time.
     */
    private var loadMoreJob: Job? = null
    /**
     * The coroutine counting down to a queued delete. Cancelling it before the delay ends means
     * that delete never runs.
     */
    private var pendingDeleteJob: Job? = null

    /**
     * The main state. It is written here and by the helper collectors this view model passes
     * itself to. Selection and multi-select fields are mirrored into it alongside their own flows.
     */
    internal val _uiState = MutableStateFlow(AISearchResultsUiState())
    val uiState: StateFlow<AISearchResultsUiState> = _uiState.asStateFlow()

    private val _selectedFilter = MutableStateFlow(AISearchFilter.ALL)
    val selectedFilter: StateFlow<AISearchFilter> = _selectedFilter.asStateFlow()

    /**
     * Re-runs filterAIMediaFiles whenever either the files or the filter changes. The collector
     * launched in init subscribes for the whole viewModelScope, so the WhileSubscribed timeout
     * does not stop it while the view model lives. That subscription is why `.value` reads
     * elsewhere stay current. Before the first combine emission the value is the empty list.
     */
    val filteredFiles: StateFlow<List<AIMediaFile>> = combine(
        SpecialFilesFlow(_uiState),
        _selectedFilter
    ) { files, filter ->
        filterAIMediaFiles(files, filter)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Viewer pages are derived from the filtered list, so the viewer shows the same subset as the
     * grid.
     */
    val viewerPhotos: StateFlow<List<PhotoModel>> = SpecialPhotosFlow(filteredFiles, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── Photo viewer & grouping ──
    private val _groupedFiles = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    /**
     * Keys are the `year` strings that the date-group select methods look up. Each value lists
     * that year's PhotoDateGroup entries. Only updateGroupedItems assigns this flow.
     */
    val groupedFiles: StateFlow<Map<String, List<PhotoDateGroup>>> = _groupedFiles.asStateFlow()

    // ── Multi-select ──
    private val _isMultiSelectMode = MutableStateFlow(false)
    /**
     * Toggled together with `_uiState.isMultiSelectMode` in enable and disable, so the two always
     * agree after either call.
     */
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()
    /**
     * Every write here is followed by the same set being copied into `_uiState.selectedFileIds`
     * and `selectedCount`.
     */
    private val _selectedItemIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedItemIds: StateFlow<Set<Long>> = _selectedItemIds.asStateFlow()
    val selectedCount: StateFlow<Int> = SpecialCountFlow(_selectedItemIds)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    /**
     * Created with no replay and no buffer, so emit suspends until current subscribers take the
     * event. With no subscriber the event is simply dropped. That is why it is emitted from a
     * launched coroutine instead of blocking the caller.
     */
    private val _maxSelectionReached = MutableSharedFlow<Unit>()
    val maxSelectionReached: SharedFlow<Unit> = _maxSelectionReached.asSharedFlow()

    /**
     * A null value means the viewer is closed. openPhotoViewer sets a new snapshot and
     * closePhotoViewer clears it.
     */
    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    internal val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

    /**
     * The delete-related flows below are written by the permission handlers here and by the helper
     * objects given this instance. clearDeleteResult resets only `_deleteResult` and the two
     * pending-id lists.
     */
    internal val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()
    internal val _serverDeleteState = MutableStateFlow<RequestState<ServerDeleteResult>?>(null)
    val serverDeleteState: StateFlow<RequestState<ServerDeleteResult>?> = _serverDeleteState.asStateFlow()
    internal val _bothDeleteState = MutableStateFlow<DeleteFilesBothUseCase.BothDeletionResult?>(null)
    val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult?> = _bothDeleteState.asStateFlow()
    internal val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingBothDeleteFileIds: StateFlow<List<Long>?> = _pendingBothDeleteFileIds.asStateFlow()
    internal val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingLocalDeleteFileIds: StateFlow<List<Long>?> = _pendingLocalDeleteFileIds.asStateFlow()
    /**
     * Non-null while a countdown runs. The UI can read its start time and duration to show the
     * remaining time.
     */
    private val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)
    val pendingDeleteOperation: StateFlow<PendingDeleteOperation?> = _pendingDeleteOperation.asStateFlow()

    /**
     * Read once at construction. When it is null, updatePersistedMessage returns without calling
     * the use case.
     */
    private val chatMessageId: String? = AISearchDataHolder.chatMessageId

    /**
     * The holder is read before any flow work starts. When no files are passed, `_uiState` keeps
     * its default value and no refresh search is launched.
     */
    init {
        val passedFiles = AISearchDataHolder.consumeFiles()
        val initialPhotoId = AISearchDataHolder.consumeInitialPhotoId()
        if (passedFiles.isNotEmpty()) {
            val passedTotalCount = AISearchDataHolder.totalCount
            val passedNextMarker = AISearchDataHolder.nextMarker
            val passedCriteria = AISearchDataHolder.searchCriteria
            val passedMessage = AISearchDataHolder.searchMessage
            val passedQuery = AISearchDataHolder.searchQuery

            // Always sort newest-first
            val sortedFiles = passedFiles.sortedByDescending { it.modificationDate }
            // Example: with 50 files loaded, a total of 120 and a non-null marker, hasMore is
            // true. If the marker is null, hasMore is false however few files are loaded.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    files = sortedFiles,
                    totalCount = passedTotalCount,
                    nextMarker = passedNextMarker,
                    searchCriteria = passedCriteria,
                    hasMore = sortedFiles.size < passedTotalCount && passedNextMarker != null,
                    searchMessage = passedMessage,
                    searchQuery = passedQuery
                )
            }

            // Only the first 30 characters of the marker are logged.
            Timber.tag(TAG).d("[AiPagination] Init: loaded=${sortedFiles.size}, total=$passedTotalCount, hasMore=${sortedFiles.size < passedTotalCount && passedNextMarker != null}, nextMarker=${passedNextMarker?.take(30)}, hasCriteria=${passedCriteria != null}")

            // `filteredFiles` starts as an empty list until combine emits. Opening the viewer
            // immediately would find no items and return, so this waits for the first non-empty
            // list.
            if (initialPhotoId != null) {
                viewModelScope.launch {
                    filteredFiles.first { it.isNotEmpty() }
                    Timber.tag(TAG).d("Init: Auto-opening photo viewer for photo $initialPhotoId")
                    openPhotoViewer(initialPhotoId)
                }
            }
            // Launched after `_uiState` is filled, so refreshSearch reads the passed criteria
            // instead of the default null.
            viewModelScope.launch { refreshSearch() }
        }

        // collectLatest cancels an unfinished grouping when a newer filtered list arrives. This
        // collection is also what keeps `filteredFiles` subscribed.
        viewModelScope.launch {
            filteredFiles.collectLatest { files ->
                AISearchGroupUpdater(this@AISearchResultsViewModel)(files)
            }
        }

        observeDownloadCompletionEvents()
    }

    /**
     * StateFlow ignores a value equal to the current one, so choosing the same filter again
     * triggers no re-filtering.
     */
    fun updateSelectedFilter(filter: AISearchFilter) {
        Timber.tag(TAG).d("Filter changed to: $filter")
        _selectedFilter.value = filter
    }

    /**
     * Collects for the lifetime of viewModelScope. Each download-complete event goes to a
     * DownloadCompletionCollector bound to this instance.
     */
    private fun observeDownloadCompletionEvents(): Job = viewModelScope.launch {
        DownloadCompletionBroadcaster.downloadComplete.collect(DownloadCompletionCollector(this@AISearchResultsViewModel))
    }

    /**
     * Grouping, the viewer snapshot and getSelectedPhotoModels all use this one mapping, so they
     * agree on id, date and favorite flag.
     */
    internal fun AIMediaFile.toPhotoModel(): PhotoModel = PhotoModel(
        id, modificationDate, isFavorite, 0, type == 2
    )

    /**
     * Skips work when the signature matches the previous call. Example: [id 5 not favorite, id 7
     * favorite] gives ["5_false", "7_true"]. Reordering or toggling a favorite changes the
     * signature, but a changed modification date alone does not.
     */
    internal suspend fun updateGroupedItems(items: List<AIMediaFile>) {
        val inputSignature = items.map { "${it.id}_${it.isFavorite}" }
        if (inputSignature == lastGroupingInput) {
            Timber.tag(TAG).v("Skipping date grouping - input unchanged")
            return
        }
        lastGroupingInput = inputSignature
        // Sorted again, newest first, whatever order the caller passed.
        val photoModels = items.map { it.toPhotoModel() }.sortedByDescending { it.modificationDate }
        _groupedFiles.value = PhotoGroupingUtils.groupPhotosByDate(photoModels)
        Timber.tag(TAG).v("Date grouping updated for ${items.size} items")
    }

    // ── Server-side pagination ──
    fun loadMore() {
        // Each guard logs and returns. Together they require no load in flight, hasMore true, and
        // a non-null marker and criteria.
        val state = _uiState.value
        if (state.isLoadingMore) {
            Timber.tag(TAG).d("[AiPagination] loadMore SKIPPED: already loading")
            return
        }
        if (!state.hasMore) {
            Timber.tag(TAG).d("[AiPagination] loadMore SKIPPED: no more pages (hasMore=false)")
            return
        }
        val marker = state.nextMarker
        if (marker == null) {
            Timber.tag(TAG).w("[AiPagination] loadMore SKIPPED: nextMarker is null")
            return
        }
        val criteria = state.searchCriteria
        if (criteria == null) {
            Timber.tag(TAG).w("[AiPagination] loadMore SKIPPED: searchCriteria is null")
            return
        }

        Timber.tag(TAG).d("[AiPagination] loadMore START: currentFiles=${state.files.size}, total=${state.totalCount}, nextMarker=${marker.take(30)}")

        // `isLoadingMore` is only set once the new coroutine runs, so two quick calls can both
        // pass the guard. Cancelling the previous job keeps only the latest fetch.
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            // Merging the page and clearing `isLoadingMore` are left to LoadMoreCollector, which
            // receives every emission of the loadMore flow.
            _uiState.update { it.copy(isLoadingMore = true) }
            searchAIPhotosUseCase.loadMore(criteria, marker).collect(LoadMoreCollector(this@AISearchResultsViewModel))
        }
    }

    /**
     * Prefetches when the viewer nears the end. The threshold is totalCount minus 35% of the page
     * limit, at least 1. Example: limit 10 gives 3, so with 20 pages indices 17 to 19 trigger.
     * Limit 2 gives 0, raised to 1, so only the last page triggers. A null criteria uses limit 10.
     */
    fun onViewerPageChanged(currentIndex: Int, totalCount: Int) {
        // With no pages the threshold would be meaningless, so nothing is done.
        if (totalCount == 0) return
        // Start prefetching once only 35% of a page is left
        val limit = _uiState.value.searchCriteria?.limit ?: 10
        val thresholdIndex = totalCount - (limit * 0.35).toInt().coerceAtLeast(1)
        val state = _uiState.value
        if (currentIndex >= thresholdIndex) {
            if (!state.hasMore) {
                // Already at the end, no more pages
                if (currentIndex == thresholdIndex) {
                    Timber.tag(TAG).d("[AiPagination] Viewer: past threshold at $currentIndex/$totalCount but no more pages")
                }
                return
            }
            // This repeats loadMore's own check so the log can say why nothing happened. loadMore
            // still checks the marker and criteria itself.
            if (state.isLoadingMore) {
                Timber.tag(TAG).d("[AiPagination] Viewer: past threshold at $currentIndex/$totalCount, load already in progress")
                return
            }
            Timber.tag(TAG).d("[AiPagination] Viewer: PREFETCH TRIGGERED at page $currentIndex/$totalCount (threshold=$thresholdIndex, serverTotal=${state.totalCount})")
            loadMore()
        }
    }

    // ── Background search refresh ──
    private suspend fun refreshSearch() {
        // Re-runs the stored search to confirm the cached results. Without criteria the cache
        // cannot be checked, so it is cleared and marked stale.
        val criteria = _uiState.value.searchCriteria
        if (criteria == null) {
            Timber.tag(TAG).d("[AiRefresh] No searchCriteria available - marking as stale, clearing cached data")
            // Clear stale cached files
            _uiState.update {
                it.copy(files = emptyList(), isStale = true, totalCount = 0, nextMarker = null, hasMore = false)
            }
            // Saved with a null result, so the stored chat message carries only the stale text.
            val staleMessage = context.getString(R.string.ai_search_results_stale)
            updatePersistedMessage(null, staleMessage)
            return
        }
        // `isRefreshing` is cleared in both the Success and Error branches. Loading and Idle leave
        // it set.
        _uiState.update { it.copy(isRefreshing = true) }
        Timber.tag(TAG).d("[AiRefresh] Starting fresh search to validate cached data")
        // collect suspends until the search flow completes. The Loading and Idle branches do
        // nothing.
        searchAIPhotosUseCase.invoke(criteria).collect { result ->
            when (result) {
                is RequestState.Success -> {
                    val searchResult = result.data
                    val sortedFiles = searchResult.files.sortedByDescending { it.modificationDate }
                    // Either a zero total or an empty file list counts as stale, even if the other
                    // value is non-zero.
                    if (searchResult.totalCount == 0 || sortedFiles.isEmpty()) {
                        Timber.tag(TAG).d("[AiRefresh] Fresh search returned 0 results - data is stale")
                        _uiState.update {
                            it.copy(
                                files = emptyList(),
                                totalCount = 0,
                                nextMarker = null,
                                hasMore = false,
                                isRefreshing = false,
                                isStale = true
                            )
                        }
                        val staleMessage = context.getString(R.string.ai_search_results_stale)
                        updatePersistedMessage(null, staleMessage)
                    } else {
                        // Read before the update below, so it holds the count from the cached data
                        // being replaced.
                        val previousTotalCount = _uiState.value.totalCount
                        val hasMore = sortedFiles.size < searchResult.totalCount && searchResult.nextMarker != null
                        Timber.tag(TAG).d("[AiRefresh] Fresh search SUCCESS: ${sortedFiles.size} files, total=${searchResult.totalCount}, hasMore=$hasMore")
                        // This replaces the whole list with the first page, so pages loaded
                        // earlier are dropped. The criteria returned by the server take
                        // precedence, and the old criteria are kept only when none come back.
                        _uiState.update {
                            it.copy(
                                files = sortedFiles,
                                totalCount = searchResult.totalCount,
                                nextMarker = searchResult.nextMarker,
                                searchCriteria = searchResult.searchCriteria ?: criteria,
                                hasMore = hasMore,
                                isRefreshing = false
                            )
                        }
                        // The stored message changes only when the total differs. A same-count
                        // result with different files leaves it untouched.
                        if (previousTotalCount != searchResult.totalCount) {
                            updatePersistedMessage(searchResult, searchResult.message)
                        }
                    }
                }
                is RequestState.Error -> {
                    // On error the cached files and pagination stay as they were, and only the
                    // refreshing flag is cleared.
                    Timber.tag(TAG).w("[AiRefresh] Fresh search failed (network?): ${result.message}")
                    _uiState.update { it.copy(isRefreshing = false) }
                }
                is RequestState.Loading, RequestState.Idle -> {}
            }
        }
    }

    internal suspend fun updatePersistedMessage(searchResult: PhotoSearchResult?, updatedMessage: String) {
        val messageId = chatMessageId ?: return
        Timber.tag(TAG).d("[AiRefresh] Updating persisted message $messageId")
        updateChatSearchResultUseCase(messageId, searchResult, updatedMessage)
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * For a file in the current filtered list, the large thumbnail is preferred (falling back to
     * small) when `loadLargeThumbnail` is set, and the reverse otherwise. Empty strings count as
     * missing. Files outside the filter, or with no usable URL, are resolved through the use case.
     */
    suspend fun getThumbnailUrl(fileId: Long, isVideo: Boolean, loadLargeThumbnail: Boolean = false): String? {
        val aiFile = filteredFiles.value.firstOrNull { it.id == fileId }
        if (aiFile != null) {
            val thumbnailUrl = if (loadLargeThumbnail)
                aiFile.largeThumb ?: aiFile.smallThumb
            else
                aiFile.smallThumb ?: aiFile.largeThumb
            if (!thumbnailUrl.isNullOrEmpty()) {
                return thumbnailUrl
            }
        }
        return getThumbnailUrlUseCase.invoke(fileId, isVideo)
    }

    fun enableMultiSelectMode() {
        Timber.tag(TAG).d("Enabling multi-select mode")
        _isMultiSelectMode.value = true
        _uiState.update { it.copy(isMultiSelectMode = true) }
    }

    /**
     * Also clears every selected id in both the standalone flow and `_uiState`.
     */
    fun disableMultiSelectMode() {
        Timber.tag(TAG).d("Disabling multi-select mode")
        _isMultiSelectMode.value = false
        _selectedItemIds.value = emptySet()
        _uiState.update {
            it.copy(isMultiSelectMode = false, selectedFileIds = emptySet(), selectedCount = 0)
        }
    }

    /**
     * Returns false only when an add is blocked by the limit. Removals always succeed, and
     * removing the last id leaves multi-select mode. The current set is copied so that assigning a
     * new instance updates the StateFlow without mutating its old value.
     */
    fun toggleFileSelection(fileId: Long): Boolean {
        val selected = _selectedItemIds.value.toMutableSet()
        if (fileId in selected) {
            selected.remove(fileId)
            _selectedItemIds.value = selected
            _uiState.update { it.copy(selectedFileIds = selected, selectedCount = selected.size) }
            if (selected.isEmpty()) {
                disableMultiSelectMode()
            }
            return true
        }
        // The limit applies only to additions. Example: with 200 selected, adding fails, but
        // removing one and adding another works.
        if (selected.size >= MAX_SELECTION_COUNT) {
            Timber.tag(TAG).w("Max selection limit reached ($MAX_SELECTION_COUNT)")
            viewModelScope.launch { _maxSelectionReached.emit(Unit) }
            return false
        }
        selected.add(fileId)
        _selectedItemIds.value = selected
        _uiState.update { it.copy(selectedFileIds = selected, selectedCount = selected.size) }
        return true
    }

    /**
     * Only ids in the current filtered list are returned, in that list's order. Selected ids
     * hidden by the active filter are left out.
     */
    fun getSelectedFiles(): List<AIMediaFile> {
        val selectedIds = _selectedItemIds.value
        return filteredFiles.value.filter { it.id in selectedIds }
    }

    fun getSelectedPhotoModels(): List<PhotoModel> = getSelectedFiles().map { it.toPhotoModel() }

    /**
     * Adds as many unselected ids as the limit allows. Example: 195 selected and a group of 10
     * with 2 already selected gives 8 new ids against 5 free slots. The first 5 in set order are
     * added and the limit event fires. This does not enable multi-select mode.
     */
    fun selectAllInDateGroup(year: String, dateString: String) {
        val group = _groupedFiles.value[year]
            ?.firstOrNull { it.dateString == dateString } ?: return
        val groupIds = group.photos.map { it.id }.toSet()
        val selected = _selectedItemIds.value.toMutableSet()
        val remaining = MAX_SELECTION_COUNT - selected.size
        if ((groupIds - selected).size > remaining) {
            selected.addAll((groupIds - selected).take(remaining))
            viewModelScope.launch { _maxSelectionReached.emit(Unit) }
        } else {
            selected.addAll(groupIds)
        }
        _selectedItemIds.value = selected
        _uiState.update { it.copy(selectedFileIds = selected, selectedCount = selected.size) }
    }

    /**
     * Unlike the select counterpart, this leaves multi-select mode when the selection becomes
     * empty.
     */
    fun deselectAllInDateGroup(year: String, dateString: String) {
        val group = _groupedFiles.value[year]
            ?.firstOrNull { it.dateString == dateString } ?: return
        val groupIds = group.photos.map { it.id }.toSet()
        val selected = _selectedItemIds.value.toMutableSet()
        selected.removeAll(groupIds)
        _selectedItemIds.value = selected
        _uiState.update { it.copy(selectedFileIds = selected, selectedCount = selected.size) }
        if (selected.isEmpty()) {
            disableMultiSelectMode()
        }
    }

    /**
     * An unknown or empty group gives false, so an empty group never reads as fully selected.
     */
    fun areAllPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val group = _groupedFiles.value[year]
            ?.firstOrNull { it.dateString == dateString } ?: return false
        val groupIds = group.photos.map { it.id }.toSet()
        if (groupIds.isEmpty()) return false
        return groupIds.all { _selectedItemIds.value.contains(it) }
    }

    /**
     * An unknown group gives false.
     */
    fun areAnyPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val group = _groupedFiles.value[year]
            ?.firstOrNull { it.dateString == dateString } ?: return false
        val groupIds = group.photos.map { it.id }.toSet()
        return groupIds.any { _selectedItemIds.value.contains(it) }
    }

    fun recalculateFavoriteButtonState() {}

    // ── Viewer ──
    fun openPhotoViewer(photoId: Long) {
        // Builds the snapshot from the filtered list, so the viewer index matches what the grid
        // shows. A missing photo id or an empty list only logs, and the viewer stays closed.
        viewModelScope.launch {
            try {
                val files = filteredFiles.value
                if (files.isEmpty()) {
                    Timber.tag(TAG).w("[AiPagination] Cannot open viewer: No items loaded")
                    return@launch
                }
                val photos = files.map { it.toPhotoModel() }
                val index = photos.indexOfFirst { it.id == photoId }
                if (index == -1) {
                    Timber.tag(TAG).w("[AiPagination] Cannot open viewer: Photo $photoId not found in ${photos.size} items")
                    return@launch
                }
                val currentState = _uiState.value
                Timber.tag(TAG).d("[AiPagination] Viewer OPEN: photoId=$photoId, index=$index, viewerPhotos=${photos.size}, serverTotal=${currentState.totalCount}, hasMore=${currentState.hasMore}")
                // The total passed in is the server total from `_uiState`, not `photos.size`, so
                // it can exceed the number of viewer pages.
                _photoViewerSnapshot.value = PhotoViewerSnapshot(
                    photos,
                    index,
                    photoId,
                    _uiState.value.totalCount,
                    System.currentTimeMillis(),
                    SyncState.COMPLETED
                )
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "[AiPagination] Error opening photo viewer")
            }
        }
    }

    fun closePhotoViewer() {
        val currentState = _uiState.value
        Timber.tag(TAG).d("[AiPagination] Viewer CLOSE: gridFiles=${currentState.files.size}, serverTotal=${currentState.totalCount}, hasMore=${currentState.hasMore}")
        _photoViewerSnapshot.value = null
    }

    /**
     * Applies favorite changes made in the viewer to the full unfiltered list. An empty change map
     * returns early. Only the listed ids are copied with a new flag.
     */
    fun refreshAfterViewer() {
        val photoIdToChange = FavoriteChangeBroadcaster.consumeChanges()
        if (photoIdToChange.isEmpty()) return

        Timber.tag(TAG).d("refreshAfterViewer: applying ${photoIdToChange.size} favorite changes")

        val updatedFiles = _uiState.value.files.map { file ->
            val newFavorite = photoIdToChange[file.id]
            if (newFavorite != null) file.copy(isFavorite = newFavorite) else file
        }

        _uiState.update {
            it.copy(
                files = updatedFiles
            )
        }
        // Regroups from the filtered list directly. When the `_uiState` change then reaches the
        // init collector, the unchanged signature makes that second grouping return early.
        viewModelScope.launch {
            updateGroupedItems(filterAIMediaFiles(updatedFiles, _selectedFilter.value))
        }
    }

    // ── Download/restore ──
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean
    ): BatchDownloadResult {
        // An empty request fails before the banner changes.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed(context.getString(R.string.error_no_files_to_download))
        }
        // The banner shows as a download (not a restore) before the use case runs. This method
        // never hides it.
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, false)
        return try {
            // Counts are derived per outcome. Example: 3 new downloads and 2 existing files give
            // PartiallyCompleted(3, 2, 5). For cold-storage results, 4 downloads, 1 existing and 2
            // in cold storage give (4, 1, 7). With no downloads at all, the result is a failure.
            when (val result = downloadFilesWithManagerUseCase(photoIds, hasVideos)) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    result.downloadIds.size,
                    result.totalFiles,
                    result.hasColdStorageFiles
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    result.downloadIds.size,
                    result.existingFiles.size,
                    result.downloadIds.size + result.existingFiles.size,
                    result.hasColdStorageFiles
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist ->
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed ->
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles ->
                    if (result.downloadIds.isNotEmpty()) {
                        // Cold-storage files are left out; the rest is downloaded
                        BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            result.existingFiles.size,
                            result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        BatchDownloadResult.Failed(context.getString(R.string.error_files_in_cold_storage_restore))
                    }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in batch download")
            // The exception mapping is itself guarded, so a failure there still returns Failed,
            // just without ErrorInfo.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                null
            }
            BatchDownloadResult.Failed(e.message ?: context.getString(R.string.error_unknown), errorInfo)
        }
    }

    /**
     * Same flow as downloadFilesWithManager, but it targets the public DCIM directory and marks
     * the banner as a restore. Any cold-storage result fails outright, even when some files could
     * be fetched.
     */
    suspend fun restoreFilesWithManager(
        photoIds: List<Long>,
        hasVideos: Boolean
    ): BatchDownloadResult {
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed(context.getString(R.string.error_no_files_to_restore))
        }
        _downloadBannerState.value = DownloadBannerState.Downloading(photoIds.size, true)
        return try {
            val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
            when (val result = downloadFilesWithManagerUseCase(photoIds, hasVideos, dcimPath)) {
                is DownloadFilesWithManagerUseCase.Result.Success -> BatchDownloadResult.Success(
                    result.downloadIds.size,
                    result.totalFiles,
                    result.hasColdStorageFiles
                )
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> BatchDownloadResult.PartiallyCompleted(
                    result.downloadIds.size,
                    result.existingFiles.size,
                    result.downloadIds.size + result.existingFiles.size,
                    result.hasColdStorageFiles
                )
                is DownloadFilesWithManagerUseCase.Result.AllExist ->
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                is DownloadFilesWithManagerUseCase.Result.Failed ->
                    BatchDownloadResult.Failed(result.reason, result.errorInfo)
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles ->
                    BatchDownloadResult.Failed(context.getString(R.string.error_files_in_cold_storage_cannot_restore))
                else -> BatchDownloadResult.Failed(context.getString(R.string.error_unknown))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in batch restore")
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                null
            }
            BatchDownloadResult.Failed(e.message ?: context.getString(R.string.error_unknown), errorInfo)
        }
    }

    /**
     * These three setters let the screen drive the banner directly, for example when every file
     * already exists.
     */
    fun showDownloadCompleteForExistingFiles(count: Int, isRestore: Boolean) {
        _downloadBannerState.value = DownloadBannerState.Success(count, isRestore)
    }

    fun showDownloadBanner(count: Int, isRestore: Boolean) {
        _downloadBannerState.value = DownloadBannerState.Downloading(count, isRestore)
    }

    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    // ── Deletion ──
    fun queueFilesForDeletion(fileIds: List<Long>, deleteOption: DeleteOption) {
        // Starting a new countdown cancels any earlier one. Files from that earlier request are
        // then never deleted. Example: queueing A and then B within 15 seconds deletes only B, 15
        // seconds after B was queued.
        Timber.tag(TAG).d("Queueing ${fileIds.size} files for deletion with countdown")
        pendingDeleteJob?.cancel()
        _pendingDeleteOperation.value = PendingDeleteOperation(
            fileIds,
            deleteOption,
            fileIds.size,
            System.currentTimeMillis(),
            DELETE_COUNTDOWN_SECONDS * 1000L
        )
        // Selection is cleared as soon as the countdown starts, not when deletion runs.
        disableMultiSelectMode()
        pendingDeleteJob = viewModelScope.launch {
            delay(DELETE_COUNTDOWN_SECONDS * 1000L)
            // The operation is read and cleared before deletion, so the UI stops showing the
            // countdown. A null value means it was cleared elsewhere, and nothing is deleted.
            val operation = _pendingDeleteOperation.value
            _pendingDeleteOperation.value = null
            if (operation != null) {
                Timber.tag(TAG).d("Countdown finished, executing delete for ${operation.fileIds.size} files")
                // deleteFiles launches its own coroutine, so this countdown job finishes right
                // after handing off.
                deleteFiles(operation.fileIds, operation.deleteOption)
            }
        }
    }

    /**
     * Also leaves multi-select mode, matching queueFilesForDeletion.
     */
    fun cancelPendingDelete() {
        Timber.tag(TAG).d("Cancelling pending delete")
        pendingDeleteJob?.cancel()
        pendingDeleteJob = null
        _pendingDeleteOperation.value = null
        disableMultiSelectMode()
    }

    /**
     * Runs without a countdown. DeleteFilesOperation receives this instance along with the ids and
     * option.
     */
    fun deleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
        viewModelScope.launch {
            DeleteFilesOperation(this@AISearchResultsViewModel, fileIds, deleteOption).run()
        }
    }

    /**
     * Removes the ids from the unfiltered list and regroups that list. totalCount and the
     * pagination fields are left as they were.
     */
    internal suspend fun removeDeletedFilesFromUi(deletedFileIds: List<Long>) {
        val updatedFiles = _uiState.value.files.filter { it.id !in deletedFileIds }
        _uiState.value = _uiState.value.copy(files = updatedFiles)
        updateGroupedItems(updatedFiles)
    }

    /**
     * Passes the user's permission answer to the both-delete flow. If anything throws, the pending
     * ids are cleared and a LocalFailure is published with the exception message or the generic
     * unknown-error text.
     */
    fun handleBothDeletePermissionResult(fileIds: List<Long>, permissionGranted: Boolean) {
        viewModelScope.launch {
            try {
                deleteFilesBothUseCase.handlePermissionResult(fileIds, permissionGranted)
                    .collect(BothDeletePermissionCollector(this@AISearchResultsViewModel))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error during both delete permission result handling")
                _pendingBothDeleteFileIds.value = null
                _bothDeleteState.value = DeleteFilesBothUseCase.BothDeletionResult.LocalFailure(
                    e.message ?: context.getString(R.string.error_unknown)
                )
            }
        }
    }

    /**
     * Same handling for local-only deletion, but failures are published as DeleteResult.Failure.
     */
    fun handleLocalDeletePermissionResult(fileIds: List<Long>, permissionGranted: Boolean) {
        viewModelScope.launch {
            try {
                deleteLocalFilesOnlyUseCase.handlePermissionResult(fileIds, permissionGranted)
                    .collect(LocalDeletePermissionCollector(this@AISearchResultsViewModel))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error during local delete permission result handling")
                _pendingLocalDeleteFileIds.value = null
                _deleteResult.value = DeleteResult.Failure(
                    e.message ?: context.getString(R.string.error_unknown)
                )
            }
        }
    }

    /**
     * Server and both-delete state flows are not reset here.
     */
    fun clearDeleteResult() {
        _deleteResult.value = null
        _pendingBothDeleteFileIds.value = null
        _pendingLocalDeleteFileIds.value = null
    }

    /**
     * Builds flags only for ids found in the filtered list, so requested ids outside it get no
     * entry. Returns true when none are available locally, including when the availability list is
     * empty. Any exception gives false.
     */
    suspend fun areAllFilesCloudOnly(fileIds: List<Long>): Boolean {
        return try {
            val videoFlags = filteredFiles.value
                .filter { fileIds.contains(it.id) }
                .associate { it.id to (it.type == 2) }
            val availability = checkFilesForSharingUseCase(fileIds, videoFlags)
            availability.none { it.isAvailableLocally }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking local file existence")
            false
        }
    }

    /**
     * Maps each returned photo id to its local availability. Any exception gives an empty map.
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        return try {
            val videoFlags = filteredFiles.value
                .filter { fileIds.contains(it.id) }
                .associate { it.id to (it.type == 2) }
            val availability = checkFilesForSharingUseCase(fileIds, videoFlags)
            availability.associate { it.photoId to it.isAvailableLocally }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking local file existence")
            emptyMap()
        }
    }

    // ── Share & link ──
    suspend fun shareMultiplePhotos(selectedPhotos: List<AIMediaFile>): ShareMultipleFilesUseCase.ShareResult {
        // Any exception becomes a Failed result with 0 shared out of the requested count.
        return try {
            val filesToShare = selectedPhotos.map { file ->
                Pair(file.id, file.type == 2)
            }
            Timber.tag(TAG).d("Sharing ${filesToShare.size} files")
            shareMultipleFilesUseCase.invoke(filesToShare)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error sharing multiple photos")
            ShareMultipleFilesUseCase.ShareResult.Failed("Sharing failed: ${e.message}", 0, selectedPhotos.size)
        }
    }

    /**
     * onResult is always called first. onShareReady follows only for ReadyToShare, with that
     * result's intent.
     */
    fun shareMultipleFilesAsync(
        selectedPhotos: List<AIMediaFile>,
        onShareReady: (Intent) -> Unit,
        onResult: (ShareMultipleFilesUseCase.ShareResult) -> Unit
    ) {
        viewModelScope.launch {
            val initialResult = shareMultiplePhotos(selectedPhotos)
            onResult(initialResult)
            if (initialResult is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                onShareReady(initialResult.intent)
            }
        }
    }

    /**
     * All of the work, including calling onResult, happens in CreateShareLinkAsyncAction.
     */
    fun createShareLinkAsync(
        selectedPhotos: List<AIMediaFile>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        viewModelScope.launch {
            CreateShareLinkAsyncAction(onResult, selectedPhotos, this@AISearchResultsViewModel).run()
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is the link.
     */
    fun createShareLinkIntent(shareUrl: String): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
        }
    }

    /**
     * Returns null instead of throwing when the mapping itself fails.
     */
    fun extractServerErrorInfo(e: Exception): ErrorInfo? {
        return try {
            ErrorHandler.mapException(e)
        } catch (mapError: Exception) {
            null
        }
    }

    /**
     * Collects the favorite or unfavorite flow until it completes, and returns whatever the
     * collector last stored. An exception gives a failed result carrying its message.
     */
    suspend fun updatePhotosAndWaitForResult(
        photos: List<PhotoModel>,
        targetFavoriteState: Boolean
    ): SetFavoriteResult {
        return try {
            val photoIds = photos.map { it.id }
            // This starting value is returned unchanged if the flow ends without a Success or an
            // Error.
            val result = Ref.ObjectRef<SetFavoriteResult?>()
            result.element = SetFavoriteResult(false, 0, photos.size)
            // The collector writes its outcome into `result`, which is shared with this method. It
            // also receives the target state, this coroutine scope, the photos and their ids in
            // the same order.
            val collector = UpdatePhotosResultCollector(result, targetFavoriteState, this, photos, photoIds)
            if (targetFavoriteState) {
                setFavoriteUseCase.favoriteMultiple(photoIds).collect(collector)
            } else {
                setFavoriteUseCase.unfavoriteMultiple(photoIds).collect(collector)
            }
            // Used if the collector leaves `result` null.
            result.element ?: SetFavoriteResult(false, 0, photos.size)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error updating favorite status")
            SetFavoriteResult(false, 0, photos.size, e.message)
        }
    }
}

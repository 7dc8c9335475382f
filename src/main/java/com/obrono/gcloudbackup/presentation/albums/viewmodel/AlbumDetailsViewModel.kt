package com.obrono.gcloudbackup.presentation.albums.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.UserSessionManager
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class AlbumDetailsViewModel @Inject constructor(
    private val context: Context,
    private val albumsUseCase: AlbumsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userSessionManager: UserSessionManager,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    private val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    private val createShareLinkUseCase: CreateShareLinkUseCase,
    private val saveOpenedSharedItemUseCase: SaveOpenedSharedItemUseCase,
    private val removeOpenedSharedItemUseCase: RemoveOpenedSharedItemUseCase,
    private val syncShareLinksUseCase: SyncShareLinksUseCase,
    val interstitialAdUtil: InterstitialAdUtil,
) : ViewModel() {

    companion object {
        private const val EMPTY_EMISSION_DEBOUNCE_MS = 300L
        private const val TAG = "AlbumDetailsViewModel"
        val MAX_SELECTION_COUNT = 200
    }

    private var currentAlbumId: Long = 0L
    private var currentShareToken: String? = null
    private var lastGroupingInput: List<String>? = null
    private var pendingDeleteJob: Job? = null

    private val _isSharedAlbum = MutableStateFlow(false)
    val isSharedAlbum: StateFlow<Boolean> = _isSharedAlbum.asStateFlow()

    private val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())
    val albumItems: StateFlow<List<AlbumFileItem>> = _albumItems.asStateFlow()
    private val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)
    val currentAlbum: StateFlow<AlbumEntity?> = _currentAlbum.asStateFlow()
    /**
     * Starts as true, so the screen shows loading before any album data has been requested.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _syncSettled = MutableStateFlow(false)

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    private val _deleteAlbumState = MutableStateFlow<RequestState<Boolean>>(RequestState.Idle)
    val deleteAlbumState: StateFlow<RequestState<Boolean>> = _deleteAlbumState.asStateFlow()

    private val _updateAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val updateAlbumState: StateFlow<RequestState<AlbumEntity>> = _updateAlbumState.asStateFlow()

    private val _shareAlbumState = MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    val shareAlbumState: StateFlow<RequestState<AlbumEntity>> = _shareAlbumState.asStateFlow()

    private val _albumAccessError = MutableStateFlow<ErrorInfo?>(null)
    val albumAccessError: StateFlow<ErrorInfo?> = _albumAccessError.asStateFlow()

    /**
     * This flow has no replay and no buffer. An event emitted while nobody collects is dropped,
     * and with collectors present emit suspends until each one takes it.
     */
    private val _maxSelectionReached = kotlinx.coroutines.flow.MutableSharedFlow<Unit>()

    val maxSelectionReached = _maxSelectionReached.asSharedFlow()

    // Delete state management
    private val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()

    // Separate state for server deletion to handle it independently
    private val _serverDeleteState = MutableStateFlow<RequestState<ServerDeleteResult>?>(null)
    val serverDeleteState: StateFlow<RequestState<ServerDeleteResult>?> = _serverDeleteState.asStateFlow()

    // State for "Delete from Both" operations with detailed results
    private val _bothDeleteState = MutableStateFlow<DeleteFilesBothUseCase.BothDeletionResult?>(null)
    val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult?> = _bothDeleteState.asStateFlow()

    /**
     * Null and an empty list are distinct values here. Null is the initial state.
     */
    private val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingBothDeleteFileIds: StateFlow<List<Long>?> = _pendingBothDeleteFileIds.asStateFlow()

    private val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingLocalDeleteFileIds: StateFlow<List<Long>?> = _pendingLocalDeleteFileIds.asStateFlow()

    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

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
        when (filter) {
            // Items whose category is not PHOTO, VIDEO or AUDIO appear only under ALL.
            AlbumFilter.ALL -> items
            AlbumFilter.PHOTO -> items.filter { it.category == FileCategory.PHOTO }
            AlbumFilter.VIDEO -> items.filter { it.category == FileCategory.VIDEO }
            AlbumFilter.AUDIO -> items.filter { it.category == FileCategory.AUDIO }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered items grouped by date
    private val _groupedAlbumItems = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    val groupedAlbumItems: StateFlow<Map<String, List<PhotoDateGroup>>> = _groupedAlbumItems.asStateFlow()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the fields
     * declared below this block are not yet assigned while it runs.
     */
    init {
        // Re-group whenever the filtered items change; a newer emission cancels the running grouping
        viewModelScope.launch {
            // This collector stays subscribed for the ViewModel's whole lifetime, so the 5-second
            // stop timeout on filteredAlbumItems never ends its upstream. collectLatest cancels an
            // unfinished grouping when a newer list arrives.
            filteredAlbumItems.collectLatest { items ->
                groupAlbumItems(items)
            }
        }
        observeDownloadCompletionEvents()
        viewModelScope.launch { }
    }

    private val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    private val _selectedItemIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedItemIds: StateFlow<Set<Long>> = _selectedItemIds.asStateFlow()

    /**
     * Because the selection is a Set, an id selected twice counts once. Reads 0 until the first
     * subscriber arrives. Five seconds after the last one leaves, the count stops updating but
     * keeps its last value.
     */
    val selectedCount: StateFlow<Int> = _selectedItemIds
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

}

package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetDeviceLastBackupTimeUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CreateMultiFileShareIntentUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CreateShareIntentUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLargeThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetSmartThumbnailUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailsBatchUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.MarkFileAsDeletedUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ObserveFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeTabViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val eventBus: BackupEventBus,
    private val syncEventBus: SyncEventBus,
    private val fileUploader: ChunkedFileUploader,
    private val workManagerHelper: WorkManagerHelper,
    private val observeFilesUseCase: ObserveFilesUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val getLargeThumbnailUrlUseCase: GetLargeThumbnailUrlUseCase,
    val getThumbnailsBatchUseCase: GetThumbnailsBatchUseCase,
    private val getSmartThumbnailUseCase: GetSmartThumbnailUseCase,
    private val sharePhotoUseCase: SharePhotoUseCase,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val createMultiFileShareIntentUseCase: CreateMultiFileShareIntentUseCase,
    private val createShareIntentUseCase: CreateShareIntentUseCase,
    val createShareLinkUseCase: CreateShareLinkUseCase,
    private val syncShareLinksUseCase: SyncShareLinksUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    val setFavoriteUseCase: SetFavoriteUseCase,
    val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    val deleteFilesFromServerOnlyUseCase: DeleteFilesFromServerOnlyUseCase,
    private val markFileAsDeletedUseCase: MarkFileAsDeletedUseCase,
    val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val albumsUseCase: AlbumsUseCase,
    private val getDeviceLastBackupTimeUseCase: GetDeviceLastBackupTimeUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase,
    val getUserInfoUseCase: GetUserInfoUseCase,
    val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val logoutHandler: LogoutHandler,
    private val backupServiceManager: BackupServiceManager,
    val backupValidationHelper: BackupValidationHelper,
    val jobTracker: BackupJobTracker,
    val accountErrorManager: AccountErrorManager,
    val networkConnectivityManager: NetworkConnectivityManager,
    private val interstitialAdUtil: InterstitialAdUtil
) : ViewModel() {

    // 300000 taken as milliseconds is 5 minutes.
    private val AUTO_SYNC_COOLDOWN: Long = 300000

    // Unified backup state

    private val backupJobState = jobTracker.currentJob

    val _isJobActive = MutableStateFlow(false)

    // WhileSubscribed(5000) keeps the mapping running for 5 seconds after the last collector
    // leaves. A quick resubscribe, such as on a configuration change, reuses the value instead of
    // restarting. The value is "" until the first mapped emission.
    private val unifiedStatusMessage: StateFlow<String> = mapJobState(backupJobState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // Same sharing rule as the status message. Reads false until the job flow maps to a first
    // value.
    private val isBackupJobActive: StateFlow<Boolean> = mapJobActive(backupJobState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // UI state
    internal val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    // A read-only view for the UI. Writes go through _photoGroups, which is internal to the
    // module.
    val photoGroups = _photoGroups.asStateFlow()

    // The filter flow switches on these exact strings. Any other value falls back to the full
    // "All" groups, so a misspelt filter shows everything rather than nothing.
    private val _selectedFilter = MutableStateFlow<String>("All")
    private val selectedFilter = _selectedFilter.asStateFlow()

    val _favoritePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Cached grouped maps for filtered views
    val _imagePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    val _videoPhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Derived filtered view that reacts to filter or group updates.
    // flatMapLatest switches to the grouped flow for the current filter,
    // so updates to that flow are picked up as well.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val filteredPhotoGroups: StateFlow<Map<String, List<PhotoDateGroup>>> = _selectedFilter
        .flatMapLatest { filter ->
            when (filter) {
                "All" -> _photoGroups
                "Favorites" -> _favoritePhotoGroups
                "Images" -> _imagePhotoGroups
                "Videos" -> _videoPhotoGroups
                else -> _photoGroups
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Starts true, so the UI shows loading until the first load explicitly sets it false.
    val _isLoading = MutableStateFlow(true)
    private val isLoading = _isLoading.asStateFlow()

    val _isForceResyncing = MutableStateFlow(false)

    // Starts as COMPLETED, so before any upload event arrives the UI is not shown an upload in
    // progress.
    val _uploadStatus = MutableStateFlow(UploadStatus.COMPLETED)
    private val uploadStatus = _uploadStatus.asStateFlow()

    private val _uploadLogs = MutableStateFlow("")
    private val uploadLogs = _uploadLogs.asStateFlow()

    val _uploadProgress = MutableStateFlow(0f)
    private val uploadProgress = _uploadProgress.asStateFlow()

    val _currentUploadingFile = MutableStateFlow("")
    private val currentUploadingFile = _currentUploadingFile.asStateFlow()

    val _isUploading = MutableStateFlow(false)
    private val isUploading = _isUploading.asStateFlow()

    val _currentFileNumber = MutableStateFlow(0)
    private val currentFileNumber = _currentFileNumber.asStateFlow()

    val _totalFiles = MutableStateFlow(0)
    private val totalFiles = _totalFiles.asStateFlow()

    val _filesProcessed = MutableStateFlow(0)
    private val filesProcessed = _filesProcessed.asStateFlow()

    val _totalProgress = MutableStateFlow(0f)
    private val totalProgress = _totalProgress.asStateFlow()

    // Null means no error. It starts null and is cleared again in init.
    val _uploadError = MutableStateFlow<com.obrono.gcloudbackup.util.ErrorInfo?>(null)
    private val uploadError = _uploadError.asStateFlow()

    // Wi-Fi only dialog state
    private val _showWifiOnlyDialog = MutableStateFlow(false)
    private val showWifiOnlyDialog = _showWifiOnlyDialog.asStateFlow()

    // Sync status for progress bar updates
    val _syncStatus = MutableStateFlow(SyncState.IDLE)
    private val syncStatus = _syncStatus.asStateFlow()

    // Track upload completion state for visual feedback
    private val _showUploadCompleted = MutableStateFlow(false)
    private val showUploadCompleted = _showUploadCompleted.asStateFlow()

    // Track successful upload state for the completion message
    private val _isInSuccessfulState = MutableStateFlow(false)
    private val isInSuccessfulState = _isInSuccessfulState.asStateFlow()

    // Track if initial sync check is in progress
    val _isInitializing = MutableStateFlow(true)
    private val isInitializing = _isInitializing.asStateFlow()

    // Track upload state transitions
    private var lastUploadState: UploadStatus? = null
    private var lastUploadStateChangeTime: Long = 0
    private val stateChangeDebounceMs = 200L // Minimum time between state transitions

    // Network connectivity state.
    val _isNetworkConnected = MutableStateFlow(true) // Default to true, will be updated by observeNetworkConnectivity()
    val isNetworkConnected = _isNetworkConnected.asStateFlow()

    val allPhotos = mutableListOf<UserFileEntity>()

    val favoritePhotos = emptyList<UserFileEntity>()
    private val imagePhotos = emptyList<UserFileEntity>()
    private val videoPhotos = emptyList<UserFileEntity>()

    // Cache for favorites grouped view
    private val cachedFavoriteGroups = mapOf<String, List<PhotoDateGroup>>()
    // Caches for image and video grouped views
    private val cachedImageGroups = mapOf<String, List<PhotoDateGroup>>()
    private val cachedVideoGroups = mapOf<String, List<PhotoDateGroup>>()

    // Delete operations state
    internal val _deleteResult = MutableStateFlow<Result<Unit>?>(null)
    val deleteResult = _deleteResult.asStateFlow()

    // Track temporary files created for sharing for cleanup
    private val temporaryShareFiles = mutableSetOf<File>()

    private val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> = _toastMessage

    // Error messaging for user feedback
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val errorMessage = _errorMessage.asStateFlow()

    private val _undoResult = MutableStateFlow<Result<Unit>?>(null)
    private val undoResult = _undoResult.asStateFlow()

    // Delete-related state flows for proper communication between delete methods and dialogs
    internal val _serverDeleteState = MutableStateFlow<Result<Unit>?>(null)
    private val serverDeleteState = _serverDeleteState.asStateFlow()

    // Same rule: a repeated equal Result is not re-emitted, so null must come between operations
    // for a dialog to see each one.
    internal val _bothDeleteState = MutableStateFlow<Result<Unit>?>(null)
    val bothDeleteState = _bothDeleteState.asStateFlow()

    // Undo functionality state
    private val _undoDeleteOperation = MutableStateFlow<Result< List<String>>?>(null)
    private val undoDeleteOperation = _undoDeleteOperation.asStateFlow()

    // State for delay-based deletion
    val _showUndoSnackbar = MutableStateFlow(false)
    private val showUndoSnackbar = _showUndoSnackbar.asStateFlow()

    val _pendingDeleteOperation = MutableStateFlow<Result<List<String>>?>(null)
    private val pendingDeleteOperation = _pendingDeleteOperation.asStateFlow()

    // File IDs pending deletion from both local and server.
    internal val _pendingBothDeleteFileIds = MutableStateFlow<Set<String>?>(null)
    // Starts as null; collectors can tell null apart from an empty set.
    val pendingBothDeleteFileIds = _pendingBothDeleteFileIds.asStateFlow()


    // File IDs pending local deletion.
    val _pendingLocalDeleteFileIds = MutableStateFlow<Set<String>?>(null)
    // Null is the starting value and is distinct from an empty set for anything reading this.
    val pendingLocalDeleteFileIds = _pendingLocalDeleteFileIds.asStateFlow()

    // State for active downloads (map of file ID to progress/info)
    val _activeDownloads = MutableStateFlow<Map<String, Any>>(emptyMap())
    private val activeDownloads = _activeDownloads.asStateFlow()

    // Progress message for the download snackbar
    val _downloadProgressMessage = MutableStateFlow<String?>(null)
    val downloadProgressMessage = _downloadProgressMessage.asStateFlow()

    // State for the server-to-local download banner
    internal val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    internal val downloadBannerState = _downloadBannerState.asStateFlow()

    // SharedFlow for user-visible notifications
    private val _notificationEvent = MutableSharedFlow<NotificationEvent>()
    // Backed by a SharedFlow with no replay and no buffer: an event emitted while nothing collects
    // is lost, and emit suspends until every current collector has taken it.
    private val notificationEvent = _notificationEvent.asSharedFlow()

    // Account status state
    private val _isAccountExpired = MutableStateFlow(false)
    private val isAccountExpired = _isAccountExpired.asStateFlow()

    // Device disconnection status for current device
    private val _isDeviceDisconnected = MutableStateFlow(false)
    private val isDeviceDisconnected = _isDeviceDisconnected.asStateFlow()

    // Sharing callbacks storage
    val sharingCallbacks = mutableMapOf<String, (Result<String?>) -> Unit>()

    // Last backup timestamp
    private val lastBackupTime = getDeviceLastBackupTimeUseCase()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), context.getString(com.obrono.gcloudbackup.R.string.home_last_backup_initial))

    // Multi-select state management
    private val _isMultiSelectMode = MutableStateFlow(false)
    private val isMultiSelectMode = _isMultiSelectMode.asStateFlow()

    private val _selectedPhotoIds = MutableStateFlow<Set<String>>(emptySet())
    private val selectedPhotoIds = _selectedPhotoIds.asStateFlow()

    private val _selectedCount = MutableStateFlow(0)
    private val selectedCount = _selectedCount.asStateFlow()

    private val _shouldShowUnfavorite = MutableStateFlow(false)
    private val shouldShowUnfavorite = _shouldShowUnfavorite.asStateFlow()

    // Photo grouping cache
    private val cachedPhotoGroups = mutableMapOf<String, List<PhotoDateGroup>>()

    // In-memory snapshot cache of photo groups
    private val snapshotCache = LruCache<String, List<PhotoDateGroup>>(10)

    // Cache readiness signal
    private val _cacheReady = MutableStateFlow(false)
    // A read-only view of the readiness signal. It starts false and only the private flow can
    // change it.
    val cacheReady = _cacheReady.asStateFlow()

    // Timeline year counts for the timeline pill
    private val _timelineYearCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val timelineYearCounts = _timelineYearCounts.asStateFlow()

    // True while only part of the photo list is loaded
    private val _isPhotoListPartial = MutableStateFlow(false)
    val isPhotoListPartial = _isPhotoListPartial.asStateFlow()

    init {
        Timber.d("HomeTabViewModel: Starting initialization (flickering fix applied)")
        
        // Clear any existing error state on initialization
        _uploadError.value = null
        Timber.d("HomeTabViewModel: Cleared upload error on initialization")

        // Start observing Job Tracker state
        observeJobState()

        // Start observing backup events
        observeBackupEvents()

        // Monitor constraint satisfaction
        monitorConstraintSatisfaction()

        // Start observing network connectivity
        observeNetworkConnectivity()

        // Initialize ViewModel sequentially
        initializeViewModelSequentially()
        
        // Register reset callback with LogoutHandler for clean logout
        logoutHandler.setViewModelResetCallback {
            resetSyncState()
        }
        
        // Observe download completions
        observeDownloadCompletions()

        // Test filtering logic
        testFilteringLogic()

        // A StateFlow collect never returns, so each collector needs its own launch. A second
        // collect placed after this one in the same block would never start.
        viewModelScope.launch {
            _selectedFilter.collect { filter ->
                Timber.d("HomeTabViewModel: Selected filter is $filter")
            }
        }

        // Observe photo group changes
        viewModelScope.launch {
            // StateFlow skips values equal to the current one, so setting an equal map logs
            // nothing. Only a real change in content is reported here.
            _photoGroups.collect { groups ->
                Timber.d("HomeTabViewModel: Photo groups updated (${groups.size} groups)")
            }
        }

        // Re-run periodic backup setup whenever the backup configuration validity changes.
        viewModelScope.launch {
            // setupPeriodicBackup runs for every emitted value, the first one included, and the
            // value itself is ignored. Setup therefore has to tolerate being called repeatedly
            // with the same configuration.
            isBackupConfigValid().collect {
                setupPeriodicBackup()
            }
        }
    }
}

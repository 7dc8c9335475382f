package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.local.dao.ThumbnailBatchResult
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetDeviceLastBackupTimeUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CreateMultiFileShareIntentUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.CreateShareIntentUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLargeThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetSmartThumbnailUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailsBatchUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.MarkFileAsDeletedUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ObserveFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.ThumbnailRequestManager
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import com.obrono.gcloudbackup.util.SnapshotPerformanceTracker
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDateTime
import java.util.Calendar
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import com.obrono.gcloudbackup.presentation.home.viewmodel.buildCacheInBackground as buildCacheInBackgroundBlock
import com.obrono.gcloudbackup.presentation.home.viewmodel.prePopulateThumbnailCache as prePopulateThumbnailCacheBlock
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds the home tab's photo lists, filters, upload and backup status, selection, sharing,
 * download and delete state. Each mutable flow is paired with a read-only StateFlow or SharedFlow
 * view of the same data.
 */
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
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel() {

    // 300000 taken as milliseconds is 5 minutes.
    private val AUTO_SYNC_COOLDOWN: Long = 300000

    // Unified backup state
    internal val backupJobState: StateFlow<BackupJobTracker.JobState?> = jobTracker.currentJob

    // StateFlow drops an assignment equal to its current value, so setting the same Boolean again
    // notifies no collector.
    internal val _isJobActive = MutableStateFlow(false)

    // WhileSubscribed(5000) keeps the mapping running for 5 seconds after the last collector
    // leaves. A quick resubscribe, such as on a configuration change, reuses the value instead of
    // restarting. The value is "" until the first mapped emission.
    val unifiedStatusMessage: StateFlow<String> = backupJobState.messages()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // Same sharing rule as the status message. Reads false until the job flow maps to a first
    // value.
    val isBackupJobActive: StateFlow<Boolean> = backupJobState.activeStates()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // UI state
    internal val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    // A read-only view for the UI. Writes go through _photoGroups, which is internal to the
    // module.
    val photoGroups: StateFlow<Map<String, List<PhotoDateGroup>>> = _photoGroups.asStateFlow()

    // The filter flow switches on these exact strings. Any other value falls back to the full
    // "All" groups, so a misspelt filter shows everything rather than nothing.
    internal val _selectedFilter = MutableStateFlow<String>("All")
    val selectedFilter: StateFlow<String> = _selectedFilter.asStateFlow()

    internal val _favoritePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Cached grouped maps for filtered views
    internal val _imagePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    internal val _videoPhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Derived filtered view that reacts to filter or group updates.
    // transformLatest switches to the grouped flow for the current filter,
    // so updates to that flow are picked up as well.
    @OptIn(ExperimentalCoroutinesApi::class)
    val filteredPhotoGroups: StateFlow<Map<String, List<PhotoDateGroup>>> = _selectedFilter
        .transformLatest { filter -> emitGroupsFor(this, filter) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Starts true, so the UI shows loading until the first load explicitly sets it false.
    internal val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _isForceResyncing = MutableStateFlow(false)

    // Starts as COMPLETED, so before any upload event arrives the UI is not shown an upload in
    // progress.
    internal val _uploadStatus = MutableStateFlow(UploadStatus.COMPLETED)
    val uploadStatus: StateFlow<UploadStatus> = _uploadStatus.asStateFlow()

    private val _uploadLogs = MutableStateFlow("")
    val uploadLogs: StateFlow<String> = _uploadLogs.asStateFlow()

    internal val _uploadProgress = MutableStateFlow(0f)
    val uploadProgress: StateFlow<Float> = _uploadProgress.asStateFlow()

    internal val _currentUploadingFile = MutableStateFlow("")
    val currentUploadingFile: StateFlow<String> = _currentUploadingFile.asStateFlow()

    internal val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading.asStateFlow()

    internal val _currentFileNumber = MutableStateFlow(0)
    val currentFileNumber: StateFlow<Int> = _currentFileNumber.asStateFlow()

    internal val _totalFiles = MutableStateFlow(0)
    val totalFiles: StateFlow<Int> = _totalFiles.asStateFlow()

    internal val _filesProcessed = MutableStateFlow(0)
    val filesProcessed: StateFlow<Int> = _filesProcessed.asStateFlow()

    internal val _totalProgress = MutableStateFlow(0f)
    val totalProgress: StateFlow<Float> = _totalProgress.asStateFlow()

    // Null means no error. It starts null and is cleared again in init.
    internal val _uploadError = MutableStateFlow<ErrorInfo?>(null)
    val uploadError: StateFlow<ErrorInfo?> = _uploadError.asStateFlow()

    // Wi-Fi only dialog state
    internal val _showWifiOnlyDialog = MutableStateFlow(false)
    val showWifiOnlyDialog: StateFlow<Boolean> = _showWifiOnlyDialog.asStateFlow()

    // Sync status for progress bar updates
    internal val _syncStatus = MutableStateFlow(SyncState.IDLE)
    val syncStatus: StateFlow<SyncState> = _syncStatus.asStateFlow()

    // Track upload completion state for visual feedback
    internal val _showUploadCompleted = MutableStateFlow(false)
    val showUploadCompleted: StateFlow<Boolean> = _showUploadCompleted.asStateFlow()

    // Track successful upload state for the completion message
    internal val _isInSuccessfulState = MutableStateFlow(false)
    val isInSuccessfulState: StateFlow<Boolean> = _isInSuccessfulState.asStateFlow()

    // Track if initial sync check is in progress
    internal val _isInitializing = MutableStateFlow(true)
    val isInitializing: StateFlow<Boolean> = _isInitializing.asStateFlow()

    // Keeping the Job reference lets a running processing pass be cancelled; null means no pass
    // has been started.
    private var processFilesJob: Job? = null
    private val stateChangeDebounceMs = 200L // Minimum time between state transitions
    /**
     * Starting at 0 means the first update always falls outside the debounce window and applies
     * immediately.
     */
    private var lastStateChangeTime = 0L
    internal var lastDatabaseVersion = 0

    // Network connectivity state.
    internal val _isNetworkConnected = MutableStateFlow(true) // Default to true, will be updated by observeNetworkConnectivity()
    val isNetworkConnected: StateFlow<Boolean> = _isNetworkConnected.asStateFlow()

    internal var allPhotos: MutableList<PhotoModel> = mutableListOf()
    internal var libraryPhotoTotal = 0
    internal var favoritePhotos: List<PhotoModel> = emptyList()
    internal var imagePhotos: List<PhotoModel> = emptyList()
    internal var videoPhotos: List<PhotoModel> = emptyList()

    // Sorted photo caches; null until the first cache build.
    internal var cachedSortedAllPhotos: List<PhotoModel>? = null
    internal var cachedSortedFavorites: List<PhotoModel>? = null
    internal var cachedSortedImages: List<PhotoModel>? = null
    internal var cachedSortedVideos: List<PhotoModel>? = null
    internal var cacheVersion: Long = 0 // Track when cache was last updated

    // Filtered group cache
    internal var cachedFavoriteGroups: Map<String, List<PhotoDateGroup>> = emptyMap()
    internal var cachedImageGroups: Map<String, List<PhotoDateGroup>> = emptyMap()
    internal var cachedVideoGroups: Map<String, List<PhotoDateGroup>> = emptyMap()

    // Delete operations state
    internal val _deleteResult = MutableStateFlow<DeleteResult?>(null)
    val deleteResult: StateFlow<DeleteResult?> = _deleteResult.asStateFlow()

    internal var lastProcessedHash = 0

    // Track temporary files created for sharing for cleanup
    private val temporaryShareFiles = mutableSetOf<File>()

    // LiveData hands its latest value to every new observer, so an unchanged toast value is shown
    // again after re-subscription; the nullable type lets the value be cleared.
    internal val _toastMessage = MutableLiveData<String?>()
    val toastMessage: LiveData<String?> = _toastMessage

    // Error messaging for user feedback
    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    internal val _undoResult = MutableStateFlow<DeleteResult?>(null)
    val undoResult: StateFlow<DeleteResult?> = _undoResult.asStateFlow()

    // Null is the state before any server delete has run, separate from every RequestState value.
    internal val _serverDeleteState = MutableStateFlow<RequestState<ServerDeleteResult>?>(null)
    val serverDeleteState: StateFlow<RequestState<ServerDeleteResult>?> = _serverDeleteState.asStateFlow()

    // A repeated equal result is not re-emitted, so null must come between operations for a
    // dialog to see each one.
    internal val _bothDeleteState = MutableStateFlow<DeleteFilesBothUseCase.BothDeletionResult?>(null)
    val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult?> = _bothDeleteState.asStateFlow()

    // Undo functionality state
    internal val _undoDeleteOperation = MutableStateFlow<UndoDeleteOperation?>(null)
    val undoDeleteOperation: StateFlow<UndoDeleteOperation?> = _undoDeleteOperation.asStateFlow()

    // State for delay-based deletion
    internal val _showUndoSnackbar = MutableStateFlow(false)
    val showUndoSnackbar: StateFlow<Boolean> = _showUndoSnackbar.asStateFlow()

    internal val _pendingDeleteOperation = MutableStateFlow<PendingDeleteOperation?>(null)
    val pendingDeleteOperation: StateFlow<PendingDeleteOperation?> = _pendingDeleteOperation.asStateFlow()
    // Held so the pending delete can be cancelled before it runs; null when no delete has been
    // scheduled.
    private var pendingDeleteJob: Job? = null

    // File IDs pending deletion from both local and server. Null is distinct from an empty list
    // for anything reading these.
    internal val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingBothDeleteFileIds: StateFlow<List<Long>?> = _pendingBothDeleteFileIds.asStateFlow()

    // File IDs pending local deletion.
    internal val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)
    val pendingLocalDeleteFileIds: StateFlow<List<Long>?> = _pendingLocalDeleteFileIds.asStateFlow()

    // One batch per String key; putting an existing key replaces the earlier batch rather than
    // adding a second one.
    internal val _activeDownloads = MutableStateFlow<Map<String, DownloadBatchTracker.DownloadBatch>>(emptyMap())
    val activeDownloads: StateFlow<Map<String, DownloadBatchTracker.DownloadBatch>> = _activeDownloads.asStateFlow()

    // Progress message for the download snackbar
    internal val _downloadProgressMessage = MutableStateFlow<String?>(null)
    val downloadProgressMessage: StateFlow<String?> = _downloadProgressMessage.asStateFlow()

    // State for the server-to-local download banner
    internal val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)
    val downloadBannerState: StateFlow<DownloadBannerState> = _downloadBannerState.asStateFlow()

    // SharedFlow for user-visible notifications. Unlike the StateFlow fields here, a SharedFlow
    // keeps no current value and does not drop an emission just because it equals the previous
    // one.
    internal val _notificationEvent = MutableSharedFlow<NotificationEvent>()
    val notificationEvent: SharedFlow<NotificationEvent> = _notificationEvent.asSharedFlow()

    // Account status state
    internal val _isAccountExpired = MutableStateFlow(false)
    val isAccountExpired: StateFlow<Boolean> = _isAccountExpired.asStateFlow()

    // Device disconnection status for current device
    internal val _isDeviceDisconnected = MutableStateFlow(false)
    val isDeviceDisconnected: StateFlow<Boolean> = _isDeviceDisconnected.asStateFlow()

    /**
     * Keys are lists, so registering the same ids in a different order adds a second entry rather
     * than replacing the first.
     */
    private val sharingCallbacks = mutableMapOf<List<Long>, (Intent) -> Unit>()

    // Last backup timestamp
    val lastBackupTime: StateFlow<String> = getDeviceLastBackupTimeUseCase()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), context.getString(R.string.home_last_backup_initial))

    // Multi-select state management
    internal val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    // A Set holds each photo id at most once, so its size is the number of distinct selected
    // photos.
    internal val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedPhotoIds: StateFlow<Set<Long>> = _selectedPhotoIds.asStateFlow()

    internal val _selectedCount = MutableStateFlow(0)
    val selectedCount: StateFlow<Int> = _selectedCount.asStateFlow()

    internal val _shouldShowUnfavorite = MutableStateFlow(false)
    val shouldShowUnfavorite: StateFlow<Boolean> = _shouldShowUnfavorite.asStateFlow()
    // Null is a third state, distinct from both true and false, and holds until a favorite action
    // is first recorded.
    private var initialFavoriteAction: Boolean? = null

    // Held so the timeout can be cancelled; null when no timeout is running.
    private var backupStartTimeoutJob: Job? = null

    private var lastAutoSyncTime = 0L
    // Track which operation was interrupted by network loss: "upload", "sync", or null
    private var interruptedOperationType: String? = null
    private var wasOperationInterruptedByNetwork = false
    private var scrollToTopCallback: (() -> Unit)? = null

    // Photo grouping cache
    internal val cachedPhotoGroups = mutableMapOf<String, List<PhotoDateGroup>>()

    // Photo viewer snapshots keyed by photo id
    internal val snapshotCache = LruCache<Long, PhotoViewerSnapshot>(10)

    // Cache readiness signal
    internal val _cacheReady = MutableStateFlow(false)
    // A read-only view of the readiness signal. It starts false and only the private flow can
    // change it.
    val cacheReady: StateFlow<Boolean> = _cacheReady.asStateFlow()

    // Timeline year counts for the timeline pill
    internal val _timelineYearCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val timelineYearCounts: StateFlow<Map<String, Int>> = _timelineYearCounts.asStateFlow()

    /**
     * Remember if we've already initialized the home screen to prevent repeated auto-sync
     */
    private var isHomeScreenInitialized = false

    // True while only part of the photo list is loaded
    internal val _isPhotoListPartial = MutableStateFlow(false)
    val isPhotoListPartial: StateFlow<Boolean> = _isPhotoListPartial.asStateFlow()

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

        // Release finished thumbnail requests every 30 seconds while the view model lives
        viewModelScope.launch { periodicThumbnailCleanup() }

        // Test filtering logic
        testFilteringLogic()

        // A StateFlow collect never returns, so each collector needs its own launch. A second
        // collect placed after this one in the same block would never start.
        viewModelScope.launch {
            _selectedFilter.collect(SelectedFilterLogger)
        }

        // Observe photo group changes
        viewModelScope.launch {
            // StateFlow skips values equal to the current one, so setting an equal map logs
            // nothing. Only a real change in content is reported here.
            _photoGroups.collect(PhotoGroupsLogger)
        }
    }

    fun dismissWifiOnlyDialog() {
        _showWifiOnlyDialog.value = false
    }

    /**
     * Starts the chained backup after the user confirmed uploading over mobile data.
     */
    fun startUploadBypassingWifiCheck() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting backup bypassing WiFi check (user confirmed on mobile data)")
            _showWifiOnlyDialog.value = false
            // Clear any earlier upload error so it does not show alongside the new attempt.
            _uploadError.value = null
            _isJobActive.value = true
            // Set SYNCING before the suspend call so the UI reacts at once. The timeout started
            // here keeps running after executeChainedBackup returns.
            setOptimisticBackupState()
            try {
                val started = backupServiceManager.executeChainedBackup(
                    context,
                    "user",
                    "HomeTabViewModel.startUploadBypassingWifi",
                    true,
                    true
                )
                // false means no new backup was started, so the optimistic state and the active
                // flag are both rolled back.
                if (started) {
                    Timber.d("HomeTabViewModel: Backup started successfully (bypassing WiFi check)")
                } else {
                    Timber.w("HomeTabViewModel: Backup already active or failed to start")
                    // The active flag is cleared on both failure paths; otherwise it stays true
                    // from the assignment above.
                    _isJobActive.value = false
                    revertOptimisticBackupState()
                }
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Backup failed with exception")
                _isJobActive.value = false
                revertOptimisticBackupState()
            }
        }
    }

    /**
     * Shows the syncing state right away and reverts to idle if no backup job
     * became active within the timeout.
     */
    private fun setOptimisticBackupState() {
        Timber.d("HomeTabViewModel: Setting optimistic backup state (instant feedback)")
        // Cancel any earlier timer so a repeated start gets a fresh 5000 ms window instead of
        // being reverted by an older one.
        backupStartTimeoutJob?.cancel()
        _syncStatus.value = SyncState.SYNCING
        _uploadError.value = null
        backupStartTimeoutJob = viewModelScope.launch {
            delay(BACKUP_START_TIMEOUT_MS)
            val currentJob = jobTracker.currentJob.value
            // `&&` binds tighter than `||`, so this reads "(job exists and is active) or status
            // already left SYNCING". The revert runs only when no active job is tracked and the
            // status is still SYNCING after 5000 ms.
            if (currentJob != null && currentJob.isActive || _syncStatus.value != SyncState.SYNCING) {
                Timber.d("HomeTabViewModel: Backup started successfully, timeout cancelled")
            } else {
                Timber.w("HomeTabViewModel: Backup start timeout - WorkManager did not start within 5000ms, reverting to idle")
                revertOptimisticBackupState()
            }
        }
    }

    private fun revertOptimisticBackupState() {
        Timber.d("HomeTabViewModel: Reverting optimistic backup state to idle")
        // Cancelling the timer first stops it from firing later and reverting a backup that starts
        // afterwards.
        backupStartTimeoutJob?.cancel()
        backupStartTimeoutJob = null
        _syncStatus.value = SyncState.IDLE
    }

    internal fun confirmBackupStarted() {
        // Only a timer that is still waiting is cancelled. A finished or missing one leaves
        // nothing to do.
        if (backupStartTimeoutJob?.isActive == true) {
            Timber.d("HomeTabViewModel: Backup activity confirmed, cancelling timeout")
            backupStartTimeoutJob?.cancel()
            backupStartTimeoutJob = null
        }
    }

    fun resetSyncState() {
        Timber.d("HomeTabViewModel: Resetting sync state to IDLE (logout/session change)")
        // A pending start timeout that runs after this sees the status is no longer SYNCING and
        // leaves it as is.
        _syncStatus.value = SyncState.IDLE
        _isLoading.value = false
        _uploadError.value = null
    }

    fun clearErrorMessage() {
        _errorMessage.value = null
    }

    /**
     * Returns SetFavoriteResult with detailed success/failure counts.
     * Suspend function that waits for operation completion.
     * Uses SetFavoriteUseCase for proper selective optimistic UI with rollback.
     *
     * @param photos List of photos to operate on
     * @param targetFavoriteState true to mark as favorite, false to unmark
     * @return SetFavoriteResult with success counts and error details
     */
    suspend fun updatePhotosAndWaitForResult(
        photos: List<PhotoModel>,
        targetFavoriteState: Boolean
    ): SetFavoriteResult {
        return try {
            // An empty list returns before any cache update or use case call, with both counts
            // at zero.
            if (photos.isEmpty()) {
                return SetFavoriteResult(
                    success = false,
                    processedCount = 0,
                    failedCount = 0,
                    message = "No photos to process"
                )
            }

            // Create favorites map
            val photosRequest = photos.associate { photo ->
                photo.id to targetFavoriteState
            }

            // Apply optimistic update
            val updatedList = photos.map { originalPhoto ->
                originalPhoto.copy(isFavorite = if (targetFavoriteState) 1 else 0)
            }
            // The caches change before the use case runs, so the grid shows the new state
            // before the server answers. The collector restores failed photos.
            updatePhotosInCachesBatch(updatedList)

            // Collect and wait for the operation to complete
            val resultHolder = Ref.ObjectRef<SetFavoriteResult?>()
            setFavoriteUseCase(photosRequest).collect(UpdatePhotosResultCollector(photos, this, resultHolder))
            // collect suspends until the flow completes and keeps only the last result. If
            // nothing was emitted, every input photo counts as failed.
            resultHolder.element ?: SetFavoriteResult(
                success = false,
                processedCount = 0,
                failedCount = photos.size,
                message = "Operation timed out"
            )
        } catch (e: Exception) {
            Timber.e(e, "Error in updatePhotosAndWaitForResult")
            // ROLLBACK on general exception
            updatePhotosInCachesBatch(photos)
            SetFavoriteResult(
                success = false,
                processedCount = 0,
                failedCount = photos.size,
                message = ErrorHandler.mapException(e).message
            )
        }
    }

    fun hideDownloadBanner() {
        _downloadBannerState.value = DownloadBannerState.Hidden
    }

    fun showDownloadBanner(count: Int, isRestore: Boolean = false) {
        _downloadBannerState.value = DownloadBannerState.Downloading(count, isRestore)
    }

    // Show download completion banner for existing files (when all files are already local)
    fun showDownloadCompleteForExistingFiles(count: Int, isRestore: Boolean = false) {
        // Show success banner for files that were already downloaded
        _downloadBannerState.value = DownloadBannerState.Success(count, isRestore)
    }

    private fun registerSharingCallback(photoIds: List<Long>, callback: (android.content.Intent) -> Unit) {
        sharingCallbacks[photoIds] = callback
        Timber.d("Registered sharing callback for photoIds: $photoIds")
    }

    private fun getSharingCallback(photoIds: List<Long>): ((android.content.Intent) -> Unit)? {
        // Matching ignores order, so a lookup with [3, 1] finds a callback registered under [1,
        // 3]. The size check also rejects lists whose distinct ids agree but whose lengths differ.
        return sharingCallbacks.entries.find { (registeredIds, _) ->
            registeredIds.toSet() == photoIds.toSet() && registeredIds.size == photoIds.size
        }?.value
    }

    private fun removeSharingCallback(photoIds: List<Long>) {
        val keyToRemove = sharingCallbacks.keys.find { registeredIds ->
            registeredIds.toSet() == photoIds.toSet() && registeredIds.size == photoIds.size
        }
        keyToRemove?.let {
            sharingCallbacks.remove(it)
            Timber.d("Removed sharing callback for photoIds: $photoIds")
        }
    }

    // Helper to check if all given photo IDs have their files available in a Download directory
    private suspend fun areAllFilesAvailableForSharing(photoIds: List<Long>): Boolean {
        // Returns true only when every id has a readable file in either Download folder.
        return try {
            // all() stops at the first photo with no readable file, and an empty id list counts as
            // available.
            photoIds.all { photoId ->
                val photoDetails = getPhotoDetailsUseCase(photoId)
                // If no details are found, the expected file name falls back to "file_<id>", for
                // example "file_42".
                val photoName = photoDetails?.name ?: "file_$photoId"

                // Check app-specific Download dir
                val appDownloadDir = File(context.getExternalFilesDir(null)?.parent + "/Download")
                var found = false
                var candidate = File(appDownloadDir, photoName)
                if (candidate.exists() && candidate.canRead()) found = true

                // If not found, check public Download directory
                if (!found) {
                    val publicDownloadDir = File("/storage/emulated/0/Download")
                    candidate = File(publicDownloadDir, photoName)
                    if (candidate.exists() && candidate.canRead()) found = true
                }

                found
            }
        } catch (e: Exception) {
            Timber.e(e, "Error checking file availability for sharing: ${e.message}")
            false
        }
    }

    // Helper to trigger registered sharing callbacks whose files are all available
    internal suspend fun checkAndTriggerSharingAfterDownload(batch: DownloadBatchTracker.DownloadBatch) {
        try {
            // Find any registered sharing callbacks where all required files are now available
            val callbacksToTrigger = mutableListOf<Pair<List<Long>, (android.content.Intent) -> Unit>>()

            // Ready callbacks are collected before any are triggered because triggering removes
            // entries from sharingCallbacks. Removing while iterating the map would throw
            // ConcurrentModificationException.
            for ((photoIds, callback) in sharingCallbacks) {
                if (areAllFilesAvailableForSharing(photoIds)) {
                    callbacksToTrigger.add(Pair(photoIds, callback))
                    Timber.d("Found ready sharing callback for ${photoIds.size} files: $photoIds")
                }
            }

            // Trigger sharing for all ready callbacks
            for ((photoIds, callback) in callbacksToTrigger) {
                try {
                    val shareIntent = createShareIntentFromDownloadedFiles(photoIds)
                    if (shareIntent != null) {
                        // The banner is hidden before the callback receives the intent.
                        _downloadBannerState.value = DownloadBannerState.Hidden

                        // The callback runs in viewModelScope, and the removal below does not wait
                        // for it to finish.
                        viewModelScope.launch {
                            callback(shareIntent)
                            Timber.d("Triggered sharing callback for downloaded files: $photoIds")
                        }
                        removeSharingCallback(photoIds)
                    } else {
                        Timber.w("Could not create share intent from downloaded files for $photoIds")
                    }
                } catch (e: Exception) {
                    // After an exception the callback is dropped and is not retried.
                    Timber.e(e, "Error creating share intent after download: ${e.message}")
                    removeSharingCallback(photoIds)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in checkAndTriggerSharingAfterDownload: ${e.message}")
        }
    }

    private suspend fun createShareIntentFromDownloadedFiles(photoIds: List<Long>): android.content.Intent? {
        return try {
            val photos = photoIds.map { photoId ->
                val isVideo = allPhotos.find { it.id == photoId }?.isVideo ?: false
                Pair(photoId, isVideo)
            }

            Timber.d("Creating share intent for downloaded files using ShareMultipleFilesUseCase for consistency")
            // Only ReadyToShare yields an intent; every other result becomes null.
            when (val result = shareMultipleFilesUseCase(photos)) {
                is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                    Timber.d("Downloaded files are ready to share via consistent flow")
                    result.intent
                }
                else -> {
                    Timber.w("ShareMultipleFilesUseCase returned unexpected result after download: $result")
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error creating share intent from downloaded files: ${e.message}")
            null
        }
    }

    /**
     * Check account and device status using local database preferences
     * @return ErrorInfo if validation fails, null if validation passes
     */
    private suspend fun checkAccountAndDeviceStatus(): ErrorInfo? {
        // Any exception from the preference or device lookup becomes UNKNOWN_ERROR with errorCode
        // 0 instead of propagating. Callers therefore always get either an ErrorInfo or null.
        try {
            // Skip validation during successful states to prevent interference
            if (_isInSuccessfulState.value || _showUploadCompleted.value || _uploadStatus.value == UploadStatus.COMPLETED) {
                Timber.d("HomeTabViewModel: Skipping device status check during successful state - isInSuccessfulState: ${_isInSuccessfulState.value}, showUploadCompleted: ${_showUploadCompleted.value}, uploadStatus: ${_uploadStatus.value}")
                return null
            }
            // Check account expired status from local preferences
            val isExpired = getPreferenceUseCase("settings_is_account_expired", false).first()
            // Expiry is checked first, so an expired account reports 1053 even when the device
            // check would also fail.
            if (isExpired) {
                Timber.w("HomeTabViewModel: Account is expired, cannot start backup")
                return ErrorHandler.mapErrorCode(1053)
            }

            // Check device backup status from local database
            val currentDevice = getCurrentDeviceUseCase().first()
            // A missing device and a null isBackUp both fail this check, the same as false.
            if (currentDevice?.isBackUp != true) {
                Timber.w("HomeTabViewModel: Device is not a backup device (isBackUp: ${currentDevice?.isBackUp}), cannot start backup")
                return ErrorHandler.mapErrorCode(1056)
            }

            Timber.d("HomeTabViewModel: Account and device checks passed")
            return null

        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error during account/device status check")
            return ErrorInfo(
                type = ErrorType.UNKNOWN_ERROR,
                message = "Failed to verify account and device status: ${e.message}",
                errorCode = 0
            )
        }
    }

    /**
     * Check all backup conditions including account and device status
     * @return ErrorInfo if any validation fails, null if all validations pass
     */
    internal suspend fun checkBackupConditions(): ErrorInfo? {
        return backupValidationHelper.validateBackupConditions()
    }

    /**
     * Safely update state with debouncing to prevent rapid flickering
     */
    internal fun updateStateWithDebounce(stateUpdate: () -> Unit) {
        val currentTime = System.currentTimeMillis()

        // Inside the 200 ms window an update is delayed by a full 200 ms from its own call rather
        // than dropped or merged. A call at t=0 followed by one at t=50 applies the second at
        // about t=250. While initializing, every update applies at once.
        if (currentTime - lastStateChangeTime < stateChangeDebounceMs && !_isInitializing.value) {
            // If we're in a debounce window and not initializing, queue the state change
            viewModelScope.launch {
                delay(stateChangeDebounceMs)
                lastStateChangeTime = System.currentTimeMillis()
                stateUpdate()
            }
        } else {
            // Apply immediately
            lastStateChangeTime = currentTime
            stateUpdate()
        }
    }

    /**
     * Initialize ViewModel sequentially to prevent race conditions
     * Sets up event listeners and loads initial data in a controlled sequence
     */
    private fun initializeViewModelSequentially() {
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Sequential initialization started")

                // Step 0: Set up event listeners FIRST to catch all events
                listenForSyncEvents()

                // Step 1: Check WorkManager status FIRST (most authoritative)
                checkForRunningSyncWork()
                delay(100)

                // Step 2: Check for running services
                checkForRunningService()
                delay(100)

                // Step 3: Set up database monitoring for sustained backups
                observeDatabaseChanges()

                // Step 4: Initialize account and device status monitoring
                val isExpired = getPreferenceUseCase("settings_is_account_expired", false).first()
                _isAccountExpired.value = isExpired

                val currentDevice = getCurrentDeviceUseCase().first()
                // The same rule as the backup check applies: a null device or null isBackUp counts
                // as disconnected.
                _isDeviceDisconnected.value = currentDevice?.isBackUp != true

                // Step 5: Set up reactive account and device monitoring
                launch { observeAccountExpired() }
                // Both observers are children of this coroutine and keep running after
                // initialization finishes, until viewModelScope is cancelled. The initial values
                // above are read before they start.
                launch { observeCurrentDevice() }

                // Step 5: Allow state to settle before loading data
                delay(500) // Give time for all state checks to complete

                // Step 6: Mark initialization as complete
                _isInitializing.value = false

                // Step 7: If data is already loaded, leave the loading state
                if (_photoGroups.value.isNotEmpty()) {
                    // With no groups yet, isLoading stays true here. It is cleared later by
                    // initializeHomeScreen or once data arrives.
                    _isLoading.value = false
                    Timber.tag("DATABASE_LOAD_TAG").d("Initialization complete with data, setting isLoading=false")
                } else {
                    Timber.tag("DATABASE_LOAD_TAG").d("Initialization complete but no data yet, isLoading remains: ${_isLoading.value}")
                }

                Timber.d("HomeTabViewModel: Sequential initialization completed - status flickering should be resolved")

            } catch (e: Exception) {
                Timber.e(e, "Error during sequential initialization")
                // After a failure, only the initializing flag is cleared, so debouncing resumes.
                // isLoading and the flags from unfinished steps keep their earlier values.
                _isInitializing.value = false
            }
        }
    }

    /**
     * Initialize home screen and trigger auto-sync if needed
     * Called when HomeScreen is first composed
     */
    fun initializeHomeScreen() {
        if (isHomeScreenInitialized) {
            Timber.d("HomeTabViewModel: HomeScreen already initialized, skipping")
            return
        }

        // The flag is set before the delayed coroutine starts, so a second call during the 1 s
        // wait also returns early. It lasts only as long as this ViewModel instance.
        isHomeScreenInitialized = true

        viewModelScope.launch {
            // Small delay to ensure state initialization is complete
            delay(1000)

            val shouldAutoSync = determineAutoSyncNeed()

            if (shouldAutoSync) {
                Timber.tag("DATABASE_LOAD_TAG").d("HomeScreen triggered auto-sync to fetch data from server")
                Timber.d("HomeTabViewModel: HomeScreen triggered auto-sync")
                // Trigger sync as an automatic, not user-initiated, sync
                startSync(false)
            } else {
                Timber.tag("DATABASE_LOAD_TAG").d("HomeScreen skipping auto-sync - no server fetch scheduled")
                Timber.d("HomeTabViewModel: HomeScreen skipping auto-sync")

                // If no sync is needed and we have no data, stop loading
                if (_photoGroups.value.isEmpty()) {
                    // The loading state is cleared here only when no sync is started and no groups
                    // are loaded, so the empty state can show. A started sync leaves isLoading as
                    // it is.
                    _isLoading.value = false
                    Timber.tag("DATABASE_LOAD_TAG").d("No sync needed and no data, setting isLoading=false to show empty state")
                }
            }
        }
    }

    /**
     * Cleanup when ViewModel is destroyed
     */
    override fun onCleared() {
        super.onCleared()

        // Stop sync work
        workManagerHelper.stopSync()

        // Clear temporary files
        cleanupTemporaryFiles()

        // Clear all caches for fresh start
        clearAllCaches()
        Timber.d("HomeTabViewModel: Cleared all caches on ViewModel destruction")

        // Cancel all thumbnail requests
        try {
            // Only this step is guarded, so a failure here cannot undo the sync stop or cache
            // clearing above. Exceptions from those earlier calls are not caught.
            ThumbnailRequestManager.getInstance().cancelAllRequests()
            Timber.d("HomeTabViewModel: Cancelled all thumbnail requests on destruction")
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error cancelling thumbnail requests")
        }
    }

    /**
     * Delete the files in the cache directory and forget the tracked share files
     */
    fun cleanupTemporaryFiles() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // externalCacheDir is null when external storage is unavailable, so the internal
                // cache is used instead.
                val cacheDir = context.externalCacheDir ?: context.cacheDir
                // listFiles returns null on an I/O error, which is handled the same as an empty
                // directory.
                val files = cacheDir.listFiles()
                if (files != null && files.isNotEmpty()) {
                    var deletedCount = 0
                    var failedCount = 0
                    // Every regular file directly in the cache directory is deleted, tracked or
                    // not. Subdirectories are skipped.
                    for (file in files) {
                        try {
                            if (file.exists() && file.isFile) {
                                if (file.delete()) {
                                    deletedCount++
                                    Timber.d("Cleaned up temp cache file: ${file.name}")
                                } else {
                                    failedCount++
                                    Timber.w("Failed to delete temp cache file: ${file.name}")
                                }
                            }
                        } catch (e: Exception) {
                            // A failure on one file is counted and the loop continues with the
                            // rest.
                            failedCount++
                            Timber.e(e, "Error cleaning up temp file: ${file.name}")
                        }
                    }
                    Timber.d("Temp cache cleanup completed: $deletedCount deleted, $failedCount failed")
                } else {
                    Timber.d("No temp cache files to clean up")
                }
                // The set is cleared on the IO dispatcher, so access is guarded by its own lock.
                // It is cleared even when some deletions failed.
                synchronized(temporaryShareFiles) {
                    temporaryShareFiles.clear()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during temp cache cleanup: ${e.message}")
            }
        }
    }

    /**
     * Decide from the last sync time and the backup preferences whether an automatic sync is due
     */
    private suspend fun determineAutoSyncNeed(): Boolean {
        // A running backup always blocks an automatic sync, so none of the time checks below apply
        // while one is active.
        if (backupServiceManager.isAnyBackupRunning()) {
            return false
        }
        // The default of 0 makes the elapsed time the whole epoch in milliseconds, so a device
        // that has never synced counts as overdue.
        val lastSyncTimestamp = getPreferenceUseCase("last_sync_timestamp", 0L).first()
        val timeSinceLastSync = System.currentTimeMillis() - lastSyncTimestamp
        // Under 5 minutes (300000 ms) since the last sync never triggers a sync, whatever the
        // preferences.
        if (timeSinceLastSync < 300000L) {
            return false
        }
        val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
        // With smart backup on, the minimum gap grows to 15 minutes (900000 ms).
        if (smartBackupEnabled && timeSinceLastSync < 900000L) {
            return false
        }
        val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
        if (!scheduledBackupEnabled) {
            // Without a schedule, a sync is due only after more than one hour (3600000 ms).
            return timeSinceLastSync > 3600000L
        }
        val scheduledHour = getPreferenceUseCase("scheduled_backup_hour", 9).first()
        val scheduledMinute = getPreferenceUseCase("scheduled_backup_minute", 0).first()
        val now = Calendar.getInstance()
        // The scheduled time is set on today's date, so once today's slot has passed, the
        // difference below is negative and the next window is not checked.
        val scheduledTime = Calendar.getInstance()
        scheduledTime.set(Calendar.HOUR_OF_DAY, scheduledHour)
        scheduledTime.set(Calendar.MINUTE, scheduledMinute)
        scheduledTime.set(Calendar.SECOND, 0)
        // Example: scheduled 09:00, now 08:57 gives 180000 ms, inside the 5-minute window, so the
        // auto sync is skipped.
        val timeUntilScheduled = scheduledTime.timeInMillis - now.timeInMillis
        // A scheduled backup is about to start
        if (timeUntilScheduled in 0L..300000L) {
            return false
        }
        // With a schedule outside that window, more than 30 minutes (1800000 ms) since the last
        // sync is enough.
        if (timeSinceLastSync > 1800000L) {
            return true
        }
        return timeSinceLastSync > 3600000L
    }

    private fun observeBackupEvents() {
        viewModelScope.launch {
            eventBus.events.collect(BackupEventCollector(this@HomeTabViewModel))
        }
    }

    /**
     * Monitor current job state to keep UI in sync with background work
     */
    private fun observeJobState() {
        viewModelScope.launch {
            backupJobState.collect(HomeTabViewModelJobStateCollector(this@HomeTabViewModel))
        }
    }

    /**
     * Monitor backup constraints and clear a constraint error once they are satisfied
     */
    private fun monitorConstraintSatisfaction() {
        viewModelScope.launch {
            // Combine network state with the charging state polled by ConstraintSatisfactionFlow
            combine(
                networkConnectivityManager.isConnected,
                flow<Boolean> { ConstraintSatisfactionFlow(this@HomeTabViewModel).collect(this) }
            ) { isNetworkConnected, isCharging ->
                ConstraintPairCombiner().combine(isNetworkConnected, isCharging)
            }.collect(ConstraintSatisfactionCollector(this@HomeTabViewModel))
        }
    }

    /**
     * Check if device is currently charging
     */
    internal fun isDeviceCharging(): Boolean {
        return try {
            // Passing a null receiver returns the sticky battery intent without registering
            // anything.
            val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                context.registerReceiver(null, ifilter)
            }
            if (batteryStatus != null) {
                val status: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery counts as charging. A missing status extra reads as -1 and counts
                // as not charging.
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.e(e, "Error checking charging status")
            false
        }
    }

    /**
     * Observe network connectivity changes
     */
    private fun observeNetworkConnectivity() {
        viewModelScope.launch {
            networkConnectivityManager.isConnected.collect(HomeTabViewModelNetworkConnectivityCollector(this@HomeTabViewModel))
        }
    }

    /**
     * Handle network loss and mark any running operations as interrupted
     */
    internal fun handleNetworkLost() {
        Timber.d("NETWORK_DEBUG: Network lost - checking current operations")

        // Check if sync is running - only if sync was actually running
        if (_syncStatus.value == SyncState.SYNCING) {
            wasOperationInterruptedByNetwork = true
            interruptedOperationType = "sync"
            updateSyncStatus(SyncState.NETWORK_LOST, "NetworkMonitor")
            Timber.d("NETWORK_DEBUG: Marked sync as interrupted by network loss")
        }

        // Check if upload is running - only if upload was actually running
        if (_isUploading.value) {
            wasOperationInterruptedByNetwork = true
            interruptedOperationType = "upload"
            Timber.d("NETWORK_DEBUG: Marked upload as interrupted by network loss")
        }
    }

    /**
     * Automatically resumes paused operations when network connection is restored.
     * 
     * Steps:
     * 1. Check if there were any operations that were interrupted by network loss
     * 2. If yes, update sync status from NETWORK_LOST to IDLE (ready to retry)
     * 3. Based on the interrupted operation type, attempt to resume appropriate operation
     * 4. Reset the network interruption tracking flags
     */
    internal fun handleNetworkReconnected() {
        Timber.d("NETWORK_DEBUG: Network reconnected - wasInterrupted=$wasOperationInterruptedByNetwork, type=$interruptedOperationType")

        viewModelScope.launch {
            // Nothing happens unless an interruption was recorded. The flags are cleared only
            // after the delay and any retry, and they are cleared even for an unrecognised type.
            if (wasOperationInterruptedByNetwork) {
                // Update sync status to indicate we're ready to retry
                if (_syncStatus.value == SyncState.NETWORK_LOST) {
                    // Only NETWORK_LOST is moved to IDLE; ERROR or COMPLETED are left as they are.
                    updateSyncStatus(SyncState.IDLE, "NetworkReconnected")
                }

                // Resume the interrupted operation based on its type after a short delay
                when (interruptedOperationType) {
                    "sync" -> {
                        Timber.d("NETWORK_DEBUG: Auto-retrying sync after network reconnection")
                        // Waits one second after reconnection before retrying.
                        delay(1000)
                        startSync(isUserInitiated = true)
                    }
                    "upload" -> {
                        Timber.d("NETWORK_DEBUG: Auto-retrying upload after network reconnection")
                        delay(1000)
                        startUpload()
                    }
                }

                // Reset tracking flags
                wasOperationInterruptedByNetwork = false
                interruptedOperationType = null
            }
        }
    }

    private fun clearAllCaches() {
        // All sorted lists, the snapshot cache and both version counters reset together, and
        // _cacheReady goes false until the caches are rebuilt.
        cachedSortedAllPhotos = null
        cachedSortedFavorites = null
        cachedSortedImages = null
        cachedSortedVideos = null
        snapshotCache.evictAll()
        _cacheReady.value = false
        cacheVersion = 0L
        lastDatabaseVersion = 0
    }

    // Memory pressure handling - only clear non-essential caches
    fun onLowMemory() {
        Timber.w("HomeTabViewModel: Low memory detected, clearing non-essential caches")
        // cachedSortedAllPhotos, cacheVersion and _cacheReady are kept, so the main list stays
        // usable without a full reload.
        cachedSortedFavorites = null
        cachedSortedImages = null
        cachedSortedVideos = null
        snapshotCache.evictAll()
        // cachedPhotoGroups is guarded by its own monitor, so it is cleared under that lock.
        synchronized(cachedPhotoGroups) { cachedPhotoGroups.clear() }
        Timber.d("HomeTabViewModel: Cleared non-essential caches, kept main sorted list")
    }

    private fun listenForSyncEvents() {
        viewModelScope.launch {
            syncEventBus.events.collect(SyncEventCollector<Unit>(this@HomeTabViewModel))
        }
    }

    private fun checkForRunningSyncWork() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting to observe WorkManager for sync work")
            // This must match the unique work name that checkCurrentSyncStatus queries, or the two
            // checks would watch different work.
            workManagerHelper.getWorkInfoFlow("sync_files_work")
                .collect(HomeTabViewModelCheckForRunningSyncWorkCollector(this@HomeTabViewModel))
        }
    }

    // Centralized method to update sync status with logging
    internal fun updateSyncStatus(newState: SyncState, source: String) {
        // MutableStateFlow already drops an equal value, so this comparison only separates the two log
        // messages.
        val oldState = _syncStatus.value
        if (oldState != newState) {
            Timber.d("HomeTabViewModel: Sync status changing from $oldState to $newState (source: $source)")
            _syncStatus.value = newState
        } else {
            Timber.d("HomeTabViewModel: Sync status remains $newState (source: $source)")
        }
    }

    // Method to manually check and update current sync status
    fun checkCurrentSyncStatus() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Manually checking current sync status")

            try {
                // This is a one-shot read, unlike the flow observed in checkForRunningSyncWork. Any
                // exception is logged and leaves all state unchanged.
                val workInfoList = workManagerHelper.getWorkInfos("sync_files_work")
                val isNetworkConnected = networkConnectivityManager.isCurrentlyConnected()

                val hasRunningWork = workInfoList.any { workInfo ->
                    workInfo.state == WorkInfo.State.RUNNING ||
                    (workInfo.state == WorkInfo.State.ENQUEUED && isNetworkConnected)
                }

                Timber.d("HomeTabViewModel: Manual check - found ${workInfoList.size} sync works, any running: $hasRunningWork, network: $isNetworkConnected")

                val currentSyncState = _syncStatus.value
                Timber.d("HomeTabViewModel: Current sync status before check: $currentSyncState")

                // Like the flow observer, this can only set SYNCING and never clears it.
                if (hasRunningWork) {
                    if (currentSyncState != SyncState.SYNCING) {
                        Timber.d("HomeTabViewModel: Manual check detected running sync, updating UI state to SYNCING")
                        updateSyncStatus(SyncState.SYNCING, "ManualCheck-Running")
                    } else {
                        Timber.d("HomeTabViewModel: Manual check - sync already running and state is correct")
                    }
                } else {
                    // The state is not reset to IDLE here
                    if (currentSyncState == SyncState.SYNCING) {
                        Timber.d("HomeTabViewModel: Manual check - no sync work running but state shows SYNCING, keeping state for event bus handling")
                    } else {
                        Timber.d("HomeTabViewModel: Manual check - no sync running and state is IDLE, all good")
                    }
                }

                Timber.d("HomeTabViewModel: Current sync status after check: ${_syncStatus.value}")
                Timber.d("HomeTabViewModel: Current upload status: ${_uploadStatus.value}")
                Timber.d("HomeTabViewModel: Is uploading: ${_isUploading.value}")

            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Error checking current sync status")
            }
        }
    }

    /**
     * There are three ways out: offline, failed validation, or the chained backup being handed
     * to the service manager. Only the first two set an error and a FAILED status.
     */
    fun startUpload() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Manual backup triggered by user - syncStatus: ${_syncStatus.value}")

            // Check network connectivity before starting
            if (!networkConnectivityManager.isCurrentlyConnected()) {
                Timber.w("HomeTabViewModel: Cannot start upload - no network connection")
                val error = ErrorInfo(
                    ErrorType.NETWORK_ERROR,
                    context.getString(R.string.no_internet_connection_available),
                    errorCode = 2014,
                    shouldShowToUser = true
                )
                // The tracker still gets a job that is started and failed at once, so an
                // offline attempt shows up in job history. The id is "backup_user_" plus the
                // current epoch millis, so two attempts in the same millisecond share one id.
                val jobId = "backup_user_${System.currentTimeMillis()}"
                jobTracker.startJob(jobId, BackupJobTracker.BackupType.USER)
                jobTracker.failJob(
                    jobId,
                    BackupJobTracker.ErrorInfo(error.message, error.isRetryable, error.errorCode?.toString())
                )
                _uploadError.value = error
                _uploadStatus.value = UploadStatus.FAILED
                _isUploading.value = false
                return@launch
            }

            // Optimistically set backing up state for immediate UI feedback
            setOptimisticBackupState()

            // The optimistic state is already showing while validation runs off the main
            // thread, so the UI reacts before this IO call returns.
            val validationError = withContext(Dispatchers.IO) {
                validationError()
            }

            if (validationError != null) {
                Timber.w("HomeTabViewModel: Cannot start upload - ${validationError.message}")

                // Revert optimistic state
                revertOptimisticBackupState()

                // Check if it's a Wi-Fi only error
                if (validationError.errorCode == 2015) {
                    // Only code 2015 opens the Wi-Fi-only dialog. Every validation error,
                    // including 2015, is still recorded in the tracker and surfaced as FAILED
                    // below.
                    _showWifiOnlyDialog.value = true
                    Timber.d("HomeTabViewModel: Showing Wi-Fi only dialog")
                }

                val jobId = "backup_user_${System.currentTimeMillis()}"
                jobTracker.startJob(jobId, BackupJobTracker.BackupType.USER)
                jobTracker.failJob(
                    jobId,
                    BackupJobTracker.ErrorInfo(
                        validationError.message,
                        validationError.isRetryable,
                        validationError.errorCode?.toString()
                    )
                )
                _uploadError.value = validationError
                _uploadStatus.value = UploadStatus.FAILED
                _isUploading.value = false
                return@launch
            }

            Timber.d("HomeTabViewModel: Starting chained backup flow (sync -> backup -> sync) - user initiated")
            val started = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "user",
                source = "HomeTabViewModel.startUpload",
                forceCooldown = true
            )
            // False covers both "already active" and "did not start". Either way the
            // optimistic state is rolled back, but no error is set and no tracker job is
            // failed.
            if (started) {
                Timber.d("HomeTabViewModel: ✅ Chained backup flow started successfully (user initiated)")
            } else {
                Timber.d("HomeTabViewModel: ⚠️ Chained backup flow already active or failed to start (user initiated)")
                // Revert optimistic state if chain didn't start
                revertOptimisticBackupState()
            }
        }
    }

    /**
     * This resets the progress counters and shows COMPLETED rather than FAILED. The tracker
     * job, current file name and last error are left as they are, unlike in stopService.
     */
    fun cancelUpload() {
        viewModelScope.launch {
            _isUploading.value = false
            _uploadStatus.value = UploadStatus.COMPLETED
            _uploadProgress.value = 0f
            _currentFileNumber.value = 0
            _totalFiles.value = 0
            _totalProgress.value = 0f
            _showUploadCompleted.value = false  // Reset notification flag
            workManagerHelper.cancelBackup()
        }
    }

    /**
     * Stop the backup service and notifications
     */
    fun stopService() {
        // The order is: cancel the tracker job, reset UI state, clear notifications, stop the
        // service and work, then clear notifications again. Because the delays below can be
        // cancelled, clearing the ViewModel midway skips every later step, including stopping
        // the service.
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: stopService() called - stopping backup service")

            // Cancel job in tracker
            val currentJobId = jobTracker.getCurrentJobId()
            if (currentJobId != null) {
                jobTracker.cancelJob(currentJobId, null)
                Timber.d("HomeTabViewModel: Cancelled job in tracker: $currentJobId")
            } else {
                Timber.w("HomeTabViewModel: No active job found in tracker to cancel")
            }

            // Update UI state FIRST to hide notification banner immediately
            _isUploading.value = false
            _uploadStatus.value = UploadStatus.COMPLETED
            _uploadProgress.value = 0f
            _currentFileNumber.value = 0
            _totalFiles.value = 0
            _totalProgress.value = 0f
            _showUploadCompleted.value = false
            _currentUploadingFile.value = ""
            _uploadError.value = null
            _isJobActive.value = false

            // Clear any remaining notification immediately
            try {
                // Any exception while clearing notifications is caught, so the service stop
                // that follows still runs.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                // Cancel multiple times to ensure it's cleared
                notificationManager.cancel(1)
                notificationManager.cancel(1) // Service notification ID
                notificationManager.cancel(0) // Alternative notification ID
                Timber.d("HomeTabViewModel: stopService() - notification cleared immediately (all IDs)")

                // Clear again after a small delay to catch any delayed notifications
                kotlinx.coroutines.delay(100)
                notificationManager.cancel(1)
                notificationManager.cancel(1) // Service notification ID
                notificationManager.cancel(0)
                Timber.d("HomeTabViewModel: stopService() - notification cleared again after delay")

                // With the 500 ms wait below, about 800 ms pass in total before this coroutine
                // finishes (100 + 200 + 500).
                kotlinx.coroutines.delay(200)
                notificationManager.cancel(1)
                notificationManager.cancel(1) // Service notification ID
                notificationManager.cancel(0)
                Timber.d("HomeTabViewModel: stopService() - final notification clear attempt")
                // cancelAll removes every notification this app has posted, not only IDs 0 and
                // 1.
                notificationManager.cancelAll()
                Timber.d("HomeTabViewModel: stopService() - cancelled all notifications as last resort")
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: stopService() - error clearing notification")
            }

            // Then stop the service
            backupServiceManager.stopBackupService(context, "HomeTabViewModel.stopService")
            workManagerHelper.cancelBackup()

            // Wait a bit and clear notification again to catch any delayed cancellations
            kotlinx.coroutines.delay(500)
            try {
                // The service may repost its notification while shutting down, so clearing
                // happens again after the stop calls.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                notificationManager.cancel(1)
                notificationManager.cancel(1) // Service notification ID
                notificationManager.cancel(0)
                notificationManager.cancelAll() // Nuclear option - cancel all notifications
                Timber.d("HomeTabViewModel: stopService() - final notification cleanup after service stop")
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: stopService() - error in final notification cleanup")
            }

            Timber.d("HomeTabViewModel: stopService() completed - service stopped and UI cleared")
        }
    }

    fun retryUpload() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting retry upload - validation will happen during backup execution")

            // Unlike startUpload, a retry skips the connectivity check, validation and
            // optimistic state, and it ends silently if any backup is already running.
            if (backupServiceManager.isAnyBackupRunning()) {
                Timber.d("HomeTabViewModel: Backup already running, ignoring retry request")
                return@launch
            }

            Timber.d("HomeTabViewModel: Retrying with chained backup flow (sync -> backup -> sync) - user retry")
            val started = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "user",
                source = "HomeTabViewModel.retryUpload",
                forceCooldown = true
            )
            if (started) {
                Timber.d("HomeTabViewModel: ✅ Chained backup flow retry started successfully (user retry)")
            } else {
                Timber.d("HomeTabViewModel: ⚠️ Chained backup flow already active or failed to start (user retry)")
            }
        }
    }

    fun refreshUploadLogs() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so getLogs is called on the main
            // thread here.
            _uploadLogs.value = fileUploader.getLogs()
        }
    }

    /**
     * Checks for running background service and restores UI state
     * Checks ALL backup workers (user initiated, scheduled, smart)
     */
    fun checkForRunningService() {
        // Runs in viewModelScope, so the check is cancelled if the ViewModel is cleared before the
        // worker queries return.
        viewModelScope.launch {
            try {
                // Check ALL possible backup workers
                val userInitiatedInfos = workManagerHelper.getWorkInfos("user_initiated_backup")
                val scheduledInfos = workManagerHelper.getWorkInfos("scheduled_backup_execution")
                val smartInfos = workManagerHelper.getWorkInfos("smart_backup_periodic")

                // Find ANY running worker

                val allWorkInfos = userInitiatedInfos + scheduledInfos + smartInfos

                // Only the first RUNNING worker is read. The list is ordered user-initiated, then
                // scheduled, then smart, so if several run at once the user-initiated worker's
                // progress wins.
                val runningWorker = allWorkInfos.firstOrNull {
                    it.state == WorkInfo.State.RUNNING
                }

                if (runningWorker != null) {
                    val progress = runningWorker.progress

                    // Extract progress data

                    val operationStatus = progress.getString("operation_status") ?: ""
                    val currentFile = progress.getString("current_file") ?: ""
                    val uploadedFiles = progress.getInt("uploaded_files", 0)
                    val totalFiles = progress.getInt("total_files", 0)
                    val fileProgress = progress.getInt("file_progress", 0)
                    val totalProgress = progress.getInt("total_progress", 0)

                    // Enhanced debug logging
                    Timber.d("HomeTabViewModel: Restored WorkManager progress - status: '$operationStatus', currentFile: '$currentFile', progress: $totalProgress%, uploadedFiles: $uploadedFiles, totalFiles: $totalFiles")
                    Timber.d("HomeTabViewModel: STATUS_COMPLETED constant = 'completed'")
                    Timber.d("HomeTabViewModel: operationStatus == STATUS_COMPLETED? ${operationStatus == "completed"}")
                    Timber.d("HomeTabViewModel: operationStatus.equals(STATUS_COMPLETED, ignoreCase=true)? ${operationStatus.equals("completed", ignoreCase = true)}")
                    when (operationStatus) {
                        "completed" -> {
                            // Backup finished
                            _isUploading.value = false
                            _currentUploadingFile.value = ""
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 100f
                            _totalProgress.value = 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }
                        "scanning" -> {
                            _isUploading.value = false
                            // The scanning file name is shown with a prefix, falling back to a
                            // generic message when the worker reports none.
                            _currentUploadingFile.value = if (currentFile.isNotEmpty()) "Scanning: $currentFile" else "Scanning files..."
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 0f
                            _totalProgress.value = 0f
                            _currentFileNumber.value = 0
                            _totalFiles.value = totalFiles
                        }
                        "uploading" -> {
                            _isUploading.value = true
                            _currentUploadingFile.value = currentFile.ifEmpty { "Uploading..." }
                            _uploadStatus.value = UploadStatus.RUNNING
                            // Workers report whole percentages, so a file_progress of 45 becomes
                            // 0.45 here.
                            _uploadProgress.value = fileProgress / 100f
                            _totalProgress.value = totalProgress / 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }
                        "syncing" -> {
                            _isUploading.value = false
                            _currentUploadingFile.value = "Syncing backup data..."
                            _uploadStatus.value = UploadStatus.COMPLETED
                            _uploadProgress.value = 100f
                            _totalProgress.value = 100f
                            _currentFileNumber.value = uploadedFiles
                            _totalFiles.value = totalFiles
                        }

                        else -> {
                            // Some other status, use service manager as backup

                            Timber.w("HomeTabViewModel: UNEXPECTED - Fell into else block with operationStatus: '$operationStatus'")
                            // This branch only changes state when the service manager reports an
                            // active backup. Otherwise every flow keeps whatever it held before.
                            val isActive = backupServiceManager.isBackupActive()

                            Timber.d("HomeTabViewModel: isBackupActive from backupServiceManager: $isActive")
                            if (isActive) {
                                Timber.d("HomeTabViewModel: Setting generic 'Backup in progress...' status")
                                // Backup is active - show generic status

                                _isUploading.value = true
                                _uploadStatus.value = UploadStatus.RUNNING
                                _currentUploadingFile.value = "Backup in progress..."

                                _uploadProgress.value = totalProgress.toFloat()
                                _totalProgress.value = totalProgress.toFloat()
                            }
                        }
                    }
                } else {
                    // No running worker
                    Timber.d("HomeTabViewModel: No backup currently active")
                }

            } catch (e: Exception) {
                // Any failure while querying workers is logged and leaves the current UI state
                // untouched.
                Timber.e(e, "Error checking for running service")
            }
        }
    }

    // Collect upload progress updates
    private fun collectProgressUpdates() {
        viewModelScope.launch {
            fileUploader.uploadProgress.collect(HomeTabViewModelCollectProgressUpdatesCollector(this@HomeTabViewModel))
        }
    }

    /**
     * Observes database changes with caching and error recovery
     * Features:
     * - Distinct until changed (avoids unnecessary updates)
     * - Error recovery with retry logic
     */
    private fun observeDatabaseChanges() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting to observe database changes with caching")
            observeFilesUseCase()
                .flowOn(Dispatchers.IO)
                .distinctUntilChanged()
                .retry(OBSERVE_FILES_MAX_RETRIES) { cause ->
                    cause !is CancellationException && PhotoObserverRetry().retry(cause)
                }
                .catch { e -> PhotoObserverGaveUp(this@HomeTabViewModel).handle(this, e) }
                .collectLatest { files ->
                    handleDatabaseFiles(this, files)
                }
        }
    }

    internal suspend fun refreshTimelineRange() {
        try {

            val counts = observeFilesUseCase.yearCounts()
            // An empty result zeroes the total but leaves the last published year counts in place.
            if (counts.isEmpty()) {
                libraryPhotoTotal = 0
                return
            }
            _timelineYearCounts.value = counts
            // For example, counts of {"2023": 120, "2024": 80} give a total of 200.
            libraryPhotoTotal = counts.values.sum()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: failed to refresh timeline range")
            // A failed refresh resets the total to 0, which makes the grid report complete rather
            // than partial.
            libraryPhotoTotal = 0
        }
    }

    /** "Still loading" = the grid shows fewer photos than the library total. */
    internal fun updatePartialStateFromRendered(renderedPhotoCount: Int) {
        // With a total of 0 the grid is never partial. With a total of 200, rendering 150 gives
        // partial, while rendering 200 or more gives complete.
        val isPartial = libraryPhotoTotal > 0 && renderedPhotoCount < libraryPhotoTotal
        // Logging happens only when the flag flips. The assignment below runs on every call, and
        // the StateFlow ignores equal values.
        if (_isPhotoListPartial.value != isPartial) {
            Timber.d("HomeTabViewModel: grid now shows %d of %d photos -> %s",
                renderedPhotoCount, libraryPhotoTotal, if (isPartial) "still loading" else "complete")
        }
        _isPhotoListPartial.value = isPartial
    }

    /**
     * When the cache is ready, the cached sorted list is used and the files argument is ignored,
     * so callers cannot override the cache this way.
     */
    internal fun updateAllPhotosList(files: List<PhotoModel>) {
        // PERFORMANCE: Use cached sorted list if available
        val sortedList = if (cachedSortedAllPhotos != null && _cacheReady.value) {
            Timber.d("Using cached sorted list for updateAllPhotosList")
            // Copy the cache so that later changes to allPhotos do not change
            // cachedSortedAllPhotos.
            cachedSortedAllPhotos!!.toMutableList()
        } else {
            Timber.d("Cache not ready, sorting list in updateAllPhotosList")
            files.toMutableList().apply {
                // Lists with 0 or 1 items are already in order, so sorting is skipped.
                if (size > 1) {
                    sortWith(AllPhotosDateComparator())
                }
            }
        }
        allPhotos = sortedList

        // PERFORMANCE: Use cached filters if available
        favoritePhotos = cachedSortedFavorites ?: sortedList.filter { it.isFavorite.toBoolean() }
        // Each cached filter is used or rebuilt on its own, so one list can come from the cache
        // while another is filtered again from sortedList.
        imagePhotos = cachedSortedImages ?: sortedList.filter { !it.isVideo }
        videoPhotos = cachedSortedVideos ?: sortedList.filter { it.isVideo }

        Timber.d("Updated all photos list with ${allPhotos.size} photos")
        Timber.d("Pre-computed filters - Favorites: ${favoritePhotos.size}, Images: ${imagePhotos.size}, Videos: ${videoPhotos.size}")
    }

    // BACKGROUND CACHE BUILDING: Pre-group photos in background thread
    private suspend fun buildCacheInBackground(files: List<PhotoModel>): Unit = withContext(Dispatchers.Default) {
        Timber.d("HomeTabViewModel: Building cache for ${files.size} photos")

        this@HomeTabViewModel.buildCacheInBackgroundBlock(files)
    }

    // CACHE VALIDATION: Determine if cache needs refresh
    private fun isCacheValid(currentDataHash: Int): Boolean {
        // Integer division floors the age, so an age under 3,600,000 ms counts as 0 hours. While
        // cacheVersion is still 0 the age is the whole epoch time, so the cache is never valid
        // before its first build.
        val cacheAgeHours = (System.currentTimeMillis() - cacheVersion) / 3600000

        val isValid = cachedSortedAllPhotos != null && 
                      cacheAgeHours < 1 &&
                      lastDatabaseVersion == currentDataHash

        Timber.d("HomeTabViewModel: Cache validity check - isValid: $isValid, age: ${cacheAgeHours}h, hashMatch: ${lastDatabaseVersion == currentDataHash}")
        return isValid
    }

    private fun needsCacheRefresh(): Boolean {
        // Flooring means a refresh is needed only from 61 whole minutes: 3,659,999 ms is 60
        // minutes, which is not over 60. isCacheValid already counts that same age as 1 hour, so
        // it is invalid there.
        val cacheAgeMinutes = (System.currentTimeMillis() - cacheVersion) / 60000

        val needsRefresh = cacheVersion == 0L || cacheAgeMinutes > 60 || cachedSortedAllPhotos == null

        Timber.d("HomeTabViewModel: Cache refresh check - needsRefresh: $needsRefresh, age: ${cacheAgeMinutes}min")
        return needsRefresh
    }

    // === Incremental cache helpers ===
    internal fun mergeSorted(
        existing: List<PhotoModel>,
        additions: List<PhotoModel>
    ): List<PhotoModel> {
        // Both inputs must already be sorted newest first by modificationDate, or the result is
        // not sorted. Example: existing dates [9, 5, 2] and additions [7, 5] merge to [9, 7,
        // 5(existing), 5(added), 2].
        val result = ArrayList<PhotoModel>()
        var i = 0
        var j = 0
        while (i < existing.size && j < additions.size) {
            val a = existing[i]
            val b = additions[j]
            // On equal dates the existing photo goes first, so older entries keep their place
            // ahead of newly added ones with the same date.
            if (a.modificationDate >= b.modificationDate) {
                result.add(a); i++
            } else {
                result.add(b); j++
            }
        }
        while (i < existing.size) {
            result.add(existing[i]); i++
        }
        while (j < additions.size) {
            result.add(additions[j]); j++
        }
        return result
    }

    /**
     * An incremental merge needs a ready, sorted base. Without one, this falls back to a full
     * build using only newPhotos.
     */
    private suspend fun updateCacheIncrementally(newPhotos: List<PhotoModel>) {
        // INCREMENTAL CACHE: Append only new photos without full rebuild
        if (cachedSortedAllPhotos == null || !_cacheReady.value) {
            Timber.d("HomeTabViewModel: No existing cache, building from scratch")
            // If no cache exists, build from scratch
            buildCacheInBackground(newPhotos)
            return
        }

        withContext(Dispatchers.Default) {
            applyIncrementalCacheUpdate(newPhotos)
        }
    }

    internal fun processFiles(files: List<PhotoModel>) {
        // Copy the input first so that later changes by the caller cannot change the list that is
        // hashed or grouped.
        val safeFiles = files.toList()
        val dataHash = safeFiles.hashCode()

        // The hash alone is not enough: the initial lastProcessedHash of 0 could match a list, so
        // cached groups must also exist before they are reused.
        if (dataHash == lastProcessedHash && cachedPhotoGroups.isNotEmpty()) {
            Timber.d("HomeTabViewModel: Using cached photo groups")
            _photoGroups.value = cachedPhotoGroups.toMap()
            restoreFilteredGroupsFromCache()
            updatePartialStateFromRendered(safeFiles.size)
            return
        }

        // Cancel any earlier run so that only the newest file list is grouped and published.
        processFilesJob?.cancel()

        processFilesJob = viewModelScope.launch(Dispatchers.Default) {
            processFiles(this, safeFiles, dataHash)
        }
    }

    internal suspend fun processPhotoGroups(photos: List<PhotoModel>): Map<String, List<PhotoDateGroup>> {
        return PhotoGroupingUtils.groupPhotosByDate(photos)
    }

    private fun restoreFilteredGroupsFromCache() {
        _favoritePhotoGroups.value = cachedFavoriteGroups
        _imagePhotoGroups.value = cachedImageGroups
        _videoPhotoGroups.value = cachedVideoGroups
    }

    fun manualSync() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Manual sync triggered by user")
            startSync(isUserInitiated = true)
        }
    }

    fun startBackupServiceManually() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Manually starting BackupWorker")
            try {
                val started = backupServiceManager.startBackupService(context, "HomeTabViewModel.startBackupServiceManually")
                if (started) {
                    Timber.d("HomeTabViewModel: \u2705 Manual BackupWorker start successful via manager")
                } else {
                    Timber.d("HomeTabViewModel: \u26a0\ufe0f Manual BackupWorker start ignored - already active")
                }
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Failed to start BackupWorker manually")
            }
        }
    }

    suspend fun getThumbnailUrl(photoId: Long, isVideo: Boolean, loadLargeThumbnail: Boolean = false): String? {
        return getSmartThumbnailUseCase.invoke(photoId, isVideo, loadLargeThumbnail)
    }

    suspend fun getThumbnailUrlsBatch(photoIds: List<Long>): Map<Long, ThumbnailBatchResult> {
        // The ids returned by the use case are kept as map keys. Only the values are converted to
        // ThumbnailBatchResult.
        val domainResults = getSmartThumbnailUseCase.getBatch(photoIds)
        // Convert domain results to the data layer model
        return domainResults.mapValues { (_, thumbnailModel) ->
            ThumbnailBatchResult(
                id = thumbnailModel.id,
                smallThumb = thumbnailModel.smallThumb,
                largeThumb = thumbnailModel.largeThumb,
                videoThumb = thumbnailModel.videoThumb,
                isVideo = thumbnailModel.isVideo
            )
        }
    }

    // BATCH PREFETCH: Pre-populate the thumbnail cache in the background
    private fun prePopulateThumbnailCache(photos: List<PhotoModel>) {
        // An empty list returns early, so no IO coroutine is started.
        if (photos.isEmpty()) return

        // Run on IO dispatcher
        viewModelScope.launch(Dispatchers.IO) {
            this@HomeTabViewModel.prePopulateThumbnailCacheBlock(photos)
        }
    }

    // Get the current full photo list for fullscreen navigation
    fun getAllPhotos(): List<PhotoModel> {
        // Return a copy so callers cannot change allPhotos from outside the ViewModel.
        return allPhotos.toList()
    }

    /**
     * Get a stable photo list for fullscreen that shows all available photos
     * This ensures the fullscreen never changes size due to filtering
     */
    fun getStablePhotoList(): List<PhotoModel> {
        // Always return the full photo list to prevent size changes
        if (_syncStatus.value == SyncState.SYNCING) {
            return allPhotos.toList()
        }
        return allPhotos.toList()
    }

    /**
     * Check if a sync operation is currently active
     */
    fun isSyncActive(): Boolean {
        return _syncStatus.value == SyncState.SYNCING
    }

    /**
     * Update a photo's data in all cached structures after a change (e.g., favorite toggle).
     */
    fun updatePhoto(photo: PhotoModel) {
        viewModelScope.launch {
            applyPhotoFavoriteUpdate(photo)
        }
    }

    /**
     * Batch update multiple photos (e.g., from bulk favorite/unfavorite operations)
     * @param targetFavoriteState The intended state of all these photos (true for favorite, false for unfavorite)
     */
    fun updatePhotos(photos: List<PhotoModel>, targetFavoriteState: Boolean) {
        viewModelScope.launch {
            updatePhotosBatch(photos, targetFavoriteState)
        }
    }

    /**
     * Update multiple photos in caches without a full rebuild
     */
    internal fun updatePhotosInCachesBatch(updatedPhotos: List<PhotoModel>) {
        viewModelScope.launch(Dispatchers.Default) {
            applyBatchUpdate(updatedPhotos)
        }
    }

    /**
     * Update a single photo in caches without a full rebuild
     */
    private fun updatePhotoInCachesOptimized(updatedPhoto: PhotoModel) {
        viewModelScope.launch(Dispatchers.Default) {
            updatePhotoInCachesOptimized(this, updatedPhoto)
        }
    }

    /**
     * Helper to update a photo in a grouped structure (for favorites/images/videos)
     */
    internal fun updatePhotoInGroup(
        groups: Map<String, List<PhotoDateGroup>>,
        updated: PhotoModel
    ): Map<String, List<PhotoDateGroup>> {
        // The map keys and the order of groups stay the same. Groups that do not contain the photo
        // are returned as the same instance.
        return groups.mapValues { (_, list) ->
            list.map { group ->
                val index = group.photos.indexOfFirst { it.id == updated.id }
                if (index >= 0) {
                    // Only the first photo with a matching id in each group is replaced, and it
                    // stays at the same position. A changed date does not move the photo to
                    // another group.
                    group.copy(photos = group.photos.toMutableList().apply { this[index] = updated })
                } else {
                    group
                }
            }
        }
    }

    internal fun ensurePhotoInGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        photo: PhotoModel
    ): Map<String, List<PhotoDateGroup>> {
        val year = DateTimeHelper.getYearFromTimestamp(photo.modificationDate).toString()
        // Every photo whose date cannot be formatted lands in one shared "Unknown" group within
        // its year.
        val photoDate = DateTimeHelper.formatDate(photo.modificationDate) ?: "Unknown"

        // Works on a copy of the year's list, so the caller's map and lists are never changed; a
        // year not seen yet starts empty.
        val yearGroups = groups[year]?.toMutableList() ?: mutableListOf()
        val dateGroupIndex = yearGroups.indexOfFirst { it.dateString == photoDate }

        if (dateGroupIndex >= 0) {
            // Update existing date group
            val dateGroup = yearGroups[dateGroupIndex]
            // A photo is matched by id, so adding the same photo twice replaces it instead of
            // duplicating it.
            val existingPhotoIndex = dateGroup.photos.indexOfFirst { it.id == photo.id }

            // A replaced photo keeps its slot, and the list is not re-sorted on this path.
            val updatedPhotos = if (existingPhotoIndex >= 0) {
                // Replace existing photo
                dateGroup.photos.toMutableList().apply {
                    set(existingPhotoIndex, photo)
                }
            } else {
                // Add new photo and sort by modification date descending (latest first)
                (dateGroup.photos + photo).sortedWith(PhotoModelModificationDateComparator())
            }

            yearGroups[dateGroupIndex] = dateGroup.copy(photos = updatedPhotos)
        } else {
            // Create new date group
            val dateTime = LocalDateTime.ofInstant(
                java.time.Instant.ofEpochMilli(photo.modificationDate),
                java.time.ZoneId.systemDefault()
            )
            yearGroups.add(PhotoDateGroup(photoDate, dateTime, listOf(photo)))
            // Newest date group comes first; a lone group needs no sort.
            if(yearGroups.size > 1) yearGroups.sortWith(PhotoDateGroupDateComparator())
        }

        // Return updated map
        return groups.toMutableMap().apply {
            put(year, yearGroups)
        }
    }

    internal fun removePhotoFromGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        photo: PhotoModel
    ): Map<String, List<PhotoDateGroup>> {
        // Searches every year rather than the photo's own year, so the photo is found even if its
        // date no longer matches its group.
        val updatedGroups = groups.mapValues { (year, yearGroups) ->
            yearGroups.mapNotNull { dateGroup ->
                val updatedPhotos = dateGroup.photos.filter { it.id != photo.id }
                // For example, removing the only photo of a date drops that date group, and a year
                // left with no groups is dropped below.
                if (updatedPhotos.isNotEmpty()) {
                    dateGroup.copy(photos = updatedPhotos)
                } else {
                    null // Remove empty date groups
                }
            }
        }.filter { it.value.isNotEmpty() } // Remove empty years

        return updatedGroups
    }

    private fun refreshPhotosFromDatabase() {
        viewModelScope.launch {
            // Clear the cache; the database flow emits updated data
            synchronized(cachedPhotoGroups) {
                cachedPhotoGroups.clear()
                lastProcessedHash = 0
            }
            Timber.d("Cache cleared, waiting for database flow to update...")
        }
    }

    private fun filterPhotoGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        filter: (PhotoModel) -> Boolean
    ): Map<String, List<PhotoDateGroup>> {
        // Same pruning as removal: a date group with 3 photos where none pass is dropped, and so
        // is a year left empty.
        return groups.mapValues { (_, yearGroups) ->
            yearGroups.mapNotNull { dateGroup ->
                val filteredPhotos = dateGroup.photos.filter(filter)
                if (filteredPhotos.isNotEmpty()) {
                    dateGroup.copy(photos = filteredPhotos)
                } else {
                    null // Remove empty date groups
                }
            }
        }.filter { it.value.isNotEmpty() } // Remove empty years
    }

    // Debug function to test filtering logic
    fun testFilteringLogic() {
        Timber.d("HomeTabViewModel: Testing filtering logic")

        // Create test photo models
        val testPhotos = listOf(
            PhotoModel(1L, System.currentTimeMillis(), 1, isVideo = false), // Favorite, image
            PhotoModel(2L, System.currentTimeMillis(), 0, isVideo = false), // Not favorite, image
            PhotoModel(3L, System.currentTimeMillis(), 0, isVideo = true),  // Not favorite, video
            PhotoModel(4L, System.currentTimeMillis(), 1, isVideo = true)   // Favorite, video
        )

        // Create test photo groups
        val testPhotoGroups = mapOf(
            "2024" to listOf(
                PhotoDateGroup("Test Date", java.time.LocalDateTime.now(), testPhotos)
            )
        )

        Timber.d("HomeTabViewModel: Test data - Total photos: ${testPhotos.size}")
        testPhotos.forEach { photo ->
            Timber.d("HomeTabViewModel: Photo ${photo.id} - isFavorite: ${photo.isFavorite}, isVideo: ${photo.isVideo}")
        }

        // Test favorites filtering
        val favoritesFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            photo.isFavorite.toBoolean()
        }
        // Counts photos across all years and date groups left after filtering.
        val favoritesCount = favoritesFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Favorite filter test - Expected: 2, Got: $favoritesCount")

        // Test images filtering
        val imagesFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            !photo.isVideo
        }
        val imagesCount = imagesFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Images filter test - Expected: 2, Got: $imagesCount")

        // Test videos filtering
        val videosFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            photo.isVideo
        }
        val videosCount = videosFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Videos filter test - Expected: 2, Got: $videosCount")
    }

    fun updateSelectedFilter(filter: String) {
        Timber.d("HomeTabViewModel: updateSelectedFilter called with filter: '$filter'")
        Timber.d("HomeTabViewModel: Current filter before update: '${_selectedFilter.value}'")

        val oldFilter = _selectedFilter.value
        // The new filter is stored even when it equals the old one.
        _selectedFilter.value = filter

        // Clear selections when filter changes
        if (oldFilter != filter && _selectedPhotoIds.value.isNotEmpty()) {
            Timber.d("HomeTabViewModel: Clearing ${_selectedPhotoIds.value.size} selections due to filter change from '$oldFilter' to '$filter'")
            // Ids, count, unfavorite flag and initial favorite action are reset together so they
            // stay consistent.
            _selectedPhotoIds.value = emptySet()
            _selectedCount.value = 0
            _shouldShowUnfavorite.value = false
            initialFavoriteAction = null
        }

        Timber.d("HomeTabViewModel: Filter updated to: '${_selectedFilter.value}'")
    }

    /**
     * Returns null when the fallback starts a download, when it fails, or on any exception, so
     * callers cannot tell these apart.
     */
    suspend fun sharePhoto(photoId: Long, isVideo: Boolean): Intent? {
        return try {
            // First try the single file use case
            val intent = sharePhotoUseCase(photoId, isVideo, true)

            if (intent != null) {
                return intent
            }

            // If single file failed, fall back to multiple files logic
            // This will handle downloading and creating the intent
            Timber.d("SharePhotoUseCase returned null, falling back to ShareMultipleFilesUseCase")

            // The fallback gets a one-element list holding this photo's id and video flag.
            val fallbackResult = shareMultipleFilesUseCase(listOf(photoId to isVideo))
            when (fallbackResult) {
                is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> fallbackResult.intent
                is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                    // For single files, we can't wait for the intent, return null
                    // The download will happen in background, but we can't share immediately
                    Timber.d("Single file download started, returning null for now")
                    // The intent is not produced here when a download starts, so sharing must be
                    // retried later.
                    null
                }
                is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                    Timber.e("ShareMultipleFilesUseCase failed: ${fallbackResult.message}")
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error preparing share intent: ${e.message}")
            null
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
        // This runs on Dispatchers.Default, so onResult is called off the main thread and callers
        // must switch threads before touching UI.
        viewModelScope.launch(Dispatchers.Default) {
            val result = shareMultipleFiles(selectedPhotos, onShareReady, onProgressUpdate, fileNamesMap, thumbnailUrlsMap)
            onResult?.invoke(result)
        }
    }

    /**
     * Shares the selected photos through ShareMultipleFilesUseCase.
     *
     * This method handles:
     * - Banner progress when no progress callback is provided
     * - Tracking of temporary files for cleanup
     * - Registering the sharing callback when a download has started
     */
    suspend fun shareMultipleFiles(
        selectedPhotos: List<PhotoModel>,
        onShareReady: ((Intent) -> Unit)? = null,
        onProgressUpdate: ((Float) -> Unit)? = null,
        fileNamesMap: Map<Long, String>? = null,
        thumbnailUrlsMap: Map<Long, String>? = null
    ): ShareMultipleFilesUseCase.ShareResult {
        return try {
            // Each photo is passed as its id paired with its video flag.
            val photoIds = selectedPhotos.map { Pair(it.id, it.isVideo) }

            Timber.d("Starting enhanced multi-file share for ${selectedPhotos.size} items")

            // Only update banner progress if no external progress callback is provided
            if (onProgressUpdate == null) {
                _downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, 0f)
            }

            val result = shareMultipleFilesUseCase.invoke(
                selectedPhotos = photoIds,
                onProgressUpdate = { progress ->
                    val progressPercent = (progress * 100).toInt()

                    Timber.d("📊 ViewModel received progress update: $progressPercent%")


                    onProgressUpdate?.invoke(progress) ?: run {
                        // This branch runs only when onProgressUpdate is null, because invoking a
                        // present callback yields Unit, which is non-null and skips the run block.
                        _downloadBannerState.value = DownloadBannerState.Preparing(selectedPhotos.size, progress)
                        Timber.d("📊 ViewModel updated banner state with progress: $progressPercent%")
                    }
                },
                fileNamesMap = fileNamesMap,
                thumbnailUrlsMap = thumbnailUrlsMap
            )

            // Hide banner only if we were the one showing it
            if (onProgressUpdate == null) {
                // When the caller supplied its own progress callback, the banner was never shown,
                // so it is left untouched.
                _downloadBannerState.value = DownloadBannerState.Hidden
            }

            // Track temporary files for cleanup
            if (result is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                // Several shares can run at once on Default threads, so additions to the set are
                // serialized; being a set, a file reported twice is tracked once.
                synchronized(temporaryShareFiles) {
                    temporaryShareFiles.addAll(result.tempFiles)
                    Timber.d("Added ${result.tempFiles.size} temp files for cleanup tracking")
                }
            }

            // Register sharing callback if provided
            if (result is ShareMultipleFilesUseCase.ShareResult.DownloadStarted && onShareReady != null) {
                val photoIdsList = selectedPhotos.map { it.id }
                registerSharingCallback(photoIdsList, onShareReady)
                Timber.d("Registered sharing callback for ${photoIdsList.size} files")
            }

            result

        } catch (e: Exception) {
            Timber.e(e, "Error in enhanced multi-file share: ${e.message}")
            // On any failure the banner is hidden, even if the caller owned progress reporting.
            _downloadBannerState.value = DownloadBannerState.Hidden
            ShareMultipleFilesUseCase.ShareResult.Failed("Sharing failed: ${e.message}", 0, selectedPhotos.size)
        }
    }

    /**
     * Gets original image file path
     * Uses GetLocalFilePathByIdUseCase to get the actual physical file path
     */
    suspend fun getOriginalImagePath(photoId: Long): String? {
        return try {
            val path = getFilePathByIdUseCase(photoId)
            if (!path.isNullOrEmpty()) {
                // Verify file exists before returning
                val file = java.io.File(path)
                if (file.exists() && file.canRead()) {
                    return "file://$path"
                }
            }
            null
        } catch (e: Exception) {
            Timber.e(e, "Error getting original image path for photoId $photoId: ${e.message}")
            null
        }
    }

    /**
     * Creates a share link for the given photos and reports the result
     */
    fun createShareLinkAsync(
        selectedPhotos: List<PhotoModel>,
        onResult: (CreateShareLinkResult) -> Unit
    ) {
        // viewModelScope runs on the main dispatcher by default, so onResult can update UI
        // directly.
        viewModelScope.launch {
            createShareLink(selectedPhotos, onResult)
        }
    }

    /**
     * Creates an Android share intent for a share link
     */
    fun createShareLinkIntent(shareUrl: String): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_link_subject))
        }
    }

    /**
     * Restores one item into the local path known for photoId. A non-empty file already at that
     * path counts as done, so no download is started.
     */
    suspend fun restoreMedia(
        photoId: Long,
        isVideo: Boolean
    ): BatchDownloadResult {
        // Any exception from the lookup, the file checks or the download becomes a Failed result
        // instead of reaching the caller.
        return try {
            _downloadBannerState.value = DownloadBannerState.Downloading(count = 1, isRestore = true)

            val localFilePath = getFilePathByIdUseCase(photoId)
            if (localFilePath == null) {
                return BatchDownloadResult.Failed("Could not find server path for photo")
            }

            val file = java.io.File(localFilePath)
            // A zero-length file is treated as missing and is downloaded again.
            if (file.exists() && file.length() > 0) {
                Timber.d("File already exists at path: ${file.absolutePath}")
                return BatchDownloadResult.AlreadyExists(1)
            }

            // parentFile is null for a path with no directory part. In that case no directory is
            // created and a null target directory is passed on.
            val localDir = java.io.File(localFilePath).parentFile
            // The exists() check comes first because mkdirs() also returns false when the
            // directory is already there.
            if (localDir != null && !localDir.exists()) {
                val created = localDir.mkdirs()
                if (!created) {
                    Timber.e("Failed to create parent directory: ${localDir.absolutePath}")
                    return BatchDownloadResult.Failed("Failed to create directory")
                }
            }

            val result = downloadFilesWithManagerUseCase(
                photoIds = listOf(photoId),
                isVideo = isVideo,
                restorePath = localDir?.absolutePath
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    BatchDownloadResult.Success(
                        result.downloadIds.size,
                        result.totalFiles,
                        result.hasColdStorageFiles
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    // The total counts only downloaded and existing files. For example, 3
                    // downloads and 2 existing files give a total of 5.
                    BatchDownloadResult.PartiallyCompleted(
                        result.downloadIds.size,
                        result.existingFiles.size,
                        result.downloadIds.size + result.existingFiles.size
                    )
                }
                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }
                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isNotEmpty()) {
                        // Here the total also counts cold storage files. For example, 2 downloads,
                        // 1 existing file and 3 cold files give a total of 6, of which only 5 are
                        // accounted for.
                        BatchDownloadResult.PartiallyCompleted(
                            result.downloadIds.size,
                            result.existingFiles.size,
                            result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        // No download was started, so every file not already present is in cold
                        // storage.
                        BatchDownloadResult.Failed("Files are in cold storage and need to be restored first")
                    }
                }
                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    BatchDownloadResult.Failed(result.reason)
                    BatchDownloadResult.Failed(
                        result.reason,
                        result.errorInfo
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error restoring media: ${e.message}")
            // Mapping is guarded so that a failure while mapping cannot escape this handler. In
            // that case the result carries a null errorInfo.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (mapException: Exception) {
                Timber.w(mapException, "Failed to map exception to ErrorInfo")
                null
            }
            // An exception with no message still yields a readable reason.
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }

    /**
     * Downloads files through [DownloadFilesWithManagerUseCase].
     *
     * @param photoIds List of photo IDs to download
     * @param isVideo Whether files are videos
     * @param fileMetadataMap Metadata for cloud files
     * @return BatchDownloadResult with the download status
     */
    suspend fun downloadFilesWithManager(
        photoIds: List<Long>,
        isVideo: Boolean,
        fileMetadataMap: Map<Long, FileMetadata>? = null
    ): BatchDownloadResult {
        // An empty list returns Failed before the banner is touched, so no empty Downloading
        // banner ever appears.
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to download")
        }

        // Set before the suspend call so the banner shows while it runs. The count is the
        // requested IDs, not the number that actually start.
        _downloadBannerState.value = DownloadBannerState.Downloading(
            count = photoIds.size,
            isRestore = false
        )

        return try {
            val result = downloadFilesWithManagerUseCase(
                photoIds = photoIds,
                isVideo = isVideo,
                restorePath = null,
                fileMetadataMap = fileMetadataMap
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // The banner is hidden only when cold-storage files left nothing to start. If
                    // any download started, it keeps the count it was given at the start.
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
                    if (result.hasColdStorageFiles && result.downloadIds.isEmpty()) {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                    }
                    // This total leaves out cold-storage files: 3 started plus 2 existing gives 5.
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
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    BatchDownloadResult.Failed(
                        reason = result.reason,
                        errorInfo = result.errorInfo
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    // If some downloads started, the banner stays Downloading with the original
                    // requested count.
                    if (result.downloadIds.isNotEmpty()) {
                        // Unlike PartiallyExists, this total counts cold-storage files: 3 started,
                        // 2 existing and 4 in cold storage give 9.
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                        BatchDownloadResult.Failed(
                            "Files are in cold storage and need to be restored first"
                        )
                    }
                }
            }
        } catch (e: CancellationException) {
            _downloadBannerState.value = DownloadBannerState.Hidden
            throw e
        } catch (e: Exception) {
            // Any other exception from the use case becomes Failed, so callers get a result
            // instead of a throw, and the banner is hidden.
            Timber.e(e, "Error in batch download: ${e.message}")
            _downloadBannerState.value = DownloadBannerState.Hidden
            // Mapping runs in its own try so a failure while mapping cannot escape this catch
            // block. errorInfo is then null.
            val errorInfo: ErrorInfo? = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                Timber.w(mapError, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo = errorInfo)
        }
    }

    /**
     * Restores files through [DownloadFilesWithManagerUseCase], using the "restore" folder.
     *
     * @param photoIds List of photo IDs to restore
     * @param isVideo Whether files are videos
     * @return BatchDownloadResult with download status
     */
    suspend fun restoreFilesWithManager(
        photoIds: List<Long>,
        isVideo: Boolean
    ): BatchDownloadResult {
        if (photoIds.isEmpty()) {
            return BatchDownloadResult.Failed("No files to restore")
        }

        // Marks the banner as a restore, unlike a plain download.
        _downloadBannerState.value = DownloadBannerState.Downloading(
            count = photoIds.size,
            isRestore = true
        )

        return try {
            val result = downloadFilesWithManagerUseCase(
                photoIds = photoIds,
                isVideo = isVideo,
                restorePath = "restore"
            )

            when (result) {
                is DownloadFilesWithManagerUseCase.Result.Success -> {
                    // For restores, cold-storage files reset the banner count to the downloads
                    // actually started. For example, 10 requested with 6 started shows 6.
                    if (result.hasColdStorageFiles) {
                        if (result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        } else {
                            _downloadBannerState.value = DownloadBannerState.Downloading(
                                count = result.downloadIds.size,
                                isRestore = true
                           )
                        }
                    }
                    BatchDownloadResult.Success(
                        downloadCount = result.downloadIds.size,
                        totalCount = result.totalFiles,
                        hasColdStorageFiles = result.hasColdStorageFiles,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                    if (result.hasColdStorageFiles) {
                        if (result.downloadIds.isEmpty()) {
                            _downloadBannerState.value = DownloadBannerState.Hidden
                        } else {
                            _downloadBannerState.value = DownloadBannerState.Downloading(
                                count = result.downloadIds.size,
                                isRestore = true
                            )
                        }
                    }

                    // Same total rule as the download path: cold-storage files are not counted
                    // here.
                    BatchDownloadResult.PartiallyCompleted(
                        downloadCount = result.downloadIds.size,
                        existingCount = result.existingFiles.size,
                        totalCount = result.downloadIds.size + result.existingFiles.size,
                        restoredToDownloads = result.restoredToDownloads
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                    BatchDownloadResult.AlreadyExists(result.existingFiles.size)
                }

                is DownloadFilesWithManagerUseCase.Result.Failed -> {
                    _downloadBannerState.value = DownloadBannerState.Hidden
                    BatchDownloadResult.Failed(
                        reason = result.reason,
                        errorInfo = result.errorInfo
                    )
                }

                is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                    if (result.downloadIds.isNotEmpty()) {
                        // The banner count is reset to the started downloads. The result total
                        // below still includes cold-storage files.
                        _downloadBannerState.value = DownloadBannerState.Downloading(
                            count = result.downloadIds.size,
                            isRestore = true
                        )
                        BatchDownloadResult.PartiallyCompleted(
                            downloadCount = result.downloadIds.size,
                            existingCount = result.existingFiles.size,
                            totalCount = result.downloadIds.size + result.existingFiles.size + result.coldStorageFiles.size
                        )
                    } else {
                        _downloadBannerState.value = DownloadBannerState.Hidden
                        BatchDownloadResult.Failed(
                            "Files are in cold storage and need to be restored first"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch restore: ${e.message}")
            _downloadBannerState.value = DownloadBannerState.Hidden
            // Same guarded mapping as the download path: a mapping failure yields null errorInfo.
            val errorInfo: ErrorInfo? = try {
                ErrorHandler.mapException(e)
            } catch (mapError: Exception) {
                Timber.w(mapError, "Failed to map exception to ErrorInfo")
                null
            }
            BatchDownloadResult.Failed(e.message ?: "Unknown error", errorInfo = errorInfo)
        }
    }

    // Emits Loading, then the states of the link lookup for one file, on the IO dispatcher.
    fun getVideoDownloadLink(fileId: Long):
            Flow<RequestState<String>> = flow {
        // Loading is emitted before the lookup, so collectors see it even if the use case fails at
        // once.
        emit(RequestState.Loading)
        try {
            // The use case takes a list. A single ID is wrapped, and each link response is reduced
            // to its URL.
            getDownloadLinkUseCase(listOf(fileId)).collect(VideoDownloadLinkCollector(this))
        } catch (e: Exception) {
            // An exception becomes an Error state rather than ending the flow with a throw. A null
            // message falls back to "Unknown error".
            emit(RequestState.Error(e.message ?: "Unknown error"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Null covers both a null result from the use case and any exception, which is logged and
     * swallowed. Callers cannot tell the two apart.
     */
    suspend fun getPhotoDetails(photoId: Long): PhotoDetailsResult? {
        return try {
            getPhotoDetailsUseCase(photoId)
        } catch (e: Exception) {
            Timber.e(e, "Error getting photo details: ${e.message}")
            null
        }
    }

    fun startSync(isUserInitiated: Boolean = false) {
        viewModelScope.launch {
            // This state is read once, before any suspension. The SYNCING check further down uses
            // this snapshot, not a fresh value.
            val currentState = _syncStatus.value
            Timber.d("HomeTabViewModel: startSync() called, current state: $currentState, userInitiated: $isUserInitiated")

            // FIRST: For user-initiated syncs, check network immediately before anything else
            if (isUserInitiated) {
                Timber.d("HomeTabViewModel: User-initiated sync - checking network first")

                // Check network connectivity immediately
                val hasNetwork = networkConnectivityManager.isCurrentlyConnected()
                if (!hasNetwork) {
                    Timber.d("HomeTabViewModel: User-initiated sync - no network, showing NETWORK_LOST")
                    updateSyncStatus(SyncState.NETWORK_LOST, "UserInitiated-NoNetwork")
                    return@launch
                }

                // Network is available for user-initiated sync - set optimistic state
                updateSyncStatus(SyncState.SYNCING, "UserInitiated-Optimistic")
                // On this path any upload error is cleared, whatever its type.
                _uploadError.value = null

                // Cancelling first means a user request restarts any in-flight sync worker instead
                // of joining it. The 500 ms pause separates the cancel from the new start.
                workManagerHelper.cancelSync()
                delay(500)
                workManagerHelper.startSync()
                // A user start also resets the auto-sync clock, so the next auto sync's cooldown
                // is measured from here.
                lastAutoSyncTime = System.currentTimeMillis()
                return@launch
            }

            // Auto-sync operations only below this point
            // Check cooldown ONLY for auto sync operations
            if (System.currentTimeMillis() - lastAutoSyncTime < AUTO_SYNC_COOLDOWN) {
                // Skipped only while fewer than AUTO_SYNC_COOLDOWN ms have passed since the last
                // start of either kind. For example, with a last start at t and now at t + 300, it
                // skips only if AUTO_SYNC_COOLDOWN exceeds 300.
                Timber.d("HomeTabViewModel: Auto-sync cooldown active, skipping")
                return@launch
            }

            // Handle UI error states appropriately based on sync type
            if (isUserInitiated) {
                // For user-initiated syncs, only clear errors that should be cleared
                // Preserve critical validation errors that require user action
                val currentError = _uploadError.value
                if (currentError != null && 
                    currentError.type in setOf(
                        ErrorType.QUOTA_EXCEEDED,
                        ErrorType.UPGRADE_YOUR_ACCOUNT,
                        ErrorType.DEVICE_NOT_BACKUP
                    )) {
                    // Don't clear validation errors - they require user action
                    Timber.d("HomeTabViewModel: Preserving critical error during user-initiated sync: ${currentError.message}")
                } else {
                    // Clear non-critical errors for user-initiated syncs
                    _uploadError.value = null
                    Timber.d("HomeTabViewModel: Cleared upload error when starting user-initiated sync")
                }
            } else {
                // For auto-syncs, preserve ALL errors - never override them
                val currentError = _uploadError.value
                // An auto sync never clears an existing error; it only logs it.
                if (currentError != null) {
                    Timber.d("HomeTabViewModel: Keeping validation error during auto-sync: ${currentError.message}")
                } else {
                    Timber.d("HomeTabViewModel: Starting auto-sync with no existing errors")
                }
            }

            // Check if backup is active before any sync operations
            val isBackupActive = backupServiceManager.isBackupActive()
            // A running backup takes precedence, and the sync state is left untouched.
            if (isBackupActive) {
                Timber.d("HomeTabViewModel: Skipping sync - backup is currently running")
                return@launch
            }

            // Only proceed if not currently syncing
            if (currentState != SyncState.SYNCING) {
                // Check if sync is currently running in WorkManager
                val syncWorkInfos = workManagerHelper.getWorkInfos("sync_files_work")
                // ENQUEUED counts as running, so a queued worker is not duplicated. Returning
                // without setting SYNCING keeps the UI from claiming work this call did not start.
                val isSyncRunning = syncWorkInfos.any { 
                    it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
                }

                if (isSyncRunning) {
                    Timber.d("HomeTabViewModel: Sync already running in WorkManager (not started by us), ignoring request to avoid stuck state")
                    return@launch
                }

                // Check network connectivity
                val hasNetwork = networkConnectivityManager.isCurrentlyConnected()
                // Unlike the user path, the auto path returns silently here without setting
                // NETWORK_LOST.
                if (!hasNetwork) {
                    Timber.d("HomeTabViewModel: Cannot start sync - no network connection")
                    return@launch
                }

                Timber.d("HomeTabViewModel: Starting sync process...")

                // Optimistically update UI state
                updateSyncStatus(SyncState.SYNCING, "StartSync")

                // The time is stamped at the attempt, before the worker is enqueued.
                lastAutoSyncTime = System.currentTimeMillis()

                workManagerHelper.startSync()

                Timber.d("HomeTabViewModel: WorkManager sync started")
            } else {
                Timber.d("HomeTabViewModel: Sync already in progress, skipping")
            }
        }
    }

    // Home tab entry - show loading if no cached data
    fun handleHomeTabEntry() {
        viewModelScope.launch {
            // Handle network state immediately on home tab entry
            val isConnected = networkConnectivityManager.isCurrentlyConnected()
            // NETWORK_LOST is set but entry does not return, so cache, selection and backup
            // handling still run offline.
            if (!isConnected) {
                Timber.d("HomeTabViewModel: No network on home tab entry - showing NETWORK_LOST")
                updateSyncStatus(SyncState.NETWORK_LOST, "HomeTabEntry-NoNetwork")
            }

            // Check if cache is ready or still loading
            if (!_cacheReady.value || needsCacheRefresh()) {
                Timber.d("HomeTabViewModel: Cache not ready on home tab entry, waiting for observer")
                // The loading indicator is shown only when there is nothing to display; otherwise
                // the existing groups stay visible during a refresh. It is not reset in this
                // method.
                if (photoGroups.value.isEmpty()) {
                    _isLoading.value = true
                }
            }

            // Check if data selection has changed and requires sync
            val dataSelectionChanged = checkAndConsumeDataSelectionFlag()

            // The flag is consumed when it is checked, so a later entry does not repeat this
            // branch for the same change.
            if (dataSelectionChanged) {
                Timber.d("HomeTab: Data selection changed detected")

                // Read backup modes
                val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
                val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
                // This is captured before any stop. The branches below use it to tell whether a
                // backup was interrupted, not whether one is running now.
                val isBackupRunning = isAnyBackupCurrentlyRunning()

                if (isBackupRunning) {
                    Timber.d("HomeTab: Data selection changed and backup is running - stopping current backup")

                    // Stop current backup
                    backupServiceManager.stopBackupService(context, "HomeTab-DataSelectionChange")
                    // The fixed 500 ms gap between stop and restart leaves time for shutdown.
                    delay(500) // Allow graceful shutdown
                }

                // Handle restart based on backup mode
                if (smartBackupEnabled) {
                    // Smart backup starts whether or not a backup was running
                    Timber.d("HomeTab: Data selection changed with smart backup - starting immediately")
                    // Smart mode starts a backup even when none was running. forceRestart is set
                    // on every restart path.
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "smart", "HomeTab-DataSelectionChange-Smart", forceCooldown = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Smart backup started with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to start smart backup after data selection change")
                    }
                } else if (scheduledBackupEnabled && isBackupRunning) {
                    // Only restart scheduled backup if it was actually running before
                    Timber.d("HomeTab: Data selection changed with scheduled backup that was running - restarting")
                    // Reached only when smart is off, scheduled is on and a backup had been
                    // running.
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "scheduled", "HomeTab-DataSelectionChange-Scheduled", forceCooldown = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Scheduled backup restarted with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to restart scheduled backup after data selection change")
                    }
                } else if (isBackupRunning) {
                    // Only restart manual backup if it was actually running before
                    Timber.d("HomeTab: Data selection changed with manual backup running - restarting")
                    // Reached only when smart and scheduled are both off and a backup had been
                    // running; it is restarted as "user".
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "user", "HomeTab-DataSelectionChange-Manual", forceCooldown = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Manual backup restarted with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to restart manual backup after data selection change")
                    }
                } else {
                    // This also covers scheduled being off. Nothing was running, so nothing is
                    // started.
                    Timber.d("HomeTab: Data selection changed but no backup action needed (scheduled backup not running)")
                }

                // Exit early - backup handling is complete
                return@launch
            }

            // No data selection changes detected - proceed with backup state management
            val isAnyBackupRunning = isAnyBackupCurrentlyRunning()

            // Reached only when the selection is unchanged, because the branch above always
            // returns.
            if (isAnyBackupRunning) {
                Timber.d("HomeTab: Backup already running, syncing UI")
                syncWithBackgroundWorkers()
            } else {
                val backupDecision = shouldStartBackupOnLaunch()

                if (backupDecision.shouldStart) {
                    Timber.d("HomeTab: Starting backup for qualifying event")
                    startCompleteBackupFlowWithCooldown()
                } else {
                    Timber.d("HomeTab: Normal entry, checking status only")
                    checkCurrentSyncStatus()
                }
            }
        }
    }

    /**
     * Checks if any backup operation is currently running.
     * This checks:
     * 1. The BackupServiceManager (for background workers)
     * 2. The sync status UI state (SyncState.SYNCING)
     * 3. The isUploading UI state
     * 4. The uploadStatus UI state (RUNNING)
     *
     * @return true if any backup operation is in progress, false otherwise
     */
    suspend fun isAnyBackupCurrentlyRunning(): Boolean {
        // Check 1: Background backup workers
        val isServiceBackupRunning = backupServiceManager.isAnyBackupRunning()

        // Check 2: Sync status UI state
        val isSyncingUI = _syncStatus.value == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING

        // Check 3: Upload state UI state
        val isUploadingUI = _isUploading.value

        // Check 4: Upload status UI state
        val isUploadStatusRunning = _uploadStatus.value == UploadStatus.RUNNING

        // Any single source being true blocks a new backup, so stale UI state alone can hold one
        // off.
        val result = isServiceBackupRunning || isSyncingUI || isUploadingUI || isUploadStatusRunning

        Timber.d("HomeTabViewModel: isAnyBackupCurrentlyRunning() - " +
                "manager: $isServiceBackupRunning, " +
                "syncStatus: $isSyncingUI, " +
                "uploading: $isUploadingUI, " +
                "uploadStatus: $isUploadStatusRunning, " +
                "RESULT: $result")

        return result
    }

    /**
     * Checks if backup should start on app launch:
     * 1. No backup may already be running.
     * 2. Smart backup must be enabled (scheduled-only mode blocks it).
     * 3. Process launch, first launch or first session after wizard.
     *
     * @return BackupStartDecision with the decision result
     */
    suspend fun shouldStartBackupOnLaunch(): BackupStartDecision {
        // CHECK 1: Is backup already running?
        val backupIsRunning = isAnyBackupCurrentlyRunning()
        if (backupIsRunning) {
            Timber.d("HomeTabViewModel: Backup already running, not starting new one")
            return BackupStartDecision(false)
        }

        // CHECK 2: Scheduled-only mode blocks app-launch backup
        val scheduledBackupEnabled = getPreferenceUseCase(
            "scheduled_backup_enabled",
            false
        ).first()
        val smartBackupEnabled = getPreferenceUseCase(
            "smart_backup_enabled",
            true
        ).first()
        // This branch returns the same result as the next check whenever smart backup is off; it
        // runs first only so the log names scheduled-only mode.
        if (scheduledBackupEnabled && !smartBackupEnabled) {
            Timber.d("HomeTabViewModel: Scheduled-only mode active, not starting backup on app launch")
            return BackupStartDecision(false)
        }

        // Scheduled/manual mode also disables immediate backup triggers.
        if (!smartBackupEnabled) {
            Timber.d("HomeTabViewModel: Smart backup disabled, not starting backup")
            return BackupStartDecision(false)
        }

        // FLAG 2: Case 1 - Process Launch
        // First launch OR first session after wizard = always backup
        // Check and consume the process first-launch flag
        val processLaunch = GCloudApp.consumeProcessFirstLaunch()
        val firstInstall = getPreferenceUseCase("is_first_launch", false).first()
        val firstSignIn = getPreferenceUseCase("first_session_after_wizard", false).first()
        // Any one of the three sources is enough to start a backup.
        val shouldStartBackup = processLaunch || firstInstall || firstSignIn
        Timber.d("HomeTabViewModel: shouldStartBackupOnLaunch() - processLaunch: $processLaunch, " +
                "firstInstall: $firstInstall, firstSignIn: $firstSignIn, dataChanged: false, " +
                "RESULT: $shouldStartBackup")

        // This is true whenever either stored flag is true, so a flag that was read as true is
        // always cleared here.
        if (shouldStartBackup) {
            // Clear first launch flag
            if (firstInstall) {
                // The flag is cleared when the decision is made, before any backup runs, so a
                // later call in this session reads false.
                setPreferenceUseCase("is_first_launch", false)
                Timber.d("HomeTabViewModel: Cleared IS_FIRST_LAUNCH flag")
            }

            // Clear first session after wizard flag
            if (firstSignIn) {
                setPreferenceUseCase("first_session_after_wizard", false)
                Timber.d("HomeTabViewModel: Cleared FIRST_SESSION_AFTER_WIZARD flag")
            }
        }

        return BackupStartDecision(shouldStartBackup, false)
    }

    /**
     * Checks and consumes the data selection change flag.
     * Returns true if the flag was set, and consumes it.
     */
    private suspend fun checkAndConsumeDataSelectionFlag(): Boolean {
        // Wait 1 second before reading the flag
        kotlinx.coroutines.delay(1000) // 1 second delay

        // The caller's coroutine suspends about one second on every call, even when the flag turns
        // out to be false.
        val changedFlag = getPreferenceUseCase("DATA_SELECTION_CHANGED", false).first()
        if (changedFlag) {
            // The flag is reset only after it was read as true; reading false writes nothing.
            setPreferenceUseCase("DATA_SELECTION_CHANGED", false)
            Timber.d("HomeTabViewModel: Data selection change flag consumed")
            return true
        }
        return false
    }

    /**
     * Sync UI state with running background workers
     * This ensures UI shows correct state during a background backup
     */
    fun syncWithBackgroundWorkers() {
        viewModelScope.launch {
            try {
                val backupSource = backupServiceManager.getBackupSource()
                // The source is only logged; the worker lookup below runs whether or not it is
                // null.
                if (backupSource != null) {
                    Timber.d("HomeTabViewModel: Syncing with backup from source: $backupSource")
                }

                // Try to get progress from WorkManager
                // Check BackupWorker progress
                val backupWorkers = workManagerHelper.getWorkInfos("user_initiated_backup")
                val scheduledBackupWorkers = workManagerHelper.getWorkInfos("scheduled_backup_execution")
                val smartBackupWorkers = workManagerHelper.getWorkInfos("smart_backup_periodic")
                // Lists are joined user-initiated, then scheduled, then smart, so if several are
                // running, firstOrNull picks a user-initiated worker first.
                val allWorkers = backupWorkers + scheduledBackupWorkers + smartBackupWorkers
                val runningWorker = allWorkers.firstOrNull { it.state == WorkInfo.State.RUNNING }

                if (runningWorker != null) {
                    val progressData = runningWorker.progress

                    // Extract current progress from worker data
                    val currentFile = progressData.getString("current_file") ?: ""
                    // Missing keys fall back to 0 and current_file to an empty string.
                    val uploadedFiles = progressData.getInt("uploaded_files", 0)
                    val totalFiles = progressData.getInt("total_files", 0)
                    val progress = progressData.getInt("progress", 0)
                    val status = progressData.getString("status")

                    // Update UI state with worker progress
                    if (totalFiles > 0) {
                        _currentUploadingFile.value = currentFile
                        _totalFiles.value = totalFiles
                        // The uploaded count is shown as the current file number, e.g. 3 uploaded
                        // of 10 gives 3/10.
                        _currentFileNumber.value = uploadedFiles
                        // Progress is read as an integer percentage and stored as a float, e.g. 42
                        // becomes 42f.
                        _totalProgress.value = progress.toFloat()
                        _isUploading.value = true
                        _uploadStatus.value = UploadStatus.RUNNING

                        Timber.d("HomeTabViewModel: Synced with running BackupWorker - " +
                                "$uploadedFiles/$totalFiles ($progress%)")
                    }
                }

                // Only re-check the sync status if we're not already uploading
                if (_isUploading.value) {
                    Timber.d("HomeTabViewModel: Upload already in progress, maintaining UI state")
                } else {
                    // Re-check current sync status
                    checkCurrentSyncStatus()
                }

            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Error syncing with background workers")
            }
        }
    }

    /**
     * Start complete backup flow status check using BackupServiceManager (public method)
     */
    // For automatic triggers
    fun startCompleteBackupFlowWithCooldown(): Boolean {
        // The current state is read only for the log line; it does not affect which checks run.
        val currentState = _syncStatus.value
        Timber.d("HomeTabViewModel: startCompleteBackupFlowWithCooldown() called, current state: $currentState")

        // Mark as automatic trigger - respects all cooldowns
        viewModelScope.launch {

            // STEP 1: Check if any backup is already running
            if (backupServiceManager.isAnyBackupRunning()) {
                Timber.d("HomeTabViewModel: Backup already running, ignoring automatic request")
                return@launch
            }

            // STEP 2: Check cooldown - try later if needed
            if (!backupServiceManager.isCompleteBackupFlowCooldownElapsed()) {
                val remainingTime = backupServiceManager.getRemainingCooldownTime()
                Timber.d("HomeTabViewModel: Complete backup flow cooldown not elapsed, remaining: ${remainingTime}ms")
                return@launch
            }

            // STEP 3: Check account and device status
            val accountError = checkAccountAndDeviceStatus()
            // Only the first failing check is published. An account error hides any
            // backup-condition error, because the conditions are never checked after it.
            if (accountError != null) {
                Timber.w("HomeTabViewModel: Cannot start automatic backup flow - ${accountError.message}")
                _uploadError.value = accountError
                return@launch
            }

            // STEP 4: Check backup conditions
            val conditionsError = checkBackupConditions()
            if (conditionsError != null) {
                Timber.w("HomeTabViewModel: Cannot start automatic backup - ${conditionsError.message}")
                _uploadError.value = conditionsError
                return@launch
            }

            // STEP 5: Start complete backup flow with cooldown (automatic trigger)
            val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
            val backupType = if (smartBackupEnabled) "smart" else "user"

            Timber.d("HomeTabViewModel: Starting chained backup flow with cooldown check (automatic, type=$backupType)")
            // Automatic trigger - cooldown is respected
            val started = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = backupType,
                source = "HomeTabViewModel.automatic",
                forceCooldown = false
            )

            if (started) {
                Timber.d("HomeTabViewModel: ✅ Complete backup flow started successfully (automatic)")
            } else {
                Timber.d("HomeTabViewModel: ⚠️ Complete backup flow not started (automatic) - cooldown or already running")
            }

        }

        // This returns true as soon as the coroutine is launched, before any check runs, so
        // callers cannot learn from it whether a backup started. Check failures only reach the UI
        // through uploadError.
        return true // Always return true - error messages will be handled separately
    }

    // Delete operations with undo support
    fun deleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
        viewModelScope.launch {
            runDeleteFiles(fileIds, deleteOption)
        }
    }

    /**
     * Check if the specified files exist locally
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        return try {
            deleteLocalFilesOnlyUseCase.checkFilesExistLocally(fileIds)
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking local file existence")
            // A failed lookup maps every id to false. areAllFilesCloudOnly() then reports true,
            // because its own catch only sees exceptions thrown outside this call.
            fileIds.associateWith { false }
        }
    }

    /**
     * Check if files are cloud-only (all files have no local copies)
     */
    suspend fun areAllFilesCloudOnly(fileIds: List<Long>): Boolean {
        return try {
            // An empty list returns false rather than the vacuous true, so an empty selection is
            // never treated as cloud-only.
            if (fileIds.isEmpty()) {
                Timber.w("HomeTabViewModel: areAllFilesCloudOnly called with empty file list")
                return false
            }

            Timber.d("HomeTabViewModel: Checking if ${fileIds.size} files are cloud-only: $fileIds")

            val existenceMap = checkFilesExistLocally(fileIds)
            Timber.d("HomeTabViewModel: File existence map: $existenceMap")

            // Files are cloud-only if ALL selected files have no local copies
            val hasAnyLocalFile = existenceMap.values.any { exists -> exists }
            val areAllCloudOnly = !hasAnyLocalFile

            Timber.d("HomeTabViewModel: hasAnyLocalFile=$hasAnyLocalFile, allCloudOnly=$areAllCloudOnly")

            areAllCloudOnly
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking if files are cloud-only")
            false // Error means treat as having local files (show selection dialog)
        }
    }

    /**
     * Sync albums after file deletion to clean up orphaned backup albums
     */
    internal fun syncAlbumsAfterDeletion() {
        // This runs on its own in viewModelScope. Callers are not suspended while it runs, and
        // errors are only logged, so a failed album sync never changes the delete or undo result.
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Syncing albums after file deletion")
                albumsUseCase.syncUserAlbums().collect(AlbumSyncResultCollector)
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Exception syncing albums after deletion")
            }
        }
    }

    /**
     * Undo the last delete operation (single-use)
     */
    fun undoLastDelete() {
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Attempting to undo last delete operation")
                deleteLocalFilesOnlyUseCase.undoLastDelete().collect(UndoDeleteResultCollector(this@HomeTabViewModel))
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Error during undo operation")
                _undoResult.value = DeleteResult.Failure(ErrorHandler.mapException(e).message)
            }
        }
    }

    /**
     * Dismiss the undo snackbar
     */
    fun dismissUndoSnackbar() {
        // This hides the snackbar only. _lastDeletedFiles and _undoAvailable stay as they are, so
        // undoLastDelete() can still be called afterwards.
        _showUndoSnackbar.value = false
        _undoDeleteOperation.value = null
    }

    /**
     * Clear delete result messages
     */
    fun clearDeleteResult() {
        // Clearing the result also drops both pending id lists to null, so any undo tracking for
        // the last delete is lost here.
        _deleteResult.value = null
        // Clear pending deletion tracking when result is cleared
        _pendingBothDeleteFileIds.value = null
        _pendingLocalDeleteFileIds.value = null
    }

    /**
     * Clear undo result messages
     */
    fun clearUndoResult() {
        _undoResult.value = null
    }

    /**
     * Deletion is deferred by 15 seconds so cancelPendingDelete can undo it. Queueing again
     * restarts the full 15 seconds with the new list.
     */
    fun queueFilesForDeletion(fileIds: List<Long>, deleteOption: DeleteOption) {
        Timber.d("HomeTabViewModel: Queueing ${fileIds.size} files for deletion with option: $deleteOption")

        // Cancel any existing pending operation
        pendingDeleteJob?.cancel()
        Timber.d("HomeTabViewModel: Cancelled previous countdown job (if any)")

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
            Timber.d("HomeTabViewModel: Starting 15-second countdown for delete operation")
            delay(15_000L)

            // Verify operation hasn't been cancelled
            if (_pendingDeleteOperation.value?.fileIds == fileIds &&
                _pendingDeleteOperation.value?.deleteOption == deleteOption) {
                Timber.d("HomeTabViewModel: Countdown expired, executing delete operation")
                // This suspends until the use case flow completes, so the pending operation stays
                // set (and the countdown UI visible) for the whole deletion. It is cleared only
                // afterwards.
                executeDeleteOperation(fileIds, deleteOption)
                _pendingDeleteOperation.value = null
                pendingDeleteJob = null
            } else {
                Timber.d("HomeTabViewModel: Pending operation was cancelled or changed")
            }
        }
    }

    fun cancelPendingDelete() {
        val pendingOp = _pendingDeleteOperation.value
        // Cancelling only drops the queued operation. Files already deleted by a finished
        // countdown are not restored.
        if (pendingOp != null) {
            Timber.d("HomeTabViewModel: Canceling pending delete operation for ${pendingOp.fileCount} files")

            // Cancel countdown job
            pendingDeleteJob?.cancel()
            pendingDeleteJob = null
            Timber.d("HomeTabViewModel: Cancelled countdown job")

            // Clear pending operation
            _pendingDeleteOperation.value = null

            Timber.i("HomeTabViewModel: Delete cancelled - ${pendingOp.fileCount} files kept")
        } else {
            Timber.w("HomeTabViewModel: cancelPendingDelete called but no pending operation exists")
        }
    }

    private suspend fun executeDeleteOperation(fileIds: List<Long>, deleteOption: DeleteOption) {
        Timber.d("HomeTabViewModel: Executing delete operation for ${fileIds.size} files with option: $deleteOption")

        try {
            when (deleteOption) {
                DeleteOption.LOCAL_ONLY -> {
                    deleteLocalFilesOnlyUseCase(fileIds).collect(DeleteResultCollector(this, fileIds))
                }

                DeleteOption.SERVER_ONLY -> {
                    deleteFilesFromServerOnlyUseCase(fileIds).collect(ServerDeleteStateCollector(this))
                }

                DeleteOption.BOTH -> {
                    deleteFilesBothUseCase(fileIds).collect(DeleteOperationCollector(this, fileIds))
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error executing delete operation")
            // Any failure from the use cases ends as a Failure result instead of propagating out
            // of the countdown coroutine.
            _deleteResult.value = DeleteResult.Failure(
                ErrorHandler.mapException(e).message
            )
        }
    }

    internal fun isValidationError(error: ErrorInfo): Boolean {
        return backupValidationHelper.isValidationError(error)
    }

    fun clearUploadError() {
        Timber.d("HomeTabViewModel: Clearing upload error and resetting to idle state")
        // Resets the upload state to COMPLETED with no error and no completion banner, so the
        // screen shows neither an error nor a running upload.
        _uploadError.value = null
        _uploadStatus.value = UploadStatus.COMPLETED
        _isUploading.value = false
        _showUploadCompleted.value = false
    }

    fun handleLocalDeletePermissionResult(fileIds: List<Long>, permissionGranted: Boolean) {
        viewModelScope.launch {
            runLocalDeletePermissionResult(fileIds, permissionGranted)
        }
    }

    /**
     * Handle local delete permission result for BOTH operations using stored file IDs.
     * This works even when there are 0 files remaining after successful deletion.
     */
    fun handleStoredBothDeletePermissionResult(permissionGranted: Boolean) {
        val storedFileIds = _pendingBothDeleteFileIds.value
        if (storedFileIds != null) {
            Timber.d("HomeTabViewModel: Using stored file IDs for permission result: ${storedFileIds.size} files")
            handleBothDeletePermissionResult(storedFileIds, permissionGranted)
        } else {
            Timber.w("HomeTabViewModel: No stored file IDs found for permission result handling")
        }
    }

    fun showSkeletonLoader() {
        // Both flags are set so the skeleton shows while a force resync reloads the grid.
        _isForceResyncing.value = true
        _isLoading.value = true
    }

    fun enableMultiSelectMode() {
        Timber.d("HomeTabViewModel: Enabling multi-select mode")
        _isMultiSelectMode.value = true
    }

    fun disableMultiSelectMode() {
        Timber.d("HomeTabViewModel: Disabling multi-select mode")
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
        Timber.d("HomeTabViewModel: Requesting scroll to top")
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
            Timber.d("HomeTabViewModel: Removed photo $photoId from selection. Count: ${newSelection.size}")
        } else if (currentSelection.size < MAX_SELECTION_COUNT) {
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
                    Timber.d(
                        "HomeTabViewModel: Initial favorite action set to " +
                            if (photo.isFavorite.toBoolean()) "Unfavorite" else "Favorite"
                    )
                }
            }
            Timber.d("HomeTabViewModel: Added photo $photoId to selection. Count: ${newSelection.size}")
        } else {
            Timber.w("HomeTabViewModel: Cannot select photo $photoId - max limit of 200 reached")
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
        Timber.d("HomeTabViewModel: Recalculated favorite button state - shouldShowUnfavorite: ${_shouldShowUnfavorite.value}")
    }

    /**
     * Select all photos in a date group, up to the selection limit of 200.
     * Returns true if every not yet selected photo of the group could be selected.
     */
    fun selectAllInDateGroup(year: String, dateString: String): Boolean {
        val currentFilter = _selectedFilter.value
        Timber.d("HomeTabViewModel: selectAllInDateGroup called - year: $year, date: $dateString, current filter: $currentFilter")

        // Lookups must use the same grouping the screen shows for the active filter; an unknown
        // filter value falls back to the unfiltered groups.
        val photoGroups = when (currentFilter) {
            "Favorites" -> _favoritePhotoGroups.value
            "Images" -> _imagePhotoGroups.value
            "Videos" -> _videoPhotoGroups.value
            "All" -> _photoGroups.value
            else -> _photoGroups.value
        }

        // Find the date group
        val dateGroup = photoGroups[year]?.find { it.dateString == dateString }
        // A group can disappear between rendering and the tap, so a miss reports false instead of
        // throwing.
        if (dateGroup == null) {
            Timber.w("HomeTabViewModel: Date group not found: $year - $dateString")
            return false
        }

        Timber.d("HomeTabViewModel: Found date group with ${dateGroup.photos.size} photos in filter '$currentFilter'")

        val selectedIds = _selectedPhotoIds.value
        // Already selected photos are dropped before the cap is applied, so they don't use up any
        // of the 200 slots.
        val photosToAdd = dateGroup.photos.filter { !selectedIds.contains(it.id) }
        val availableSlots = MAX_SELECTION_COUNT - selectedIds.size
        val photosToSelect = photosToAdd.take(availableSlots)

        Timber.d("HomeTabViewModel: Current selections: ${selectedIds.size}, photos to add: ${photosToAdd.size}, available slots: $availableSlots, will select: ${photosToSelect.size}")

        // The selection flow is only written when something is added, so a full selection doesn't
        // emit again.
        if (photosToSelect.isNotEmpty()) {
            val newSelection = selectedIds + photosToSelect.map { it.id }
            _selectedPhotoIds.value = newSelection
            // The count is kept equal to the set's size after every change.
            _selectedCount.value = newSelection.size
            Timber.d("HomeTabViewModel: Selected ${photosToSelect.size} photos from date group $dateString. Total: ${newSelection.size}")
        }

        // True also when nothing was left to add. Example: with 195 already selected and a group
        // of 10 of which 2 are selected, 8 are candidates but only 5 fit, so 5 are added and the
        // result is false.
        return photosToSelect.size == photosToAdd.size
    }

    /**
     * Deselect all photos in a date group
     */
    fun deselectAllInDateGroup(year: String, dateString: String) {
        val currentFilter = _selectedFilter.value
        Timber.d("HomeTabViewModel: deselectAllInDateGroup called - year: $year, date: $dateString, current filter: $currentFilter")

        val photoGroups = when (currentFilter) {
            "Favorites" -> _favoritePhotoGroups.value
            "Images" -> _imagePhotoGroups.value
            "Videos" -> _videoPhotoGroups.value
            "All" -> _photoGroups.value
            else -> _photoGroups.value
        }

        // Find the date group
        val dateGroup = photoGroups[year]?.find { it.dateString == dateString }
        // A missing group leaves the selection unchanged.
        if (dateGroup == null) {
            Timber.w("HomeTabViewModel: Date group not found: $year - $dateString")
            return
        }

        val selectedIds = _selectedPhotoIds.value
        val groupPhotoIds = dateGroup.photos.map { it.id }.toSet()
        // Only this group's ids are removed; selections in other groups stay. Ids that were not
        // selected are ignored.
        val newSelection = selectedIds - groupPhotoIds
        _selectedPhotoIds.value = newSelection
        _selectedCount.value = newSelection.size

        Timber.d("HomeTabViewModel: Deselected ${groupPhotoIds.size} photos from date group $dateString. Remaining: ${newSelection.size}")
    }

    /**
     * Check if ALL photos in a date group are selected
     */
    fun areAllPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val currentFilter = _selectedFilter.value

        val photoGroups = when (currentFilter) {
            "Favorites" -> _favoritePhotoGroups.value
            "Images" -> _imagePhotoGroups.value
            "Videos" -> _videoPhotoGroups.value
            "All" -> _photoGroups.value
            else -> _photoGroups.value
        }

        // Find the date group
        val dateGroup = photoGroups[year]?.find { it.dateString == dateString } ?: return false

        val selectedIds = _selectedPhotoIds.value

        // Check if ALL photos in this date group are selected
        return dateGroup.photos.all { photo -> selectedIds.contains(photo.id) }
    }

    /**
     * Check if ANY photos in a date group are selected
     */
    fun areAnyPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        val currentFilter = _selectedFilter.value

        val photoGroups = when (currentFilter) {
            "Favorites" -> _favoritePhotoGroups.value
            "Images" -> _imagePhotoGroups.value
            "Videos" -> _videoPhotoGroups.value
            "All" -> _photoGroups.value
            else -> _photoGroups.value
        }

        // Find the date group
        val dateGroup = photoGroups[year]?.find { it.dateString == dateString } ?: return false

        val selectedIds = _selectedPhotoIds.value

        // Check if ANY photo in this date group is selected
        return dateGroup.photos.any { photo -> selectedIds.contains(photo.id) }
    }

    fun clearAllSelections() {
        Timber.d("HomeTabViewModel: Clearing all selections and exiting multi-select mode")
        _selectedPhotoIds.value = emptySet()
        _selectedCount.value = 0
        _isMultiSelectMode.value = false
        // Reset unfavorite state when exiting multi-select mode
        initialFavoriteAction = null
        _shouldShowUnfavorite.value = false
    }

    fun isPhotoSelected(photoId: Long): Boolean {
        return _selectedPhotoIds.value.contains(photoId)
    }

    /**
     * Get selected photos based on their IDs
     * Returns photos from the current filter's list that are in the selectedPhotoIds set
     */
    fun getSelectedPhotos(): List<PhotoModel> {
        val selectedIds = _selectedPhotoIds.value
        if (selectedIds.isEmpty()) {
            return emptyList()
        }

        // Find photos from current filter's list (or all photos if applicable)
        val currentFilter = _selectedFilter.value
        // Only photos in the active filter's list are returned. A selected id that isn't in that
        // list is left out of the result.
        val photosList = when (currentFilter) {
            "Images" -> imagePhotos
            "Videos" -> videoPhotos
            "All" -> allPhotos
            "Favorites" -> favoritePhotos
            else -> allPhotos
        }

        return photosList.filter { selectedIds.contains(it.id) }
    }

    /**
     * Get uploaded file IDs for the given file IDs
     * Returns the IDs of uploaded files and the count of files not uploaded
     */
    suspend fun getUploadedFileIds(fileIds: List<Long>): Pair<List<Long>, Int> {
        return try {
            // This returns straight out of the function, so no lookup runs for an empty list.
            if (fileIds.isEmpty()) return Pair(emptyList(), 0)

            val files = albumsUseCase.getFilesByIds(fileIds)
            // A null isUploaded counts as not uploaded.
            val uploadedFiles = files.filter { it.isUploaded == true }
            // Only records that come back are counted. Example: 5 ids, 3 records found, 2 of them
            // uploaded, gives 2 ids and a count of 1; the 2 missing ids are in neither.
            val notUploadedCount = files.size - uploadedFiles.size

            Timber.d("HomeTabViewModel: Upload check - ${uploadedFiles.size} uploaded, $notUploadedCount not uploaded")
            Pair(uploadedFiles.map { it.id }, notUploadedCount)
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking upload status")
            // Fallback: assume none are uploaded on error
            Pair(emptyList(), fileIds.size)
        }
    }

    /**
     * Extracts server error code from exception or error message
     */
    fun extractServerErrorInfo(exception: Throwable?, errorMessage: String? = null): ErrorInfo? {
        // Known error codes that should return specific error types
        val knownErrorCodes = setOf(1053, 1000, 1, 1056, 1034, 1051, 1029, 1050)

        // Try to extract from exception
        if (exception != null) {
            val extractedInfo = ErrorHandler.mapException(exception)
            // Codes outside this set don't return here; the message keywords are tried next.
            if (extractedInfo.errorCode in knownErrorCodes) {
                return extractedInfo
            }
        }

        // Try to identify from error message keywords
        errorMessage?.let { message ->
            return when {
                // Checks run in order and the first match wins. For "backup storage full" the
                // storage rule hits before the backup rule, and for "user account not found" the
                // account rule hits before the user-not-found rule.
                message.contains("quota", ignoreCase = true) ||
                message.contains("storage", ignoreCase = true) ->
                    ErrorInfo(ErrorType.QUOTA_EXCEEDED, "Storage quota exceeded. Please upgrade your plan.", errorCode = 1000)

                message.contains("account", ignoreCase = true) ||
                message.contains("expired", ignoreCase = true) ->
                    ErrorInfo(ErrorType.UPGRADE_YOUR_ACCOUNT, "Account expired. Please upgrade to continue.", errorCode = 1053)

                message.contains("device", ignoreCase = true) ||
                message.contains("backup", ignoreCase = true) ->
                    ErrorInfo(ErrorType.DEVICE_NOT_BACKUP, "Your device is not a backup device.", errorCode = 1056)

                message.contains("user not found", ignoreCase = true) ->
                    ErrorInfo(ErrorType.USER_NOT_FOUND, "User not found. Please login again.", errorCode = 1)

                else -> null
            }
        }

        return null
    }

    /**
     * Called when the home screen is resumed
     * Checks if sync work is still running and updates state accordingly,
     * then checks the backup service status
     */
    fun onHomeScreenResumed() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Home screen resumed, checking sync status")

            // Check if sync work is actually running
            val syncWorks = workManagerHelper.getWorkInfos("sync_files_work")

            // Check network connectivity to realistically evaluate ENQUEUED state
            // ENQUEUED means work is waiting for network/constraints, not necessarily syncing
            val isNetworkAvailable = networkConnectivityManager.isCurrentlyConnected()

            // Only consider ENQUEUED if network is available
            // Otherwise, ENQUEUED work is just waiting and shouldn't show "Syncing" state
            val isSyncRunning = syncWorks.any { info ->
                info.state == WorkInfo.State.RUNNING ||
                (info.state == WorkInfo.State.ENQUEUED && isNetworkAvailable)
            }

            val currentState = _syncStatus.value

            // Resume only ever raises the state to SYNCING. A stale SYNCING is left for the event
            // bus to clear, so this check never ends a sync display early.
            if (isSyncRunning && currentState != SyncState.SYNCING) {
                // Work is running but state is not SYNCING - update to show sync progress
                Timber.d("HomeTabViewModel: Detected ongoing sync on screen resume (network: $isNetworkAvailable), updating state")
                updateSyncStatus(SyncState.SYNCING, "ScreenResume")
            } else if (!isSyncRunning && currentState == SyncState.SYNCING) {
                // Work finished/stopped but state is SYNCING - leave it for the event bus
                Timber.d("HomeTabViewModel: No sync running but state shows SYNCING, keeping state for event bus")
            } else {
                Timber.d("HomeTabViewModel: Sync state is consistent on screen resume")
            }

            Timber.d("HomeTabViewModel: Checking backup service status on screen resume")
            // Runs in the same coroutine, after the sync state is settled.
            checkForRunningService()
        }
    }

    /**
     * Create a snapshot of the current photo context for the viewer.
     * This provides isolation from further changes in HomeTabViewModel.
     * OPTIMIZED: Uses caching to avoid repeated expensive operations
     */
    fun createPhotoViewerSnapshot(selectedPhotoId: Long, contextRadius: Int = 0, photoList: List<PhotoModel>? = null): PhotoViewerSnapshot? {
        val startTime = System.nanoTime()

        // CACHE CHECK - Return cached snapshot if available and valid
        val cachedSnapshot = snapshotCache.get(selectedPhotoId)
        // A cached snapshot is reused only if it was built after the last photo change. Both
        // values are wall-clock millis: cacheVersion starts at 0, so any snapshot counts as valid
        // until the first collection emits. A snapshot built at 1000 is rejected once cacheVersion
        // becomes 1500.
        if (cachedSnapshot != null && cachedSnapshot.snapshotCreatedAt >= cacheVersion) {
            val cacheHitTime = (System.nanoTime() - startTime) / 1_000_000.0
            Timber.d("📊 SNAPSHOT CACHE HIT: Retrieved in ${String.format("%.2f", cacheHitTime)}ms for photo $selectedPhotoId")
            return cachedSnapshot
        }

        try {
            val startTimeFetch = System.nanoTime() // Start measuring

            // OPTIMIZED: Use cached sorted photos if available, otherwise fall back to original logic
            val currentPhotos = if (photoList != null) {
                Timber.d("[SNAPSHOT] Using provided photo list")
                photoList
            } else if (cachedSortedAllPhotos != null && _cacheReady.value) {
                Timber.d("[SNAPSHOT] Using CACHED sorted list - instant access!")
                cachedSortedAllPhotos!!
            } else {
                Timber.w("[SNAPSHOT] Cache not ready, falling back to sorting (performance impact!)")
                val currentGroups = photoGroups.value
                // Map values are flattened in insertion order, then sorted newest first. The sort
                // is stable, so photos with equal dateAdded keep their group order.
                currentGroups.values.flatten()
                    .flatMap { it.photos }
                    .sortedWith(HomeTabViewModelCreatePhotoViewerSnapshotComparator())
            }
            Timber.d("[SNAPSHOT] currentPhotos count: ${currentPhotos.size}, first 5 IDs: ${currentPhotos.take(5).map { it.id }}")

            val endTimeFetch = System.nanoTime() // Stop measuring
            val elapsedMsFetch = (endTimeFetch - startTimeFetch) / 1_000_000.0 // Convert to milliseconds

            // Returning null here also keeps the coerceIn range below from becoming 0..-1.
            if (currentPhotos.isEmpty()) {
                Timber.w("HomeTabViewModel: Cannot create snapshot - no photos available")
                return null
            }

            // Find the selected photo index in the current context
            val startTimeIndexOf = System.nanoTime() // Start measuring
            val index = currentPhotos.indexOfFirst { it.id == selectedPhotoId }
            val endTimeIndexOf = System.nanoTime() // Stop measuring
            val elapsedMsIndexOf = (endTimeIndexOf - startTimeIndexOf) / 1_000_000.0 // Convert to milliseconds
            // Without a provided list, a miss returns null. With a provided list, the index is
            // later clamped to the first photo.
            if (index == -1) {
                Timber.w("HomeTabViewModel: Selected photo $selectedPhotoId not found in current context.")
                // For photos not in current context, return null to trigger direct loading
                if (photoList == null) {
                    Timber.d("HomeTabViewModel: Photo $selectedPhotoId from download notification not in current context - returning null to trigger direct photo loading")
                    return null
                }
                // If we reach here, fall back to first photo as last resort
                Timber.w("HomeTabViewModel: Falling back to first photo in current list")
            }
            // currentPhotos is non-empty here, so the range 0..size-1 is valid; an empty list
            // would make coerceIn throw. A missing photo (-1) with a provided list maps to 0, the
            // first photo. Index 7 in 20 photos stays 7.
            val validIndex = index.coerceIn(0, currentPhotos.size - 1)

            val startTimeLogPhotos = System.nanoTime() // Start measuring
            // The same list object is assigned, not copied here, so the snapshot holds whatever
            // list was chosen above.
            val snapshotPhotos = currentPhotos
            Timber.d("[SNAPSHOT] snapshotPhotos count: ${snapshotPhotos.size}, first 5 IDs: ${snapshotPhotos.take(5).map { it.id }}")
            val endTimeLogPhotos = System.nanoTime() // Stop measuring
            val elapsedMsLogPhotos = (endTimeLogPhotos - startTimeLogPhotos) / 1_000_000.0 // Convert to milliseconds
            val startTimeSnapshotConstruction = System.nanoTime() // Start measuring
            // In the fallback case selectedPhotoId holds the first photo's id, while the cache
            // entry stays keyed by the requested id. Later lookups for that id return this
            // fallback snapshot.
            val snapshot = PhotoViewerSnapshot(
                photos = snapshotPhotos,
                selectedPhotoIndex = validIndex, // index of selected photo in the list
                selectedPhotoId = if (snapshotPhotos.isNotEmpty()) snapshotPhotos[validIndex].id else selectedPhotoId,
                totalPhotosInDatabase = snapshotPhotos.size,
                snapshotCreatedAt = System.currentTimeMillis(),
                syncStatusAtCreation = _syncStatus.value
            )
            val endTimeSnapshotConstruction = System.nanoTime() // Stop measuring
            val elapsedMsSnapshotConstruction = (endTimeSnapshotConstruction - startTimeSnapshotConstruction) / 1_000_000.0 // Convert to milliseconds

            // CACHE THE RESULT for future use
            snapshotCache.put(selectedPhotoId, snapshot)

            val endTime = System.nanoTime()
            val totalTime = (endTime - startTime) / 1_000_000.0
            val cacheStatus = if (cachedSortedAllPhotos != null && _cacheReady.value) "CACHED" else "UNCACHED"
            Timber.d("📊 SNAPSHOT CREATION [$cacheStatus]: ${String.format("%.2f", totalTime)}ms total")

            // Track performance for monitoring
            SnapshotPerformanceTracker.trackCreation(
                totalTimeMs = totalTime,
                dataExtractionTimeMs = elapsedMsFetch,
                searchTimeMs = elapsedMsIndexOf,
                rangeCalculationTimeMs = elapsedMsLogPhotos,
                snapshotCreationTimeMs = elapsedMsSnapshotConstruction,
                databaseSize = currentPhotos.size,
                snapshotSize = snapshotPhotos.size,
                contextRadius = contextRadius
            )

            return snapshot
        } catch (e: Exception) {
            val endTime = System.nanoTime()
            val totalTime = (endTime - startTime) / 1_000_000.0
            Timber.e(e, "❌ SNAPSHOT CREATION FAILED after ${String.format("%.2f", totalTime)}ms")
            return null
        }
    }

    /**
     * Update a specific photo in an existing snapshot without full reconstruction.
     */
    fun updatePhotoInSnapshot(
        snapshot: PhotoViewerSnapshot,
        updatedPhoto: PhotoModel,
    ): PhotoViewerSnapshot {
        val startTime = System.nanoTime()

        // map keeps order and size, so currentPosition and totalPhotosInContext stay valid. Every
        // entry with a matching id is replaced. If none match, only the update time changes. The
        // copy below passes arguments by position, so they must follow the constructor's parameter
        // order.
        val updatedPhotos = snapshot.photos.map { photo ->
            if (photo.id == updatedPhoto.id) {
                updatedPhoto
            } else {
                photo
            }
        }

        // Only the photo list and the last (update time) field change
        val updatedSnapshot = snapshot.copy(
            updatedPhotos,
            snapshot.selectedPhotoIndex,
            snapshot.selectedPhotoId,
            snapshot.totalPhotosInDatabase,
            snapshot.snapshotCreatedAt,
            snapshot.syncStatusAtCreation,
            System.currentTimeMillis(),
        )

        val endTime = System.nanoTime()
        val updateTime = (endTime - startTime) / 1_000_000.0

        // Track performance for monitoring
        SnapshotPerformanceTracker.trackUpdate(
            timeMs = updateTime,
            photoId = updatedPhoto.id,
        )

        return updatedSnapshot
    }

    /**
     * Check if a snapshot needs refresh due to sync completion or other significant changes.
     */
    fun shouldRefreshSnapshot(snapshot: PhotoViewerSnapshot): Boolean {
        val startTime = System.nanoTime()

        val currentSyncStatus = _syncStatus.value
        val snapshotSyncStatus = snapshot.syncStatusAtCreation
        val timeSinceCreation = System.currentTimeMillis() - snapshot.snapshotCreatedAt

        // Branch order matters only for the log message: both branches require that no sync is
        // running now. The age limit is 5 * 60 * 1000 = 300000 ms.
        val shouldRefresh = when {
            // Sync just completed
            snapshotSyncStatus == SyncState.SYNCING && currentSyncStatus != SyncState.SYNCING -> {
                Timber.d("HomeTabViewModel: Snapshot should refresh - sync completed")
                true
            }
            // Snapshot is older than 5 minutes and no active sync
            timeSinceCreation > 5 * 60 * 1000 && currentSyncStatus != SyncState.SYNCING -> {
                Timber.d("HomeTabViewModel: Snapshot should refresh - too old and no sync active")
                true
            }
            else -> false
        }

        val endTime = System.nanoTime()
        val checkTime = (endTime - startTime) / 1_000_000.0

        // Track performance for monitoring
        if (shouldRefresh) {
            SnapshotPerformanceTracker.trackRefresh(
                timeMs = checkTime,
            )
        }

        return shouldRefresh
    }

    /**
     * Generate a comprehensive performance report for snapshot operations.
     */
    fun generateSnapshotPerformanceReport(): String {
        return SnapshotPerformanceTracker.generatePerformanceReport()
    }

    /**
     * Get current performance statistics for snapshot operations.
     */
    fun getSnapshotPerformanceStats(): Map<String, Any> {
        return SnapshotPerformanceTracker.getStats()
    }

    /**
     * Clear performance tracking data.
     */
    fun clearSnapshotPerformanceData() {
        SnapshotPerformanceTracker.clearData()
    }

    /**
     * Log current performance status to Timber.
     */
    fun logPerformanceStatus() {
        val stats = getSnapshotPerformanceStats()
        // This throws if the tracker's stats lack "totalOperations" or hold it as a non-Int.
        val totalOperations = stats["totalOperations"] as Int
        if (totalOperations > 0) {
            val report = generateSnapshotPerformanceReport()
            Timber.d("📊 PERFORMANCE STATUS UPDATE:\n$report")
        } else {
            Timber.d("📊 No performance data available yet")
        }
    }

    /**
     * Observes download batch progress and completions to show appropriate notifications
     */
    private fun observeDownloadCompletions() {
        // Observe active downloads to track progress
        viewModelScope.launch {
            DownloadBatchTracker.activeDownloads.collect(DownloadProgressCollector(this@HomeTabViewModel))
        }

        // PRIMARY: Listen for immediate download completion broadcasts
        viewModelScope.launch {
            DownloadCompletionBroadcaster.downloadComplete.collect(DownloadBatchCollector(this@HomeTabViewModel))
        }
    }

    data class NotificationEvent(
        val message: String,
        val isSuccess: Boolean = true,
    )

    data class BackupStartDecision(
        val shouldStart: Boolean,
        val isDataSelectionChange: Boolean = false,
    )

    companion object {
        // 5000 ms is five seconds.
        private const val BACKUP_START_TIMEOUT_MS = 5000L
        // Public compile-time constant, inlined wherever it is read, so callers in other modules
        // must be recompiled when it changes. It caps the size of the selection set, up to 200
        // distinct ids.
        const val MAX_SELECTION_COUNT = 200
        // Declared as Long, unlike MAX_SELECTION_COUNT, which is an Int.
        private const val OBSERVE_FILES_MAX_RETRIES = 3L
        // 1000 ms is one second per wait.
        private const val OBSERVE_FILES_RETRY_DELAY_MS = 1000L
    }
}

package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.content.Intent
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.RequestState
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
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.WorkManagerHelper
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the home tab's photo lists, filters, upload and backup status, selection, sharing,
 * download and delete state. Each mutable flow is paired with a read-only StateFlow or SharedFlow
 * view of the same data.
 */
class HomeTabViewModel(
    private val context : Context,
    private val eventBus: BackupEventBus,
    private val syncEventBus : SyncEventBus,
    private val fileUploader: ChunkedFileUploader,
    private val workManagerHelper: WorkManagerHelper,
    private val observeFilesUseCase: ObserveFilesUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val getLargeThumbnailUrlUseCase: GetLargeThumbnailUrlUseCase,
    private val getThumbnailsBatchUseCase: GetThumbnailsBatchUseCase,
    private val getSmartThumbnailUseCase: GetSmartThumbnailUseCase,
    private val sharePhotoUseCase: SharePhotoUseCase,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val createMultiFileShareIntentUseCase: CreateMultiFileShareIntentUseCase,
    private val createShareIntentUseCase: CreateShareIntentUseCase,
    private val createShareLinkUseCase: CreateShareLinkUseCase,
    private val syncShareLinksUseCase: SyncShareLinksUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val downloadFilesWithManagerUseCase: DownloadFilesWithManagerUseCase,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    private val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val deleteFilesFromServerOnlyUseCase : DeleteFilesFromServerOnlyUseCase,
    private val markFileAsDeletedUseCase: MarkFileAsDeletedUseCase,
    private val deleteFilesBothUseCase: DeleteFilesBothUseCase,
    private val albumsUseCase: AlbumsUseCase,
    private val getDeviceLastBackupTimeUseCase: GetDeviceLastBackupTimeUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val logoutHandler: LogoutHandler,
    private val backupServiceManager: BackupServiceManager,
    private val backupValidationHelper: BackupValidationHelper,
    private val jobTracker: BackupJobTracker,
    private val accountErrorManager: AccountErrorManager,
    private val networkConnectivityManager : NetworkConnectivityManager,
    private val interstitialAdUtil : InterstitialAdUtil
) : ViewModel() {
    private val AUTO_SYNC_COOLDOWN: Long

    private val backupJobState: StateFlow<BackupJobTracker.JobState>
    // StateFlow drops an assignment equal to its current value, so setting the same Boolean again
    // notifies no collector.
    private val _isJobActive: MutableStateFlow<Boolean>
    private val unifiedStatusMessage: StateFlow<String>
    private val isBackupJobActive: StateFlow<Boolean>

    private val _photoGroups: MutableStateFlow<Map<String, List<PhotoDateGroup>>>
    private val photoGroups: StateFlow<Map<String, List<PhotoDateGroup>>>

    private val _selectedFilter: MutableStateFlow<String>
    private val selectedFilter: StateFlow<String>

    private val _favoritePhotoGroups: MutableStateFlow<Map<String, List<PhotoDateGroup>>>
    private val _imagePhotoGroups: MutableStateFlow<Map<String, List<PhotoDateGroup>>>
    private val _videoPhotoGroups: MutableStateFlow<Map<String, List<PhotoDateGroup>>>
    private val filteredPhotoGroups: StateFlow<Map<String, List<PhotoDateGroup>>>

    private val _isLoading: MutableStateFlow<Boolean>
    private val isLoading: StateFlow<Boolean>
    private val _isForceResyncing: MutableStateFlow<Boolean>

    private val _uploadStatus: MutableStateFlow<UploadStatus>
    private val uploadStatus: StateFlow<UploadStatus>
    private val _uploadLogs: MutableStateFlow<String>
    private val uploadLogs: StateFlow<String>
    private val _uploadProgress: MutableStateFlow<Float>
    private val uploadProgress: StateFlow<Float>
    private val _currentUploadingFile: MutableStateFlow<String>
    private val currentUploadingFile: StateFlow<String>
    private val _isUploading: MutableStateFlow<Boolean>
    private val isUploading: StateFlow<Boolean>
    private val _currentFileNumber: MutableStateFlow<Int>
    private val currentFileNumber: StateFlow<Int>
    private val _totalFiles: MutableStateFlow<Int>
    private val totalFiles: StateFlow<Int>
    private val _filesProcessed: MutableStateFlow<Int>
    private val filesProcessed: StateFlow<Int>
    private val _totalProgress: MutableStateFlow<Float>
    private val totalProgress: StateFlow<Float>
    private val _uploadError: MutableStateFlow<ErrorInfo?>
    private val uploadError: StateFlow<ErrorInfo?>
    private val _showWifiOnlyDialog: MutableStateFlow<Boolean>
    private val showWifiOnlyDialog: StateFlow<Boolean>
    private val _syncStatus: MutableStateFlow<SyncState>
    private val syncStatus: StateFlow<SyncState>

    private val _showUploadCompleted: MutableStateFlow<Boolean>
    private val showUploadCompleted: StateFlow<Boolean>

    private val _isInSuccessfulState: MutableStateFlow<Boolean>
    private val isInSuccessfulState: StateFlow<Boolean>

    private val _isInitializing: MutableStateFlow<Boolean>
    private val isInitializing: StateFlow<Boolean>

    // Keeping the Job reference lets a running processing pass be cancelled; null means no pass
    // has been started.
    private var processFilesJob: Job? = null
    private val stateChangeDebounceMs: Long
    private var lastStateChangeTime = 0L
    private var lastDatabaseVersion = 0

    private val _isNetworkConnected: MutableStateFlow<Boolean>
    private val isNetworkConnected: StateFlow<Boolean>

    // These lateinit lists throw UninitializedPropertyAccessException if read before their first
    // assignment, unlike the cached sorted lists below, which start empty.
    private lateinit var allPhotos: List<PhotoModel>
    private var libraryPhotoTotal = 0
    private lateinit var favoritePhotos: List<PhotoModel>
    private lateinit var imagePhotos: List<PhotoModel>
    private lateinit var videoPhotos: List<PhotoModel>

    // Starting as empty lists makes these safe to read before any data has loaded.
    private var cachedSortedAllPhotos: List<PhotoModel> = emptyList()
    private var cachedSortedFavorites: List<PhotoModel> = emptyList()
    private var cachedSortedImages: List<PhotoModel> = emptyList()
    private var cachedSortedVideos: List<PhotoModel> = emptyList()
    private var cacheVersion = 0L
    
    // Filtered group cache
    private lateinit var cachedFavoriteGroups: Map<String, List<PhotoDateGroup>>
    // Like cachedFavoriteGroups, these throw UninitializedPropertyAccessException if read before
    // their first assignment.
    private lateinit var cachedImageGroups: Map<String, List<PhotoDateGroup>>
    private lateinit var cachedVideoGroups: Map<String, List<PhotoDateGroup>>
    private var isFilterCacheValid = false

    private val _deleteResult: MutableStateFlow<DeleteResult?>
    private val deleteResult: StateFlow<DeleteResult?>

    private var lastProcessedHash = 0
    private var lastProcessedFilterHash = 0 // Hash for filter-related changes only


    private val temporaryShareFiles: Set<File>
    // LiveData hands its latest value to every new observer, so an unchanged toast value is shown
    // again after re-subscription; the nullable type lets the value be cleared.
    private val _toastMessage: MutableLiveData<String?>
    private val toastMessage: LiveData<String?>
    private val _errorMessage: MutableStateFlow<String?>
    private val errorMessage: StateFlow<String?>
    private val _undoResult: MutableStateFlow<DeleteResult?>
    private val undoResult: StateFlow<DeleteResult?>
    // Null is the state before any server delete has run, separate from every RequestState value.
    private val _serverDeleteState : MutableStateFlow<RequestState<ServerDeleteResult>?>
    private val serverDeleteState : StateFlow<RequestState<ServerDeleteResult>?>
    private val _bothDeleteState: MutableStateFlow<DeleteFilesBothUseCase.BothDeletionResult?>
    private val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult?>
    private val _undoDeleteOperation: MutableStateFlow<UndoDeleteOperation?>
    private val undoDeleteOperation: StateFlow<UndoDeleteOperation?>
    private val _showUndoSnackbar: MutableStateFlow<Boolean>
    private val showUndoSnackbar: StateFlow<Boolean>
    private val _pendingDeleteOperation: MutableStateFlow<PendingDeleteOperation?>
    private val pendingDeleteOperation: StateFlow<PendingDeleteOperation?>
    // Held so the pending delete can be cancelled before it runs; null when no delete has been
    // scheduled.
    private var pendingDeleteJob: Job? = null
    // These pending id lists are Lists, not Sets, so they can hold the same id twice, unlike
    // selectedPhotoIds.
    private val _pendingBothDeleteFileIds: MutableStateFlow<List<Long>>
    private val pendingBothDeleteFileIds: StateFlow<List<Long>>
    private val _pendingLocalDeleteFileIds: MutableStateFlow<List<Long>>
    private val pendingLocalDeleteFileIds: StateFlow<List<Long>>
    // One batch per String key; putting an existing key replaces the earlier batch rather than
    // adding a second one.
    private val _activeDownloads: MutableStateFlow<Map<String, DownloadBatchTracker.DownloadBatch>>
    private val activeDownloads: StateFlow<Map<String, DownloadBatchTracker.DownloadBatch>>
    private val _downloadProgressMessage: MutableStateFlow<String?>
    private val downloadProgressMessage: StateFlow<String?>
    private val _downloadBannerState: MutableStateFlow<DownloadBannerState>
    private val downloadBannerState: StateFlow<DownloadBannerState>
    // Unlike the StateFlow fields here, a SharedFlow keeps no current value and does not drop an
    // emission just because it equals the previous one. Whether an event reaches a collector that
    // subscribes late depends on the replay and buffer settings.
    private val _notificationEvent: MutableSharedFlow<NotificationEvent?>
    private val notificationEvent: SharedFlow<NotificationEvent?>
    private val _isAccountExpired: MutableStateFlow<Boolean>
    private val isAccountExpired: StateFlow<Boolean>
    private val _isDeviceDisconnected: MutableStateFlow<Boolean>
    private val isDeviceDisconnected: StateFlow<Boolean>
    // Keys are lists, so lookup uses element-wise, order-sensitive equality: ids [1, 2] and [2, 1]
    // are different keys, and a list mutated after insertion may no longer find its entry.
    private val sharingCallbacks: Map<List<Long>, (Intent) -> Unit>

    private val lastBackupTime: StateFlow<String>

    private val _isMultiSelectMode: MutableStateFlow<Boolean>
    private val isMultiSelectMode: StateFlow<Boolean>
    // A Set holds each photo id at most once, so its size is the number of distinct selected
    // photos.
    private val _selectedPhotoIds: MutableStateFlow<Set<Long>>
    private val selectedPhotoIds: StateFlow<Set<Long>>
    private val _selectedCount: MutableStateFlow<Int>
    private val selectedCount: StateFlow<Int>

    private val _shouldShowUnfavorite: MutableStateFlow<Boolean>
    private val shouldShowUnfavorite: StateFlow<Boolean>
    // Null is a third state, distinct from both true and false, and holds until a favorite action
    // is first recorded.
    private var initialFavoriteAction: Boolean? = null
    
    // Held so the timeout can be cancelled; null when no timeout is running.
    private var backupStartTimeoutJob: kotlinx.coroutines.Job? = null

    private var lastAutoSyncTime = 0L
    private var interruptedOperationType: String? = null
    private var wasOperationInterruptedByNetwork = false
    private var scrollToTopCallback: (() -> Unit)? = null

    private val cachedPhotoGroups: Map<String, List<PhotoDateGroup>>
    // Photo viewer snapshots keyed by photo id
    private val snapshotCache: LruCache<Long, PhotoViewerSnapshot>
    
    private val _cacheReady: MutableStateFlow<Boolean>
    private val cacheReady: StateFlow<Boolean>

    private val _timelineYearCounts: MutableStateFlow<Map<String, Int>>
    private val timelineYearCounts: StateFlow<Map<String, Int>>
    
    private var isHomeScreenInitialized = false
    
    private val _isPhotoListPartial: MutableStateFlow<Boolean>
    private val isPhotoListPartial: StateFlow<Boolean>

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

package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Represents a group of photos taken on a specific date
 */
data class PhotoDateGroup(
    val dateString: String,
    val photos: List<PhotoModel>
)

@HiltViewModel
@Suppress("UNUSED")
class HomeTabViewModel @Inject constructor(
    private val storageUseCase: AvailableStorageUseCase,
    private val workManagerHelper: WorkManagerHelper,
    private val repository: HomeRepository,
    private val albumsUseCase: AlbumsUseCase,
    private val apiService: ApiService,
    private val fileOperationRepository: FileOperationRepository,
    private val cameraRollRepository: CameraRollRepository,
    private val fileCollectionRepository: FileCollectionDaoRepository,
    private val cloudConnectionUseCase: CloudConnectionUseCase,
    private val errorHandlingHelper: ErrorHandlingHelper,
    private val networkConnectivityManager: NetworkConnectivityManager
) : ViewModel() {

    // Home-specific state (not backup-related)
    val userEmail: StateFlow<String?> = ApiManager.userEmail
    private val _availableUpload = MutableStateFlow<AvailableOptions?>(null)
    val availableUpload: StateFlow<AvailableOptions?> = _availableUpload.asStateFlow()

    private val _uiState = MutableStateFlow(HomeUIState())
    val uiState: StateFlow<HomeUIState> = _uiState.asStateFlow()


    // Trigger to refresh storage when upload file state changes
    private val _storageRefreshTrigger = MutableStateFlow(0)

    /**
     * A null availableUpload or a null availableStorage emits null. flatMapLatest drops the
     * previous storage flow whenever a new value arrives. The upstream is kept for 5 seconds after
     * the last subscriber leaves, so short interruptions don't restart it.
     */
    val storageInfo: StateFlow<StorageInfo?> = availableUpload
        .map { it?.availableStorage?.toDouble() }
        .flatMapLatest { availableStorage ->
            if (availableStorage != null) {
                storageUseCase.getAvailableStorageData(availableStorage)
            } else {
                flowOf(null)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // Photo groups state for multi-select feature (date view)
    // Maps: year key -> List of date groups
    private val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Photos list to display (filtered by selected filter chip)
    private val _photos = MutableStateFlow<List<PhotoModel>>(emptyList())

    // Selected filter chip: "All", "Images", "Videos", "Favorites"
    private val _selectedFilter = MutableStateFlow("All")

    // Separate photo groups for each filter type
    private val _favoritePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _imagePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _videoPhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    // Sync status for showing progress in the Home UI
    private val _syncStatus = MutableStateFlow<SyncState>(SyncState.IDLE)


    // Complete raw data (no filtering by selected filter)
    private var allPhotos: List<PhotoModel> = emptyList()
    private var favoritePhotos: List<PhotoModel> = emptyList()
    private var imagePhotos: List<PhotoModel> = emptyList()
    private var videoPhotos: List<PhotoModel> = emptyList()

    // Multi-select state
    private val _isMultiSelectMode = MutableStateFlow(false)
    /**
     * Being a set, the same photo id can't be counted twice.
     */
    private val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())
    private val _selectedCount = MutableStateFlow(0)
    private val _shouldShowUnfavorite = MutableStateFlow(false) // Track if unfavorite should be shown
    private var initialFavoriteAction: Boolean? = null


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
        val availableSlots = 200 - selectedIds.size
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


    // Track the actual listener position with Any key for unregistering
    private val cloudConnectionListenerKey = Any()

    data class HomeUIState(
        val isFileUploadEnabled: Boolean = false,
        val isFullBackupEnabled: Boolean = false,
        val loadingFileStatus: MutableMap<AlbumType, Boolean> = mutableMapOf(),
        val shouldShowPermissionPrompt: Boolean = false,
        val hasMediaPermission: MutableMap<AlbumType, Boolean> = mutableMapOf(),
        val shouldShowSpeedDialog: Boolean = false,
        val shouldShowSharedFolderInfoDialog: Boolean = false,
        val shouldShowSharedFolderNameDialog: Boolean = false,
        val shouldShowLogoutConfirmationDialog: Boolean = false,
        val userProfile: UserProfile? = null,
        val cloudConnectionStatus: CloudConnectionEventListener.CloudConnectionStatus? = null,
        val activeWork: List<WorkInfo> = emptyList(),
        val activeCloudAppWork: List<CloudToCloudItem> = emptyList(),
        val favoritePhotos: List<RecentPhotoData>? = null,
        val favoriteImages: List<RecentAlbumPhotoData>? = null,
        val favoriteVideos: List<RecentAlbumVideoData>? = null,
        val recentUploadFiles: List<FileItem>? = null,
        val pendingOverwriteUpload: PendingOverwriteUpload? = null,
        val overwriteConfirmationDialogData: OverwriteConfirmationDialogData? = null,
        val isLoadingRecentFiles: Boolean = false,
        val isBackupLive: Boolean = false,
        val showErrorBottomSheet: Boolean = false,
        val errorInfo: ErrorInfo? = null
    )


    /**
     * Both counts start at zero until they are filled.
     */
    private data class UploadStats(
        val filesCount: Int = 0,
        val foldersCount: Int = 0
    )

    data class RecentPhotoData(val photo: PhotoModel, val isFavorite: Boolean)
    data class RecentAlbumPhotoData(val photo: PhotoDetails, val isFavorite: Boolean)
    data class RecentAlbumVideoData(val photo: VideoDetails, val isFavorite: Boolean)

    /**
     * current and total are counts of files in the running backup, and fileName names the file
     * being handled.
     */
    data class BackupProgress(
        val current: Int,
        val total: Int,
        val fileName: String
    )

    enum class BackupEventType {
        STARTED,
        PROGRESS,
        COMPLETED,
        PARTIALLY_COMPLETED,
        CANCELLED,
        ERROR,
        HIDDEN
    }

}

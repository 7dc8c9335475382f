package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

data class PhotoListState(
    val photoGroups: List<PhotoGroup> = emptyList(),
    val currentPhotoId: Long? = null,
    val isMultiSelectMode: Boolean = false,
    val selectedPhotoIds: Set<Long> = emptySet()
)

@HiltViewModel
class HomeTabViewModel @Inject constructor(
    private val getAllPhotosUseCase: GetAllPhotosUseCase,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase,
    private val unfavoriteUseCase: UnfavoriteUseCase,
    syncManager: DeviceMediaSyncService,
    @ApplicationContext private val context: Context,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
    private val connectedDeviceRepository: ConnectedDeviceRepository,
    private val accountRepository: AccountRepository,
    private val fileRepository: FileRepository,
    private val downloadBatchTracker: DownloadBatchTracker,
) : ViewModel() {

    private var allPhotos: List<PhotoModel> = emptyList()

    private val lastClickTimes = mutableMapOf<Long, Long>()
    private val _downloadBannerState = MutableStateFlow<DownloadBannerState>(DownloadBannerState.Hidden)

    val lastBackupTime: StateFlow<String> = desktopLastBackupTimeFlow(syncManager)

    private val _notificationEvent = MutableSharedFlow<NotificationEvent>()
    val notificationEvent = _notificationEvent.asSharedFlow()

    private val _isAccountExpired = MutableStateFlow(false)
    val isAccountExpired: StateFlow<Boolean> = _isAccountExpired.asStateFlow()

    private val _isDeviceDisconnected = MutableStateFlow(false)
    val isDeviceDisconnected: StateFlow<Boolean> = _isDeviceDisconnected.asStateFlow()

    private val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode = _isMultiSelectMode.asStateFlow()

    private val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedPhotoIds = _selectedPhotoIds.asStateFlow()

    /**
     * The count keeps its upstream for 5 s after the last subscriber leaves and starts at 0.
     */
    val selectedCount: StateFlow<Int> = _selectedPhotoIds
        .map { it.size }
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), 0)

    val shouldShowUnfavorite: StateFlow<Boolean> = viewModelScope.getShouldShowUnfavoriteFlow()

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

    /**
     * Keys are lists, so registering the same ids in a different order adds a second entry rather
     * than replacing the first.
     */
    private val sharingCallbacks = mutableMapOf<List<Long>, (android.content.Intent) -> Unit>()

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
                val sanitizedName = photoName

                // Check app-specific Download dir
                val appDownloadDir = File(context.getExternalFilesDir(null)?.parent + "/Download")
                var found = false
                var candidate = File(appDownloadDir, sanitizedName)
                if (candidate.exists() && candidate.canRead()) found = true

                // If not found, check public Download directory
                if (!found) {
                    val publicDownloadDir = File("/storage/emulated/0/Download")
                    candidate = File(publicDownloadDir, sanitizedName)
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
    private suspend fun checkAndTriggerSharingAfterDownload(batch: DownloadBatchTracker.DownloadBatch) {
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
}

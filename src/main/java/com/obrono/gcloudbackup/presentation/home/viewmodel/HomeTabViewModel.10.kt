package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.data.local.dao.ThumbnailBatchResult
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetSmartThumbnailUseCase
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.PhotoGroupingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class HomeTabViewModel(
    private val context: Context,
    private val getSmartThumbnailUseCase: GetSmartThumbnailUseCase,
    private val backupServiceManager: BackupServiceManager
) : ViewModel() {

    private val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _favoritePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _imagePhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _videoPhotoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val _cacheReady = MutableStateFlow(false)

    private val _syncStatus = MutableStateFlow(SyncState.IDLE)
    private var allPhotos: MutableList<PhotoModel> = mutableListOf()
    private var favoritePhotos: List<PhotoModel> = mutableListOf()
    private var imagePhotos: List<PhotoModel> = mutableListOf()
    private var videoPhotos: List<PhotoModel> = mutableListOf()

    private var processFilesJob: Job? = null
    private var lastProcessedHash: Int = 0
    private var lastDatabaseVersion: Int = 0
    private val cachedPhotoGroups = mutableMapOf<String, List<PhotoDateGroup>>()
    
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
                    sortByDescending { it.modificationDate }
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
    
    private var cachedSortedAllPhotos: List<PhotoModel>? = null
    private var cachedSortedFavorites: List<PhotoModel>? = null
    private var cachedSortedImages: List<PhotoModel>? = null
    private var cachedSortedVideos: List<PhotoModel>? = null
    private var cachedFavoriteGroups: Map<String, List<PhotoDateGroup>> = emptyMap()
    private var cachedImageGroups: Map<String, List<PhotoDateGroup>> = emptyMap()
    private var cachedVideoGroups: Map<String, List<PhotoDateGroup>> = emptyMap()
    private var cacheVersion: Long = 0 // Track when cache was last updated

    // BACKGROUND CACHE BUILDING: Pre-group photos in background thread
    private suspend fun buildCacheInBackground(files: List<PhotoModel>): Unit = withContext(Dispatchers.Default) {
        Timber.d("HomeTabViewModel: Building cache for ${files.size} photos")

        buildCacheInBackgroundBlock(files, this@HomeTabViewModel)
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
    private fun mergeSorted(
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
            updateCacheIncrementallyBlock(newPhotos, this@HomeTabViewModel)
        }
    }

    private fun processFiles(files: List<PhotoModel>) {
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
            processFilesBlock(safeFiles, this@HomeTabViewModel, dataHash)
        }
    }
    
    private suspend fun processPhotoGroups(photos: List<PhotoModel>): Map<String, List<PhotoDateGroup>> {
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
                fileId = thumbnailModel.id,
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
            prePopulateThumbnailCacheBlock(photos, this@HomeTabViewModel)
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
        updatePhotoBlock(photo, this@HomeTabViewModel)
        }
    }
    
    /**
     * Batch update multiple photos (e.g., from bulk favorite/unfavorite operations)
     * @param targetFavoriteState The intended state of all these photos (true for favorite, false for unfavorite)
     */
    fun updatePhotos(photos: List<PhotoModel>, targetFavoriteState: Boolean) {
        viewModelScope.launch {
            updatePhotosBlock(photos, this@HomeTabViewModel, targetFavoriteState)
        }
    }
    
    /**
     * Update multiple photos in caches without a full rebuild
     */
    private fun updatePhotosInCachesBatch(updatedPhotos: List<PhotoModel>) {
        viewModelScope.launch(Dispatchers.Default) {
            updatePhotosInCachesBatchBlock(updatedPhotos, this@HomeTabViewModel)
        }
    }

    /**
     * Update a single photo in caches without a full rebuild
     */
    private fun updatePhotoInCachesOptimized(updatedPhoto: PhotoModel) {
        viewModelScope.launch(Dispatchers.Default) {
            updatePhotoInCachesOptimizedBlock(updatedPhoto, this@HomeTabViewModel)
        }
    }

    /**
     * Helper to update a photo in a grouped structure (for favorites/images/videos)
     */
    private fun updatePhotoInGroup(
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

}

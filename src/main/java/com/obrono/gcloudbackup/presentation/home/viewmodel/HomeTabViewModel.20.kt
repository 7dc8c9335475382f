package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.app.Application
import android.util.LruCache
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster
import com.obrono.gcloudbackup.util.SnapshotPerformanceTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeTabViewModel @Inject constructor(
    private val application: Application,
    private val getPhotoBackupRepository: GetPhotoBackupRepository,
    private val syncManager: SyncManager,
    private val workManager: WorkManager,
    private val settingsRepository: SettingsRepository,
    private val downloadBackupRepository: DownloadBackupRepository,
    private val downloadBatchTracker: DownloadBatchTracker,
    private val photoCacheManager: PhotoCacheManager,
    private val autoSyncManager: AutoSyncManager,
) : ViewModel() {

    companion object

    // Download state
    private val _selectedPhotos = MutableStateFlow<Set<Long>>(emptySet())
    private val _pendingDownloadBatches =
        MutableStateFlow<List<DownloadBatchTracker.DownloadBatch>>(emptyList())
    private val _completedDownloadBatches =
        MutableStateFlow<List<DownloadBatchTracker.DownloadBatch>>(emptyList())

    val activeDownloads: StateFlow<Map<String, DownloadBatchTracker.DownloadBatch>> =
        downloadBatchTracker.activeDownloads

    private val _syncStatus = MutableStateFlow<SyncState>(SyncState.COMPLETE)

    private val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())
    private val photoGroups: StateFlow<Map<String, List<PhotoDateGroup>>> = _photoGroups.asStateFlow()

    // SNAPSHOT CACHING - OPTIMIZATION
    // Simple LRU cache for photo viewer snapshots
    private val snapshotCache = LruCache<Long, PhotoViewerSnapshot>(10) // Max 10 snapshots

    // Cache version to track when photo data changes
    private var cacheVersion = 0L

    // Cache readiness state
    private val _cacheReady = MutableStateFlow(false)

    // Cache for sorted photos to avoid repeated sorting during navigation
    private var cachedSortedAllPhotos: List<PhotoModel>? = null

    /**
     * Create a snapshot of the current photo context for the viewer.
     * This provides isolation from further changes in HomeTabViewModel.
     * OPTIMIZED: Uses caching to avoid repeated expensive operations
     */
    fun createPhotoViewerSnapshot(selectedPhotoId: Long, contextRadius: Int, photoList: List<PhotoModel>?): PhotoViewerSnapshot? {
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
                    .sortedByDescending { it.dateAdded }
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
                currentPosition = validIndex, // index of selected photo in the list
                selectedPhotoId = if (snapshotPhotos.isNotEmpty()) snapshotPhotos[validIndex].id else selectedPhotoId,
                totalPhotosInContext = snapshotPhotos.size,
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
                cacheFetchTimeMs = elapsedMsFetch,
                indexOfTimeMs = elapsedMsIndexOf,
                photosListTimeMs = elapsedMsLogPhotos,
                snapshotConstructionTimeMs = elapsedMsSnapshotConstruction,
                photosCount = currentPhotos.size,
                sortedListSize = snapshotPhotos.size,
                initialWindowSize = contextRadius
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
            snapshot.currentPosition,
            snapshot.selectedPhotoId,
            snapshot.totalPhotosInContext,
            snapshot.snapshotCreatedAt,
            snapshot.syncStatusAtCreation,
            System.currentTimeMillis(),
        )

        val endTime = System.nanoTime()
        val updateTime = (endTime - startTime) / 1_000_000.0

        // Track performance for monitoring
        SnapshotPerformanceTracker.trackUpdate(
            updateTimeMs = updateTime,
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
                checkTimeMs = checkTime,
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
     * Kotlin runs this block after the property initializers above it, so the caches and flows
     * exist before any collector starts. The photo cache is started before its flows are combined.
     */
    init {
        // IMMEDIATE SAFETY: Reset stale backup state
        resetStaleBackupState()

        // Initialize PhotoCacheManager first for instant loading
        initializePhotoCache()

        // Initialize OPTIMIZED descending date grouping logic using PhotoOrganizer
        initializePhotoOrganizerFlows()

        // cacheReadiness checker for trigger to show editedState in GridScreen and FAB button
        initializeCacheReadinessChecker()

        // EventFlow setup
        setupEventFlow()

        // Initialize download completion observer
        observeDownloadCompletions()

        // START AutoSyncManager monitoring for automation
        startAutoSyncMonitoring()
    }

    // Initializes PhotoCacheManager for instant cache-first loading
    private fun initializePhotoCache() {
        // Start PhotoCacheManager first to populate the cache
        photoCacheManager.startObservingPhotos()
    }

    private fun initializePhotoOrganizerFlows() {
        // Collect photos from PhotoCacheManager flows (they should be fast if cache hit)
        viewModelScope.launch {
            // combine emits only after both flows have produced a value. distinctUntilChanged
            // skips identical organized results, so the snapshot cache is not invalidated without
            // a real change.
            combine(
                photoCacheManager.localPhotos,
                photoCacheManager.firebasePhotos
            ) { localPhotos, remotePhotos ->
                // Use PhotoOrganizer to organize photos
                PhotoOrganizer.organizePhotos(localPhotos, remotePhotos)
            }.distinctUntilChanged()
                .collect { organized ->
                    // Build grouped photo lists for GridScreen UI (descending order by date)
                    _photoGroups.update { currentMap ->
                        currentMap.toMutableMap().apply {
                            // Descending date order: newest first
                            put(DateType.TODAY, organized[DateType.TODAY] ?: emptyList())
                            // put overwrites these keys and keeps any other keys already in the
                            // map. A date group missing from organized becomes an empty list
                            // rather than being removed.
                            put(DateType.LAST_MONTH, organized[DateType.LAST_MONTH] ?: emptyList())
                            put(DateType.LAST_6_MONTHS, organized[DateType.LAST_6_MONTHS] ?: emptyList())
                        }
                    }

                    // OPTIMIZED: Cache sorted photos for instant snapshot creation
                    updateSortedPhotosCache()

                    // CACHE INVALIDATION: Clear snapshot cache when photos change
                    cacheVersion = System.currentTimeMillis()
                    // Setting cacheVersion alone would already reject older snapshots through the
                    // timestamp check; evicting also frees their memory.
                    snapshotCache.evictAll() // Force refresh of all snapshots
                    Timber.d("📊 SNAPSHOT CACHE: Invalidated due to photo collection change (version: $cacheVersion)")
                }
        }

        viewModelScope.launch {
            combine(
                getPhotoBackupRepository.getBackupPhotosFlow(),
                syncManager.allBackedUpPhotos
            ) { backupPhotos, syncManagerPhotos ->
                backupPhotos + syncManagerPhotos
            }.distinctUntilChanged()
                .collect { combinedList ->
                    // Build fast lookup maps
                    val byName = combinedList.associateBy { it.name }
                    val byDate = combinedList.associateBy { it.date }
                    val unique = combinedList.size

                    // Note: Photo sync status is now handled by PhotoCacheManager
                    // The PhotoOrganizer in PhotoCacheManager will update photo list with combined status
                }
        }
    }

    private fun initializeCacheReadinessChecker() {
        // Cache readiness checker - updates when cache is actually populated
        viewModelScope.launch {
            combine(
                photoCacheManager.localPhotos,
                photoCacheManager.firebasePhotos
            ) { localPhotos, firebasePhotos ->
                // Cache is ready if it has any photos loaded from MediaStore/Firebase
                val hasPhotos = localPhotos.isNotEmpty() || firebasePhotos.isNotEmpty()
                // The flag is written as a side effect of the transform, and collect() drives it.
                // When both sources are empty the flag is false, and snapshots fall back to
                // sorting.
                _cacheReady.value = hasPhotos
            }.collect()
        }
    }

    private fun setupEventFlow() {
        // OPTIMIZED: Combine only last sync status and backup state for better performance
        viewModelScope.launch {
            kotlinx.coroutines.flow.combine(
                syncManager.lastSyncStatus,
                syncManager.isBackupComplete
            ) { lastStatus: androidx.work.WorkInfo.State?, backupComplete: Boolean ->
                val newSyncStatus = when {
                    // A null state means no work has been recorded, which is treated as complete.
                    // This is also the initial value of _syncStatus.
                    lastStatus == null -> SyncState.COMPLETE // No previous work
                    // isFinished covers SUCCEEDED, FAILED and CANCELLED. A finished state without
                    // success or a completed backup maps to INCOMPLETE. Any unfinished state
                    // (ENQUEUED, RUNNING, BLOCKED) maps to SYNCING.
                    lastStatus.isFinished -> {
                        when {
                            backupComplete || lastStatus == androidx.work.WorkInfo.State.SUCCEEDED -> {
                                val timeAgo = formatTimeAgo(System.currentTimeMillis() - 30 * 60 * 1000) // 30 mins ago
                                SyncState.COMPLETE
                            }
                            else -> SyncState.INCOMPLETE
                        }
                    }
                    else -> SyncState.SYNCING
                }
                _syncStatus.value = newSyncStatus
            }
                .collect()
        }
    }

    /**
     * Observes download batch completions to show appropriate notifications
     */
    private fun observeDownloadCompletions() {
        // Observe active downloads to track completions
        viewModelScope.launch {
            // The emitted map is ignored. Each emission only triggers a rebind of pending
            // transitions.
            DownloadBatchTracker.activeDownloads.collect { bindActiveDownloadsPendingTransition() }
        }

        // PRIMARY: Listen for immediate download completion broadcasts
        viewModelScope.launch {
            DownloadCompletionBroadcaster.downloadComplete.collect(::markBatchComplete)
        }
    }

    private fun startAutoSyncMonitoring() {
        // startMonitoring runs only when monitoring is inactive. The scan flag is reset only in
        // that same case, so an already running monitor keeps its flag.
        if (!autoSyncManager.isMonitoringActive()) {
            autoSyncManager.startMonitoring()
            autoSyncManager.setBackupScanInProgress(false) // Ensure clean state
        }
    }

    fun refreshPhotos() {
        // Note: Photo refresh is now handled by PhotoCacheManager automatically
    }

    data class NotificationEvent(
        val message: String,
        val isSuccess: Boolean = true,
    )

    data class BackupStartDecision(
        val shouldStart: Boolean,
        val isDataSelectionChange: Boolean = false,
    )
}

/*
 * Keeps a record of groups of download ids, called batches and keyed by batch id, and tracks which
 * ids finished or failed. A write first changes an in-memory ConcurrentHashMap, then pushes a
 * snapshot of it to a StateFlow for observers, then writes the whole map as JSON to
 * SharedPreferences with Gson. Lookups reload from preferences when the cache is empty or lacks
 * the batch, so records survive a process restart. Every public method locks on the object, and
 * each save drops batches older than 24 hours.
 */
package com.obrono.gcloudbackup.manager

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

/**
 * Persistent batch tracker for download operations
 * Provides thread-safe access to batch progress
 */
object DownloadBatchTracker {

    private const val PREFS_NAME = "download_batches"
    private const val KEY_BATCHES = "active_batches"
    /**
     * This is the age limit checked against each batch's timestamp: 24 × 60 × 60 × 1000 =
     * 86,400,000 ms.
     */
    private const val CLEANUP_THRESHOLD_MS = 24 * 60 * 60 * 1000L // 24 hours

    private val gson = Gson()
    /**
     * This map is the working copy and is written to storage in full after each change.
     */
    private val batchesCache = ConcurrentHashMap<String, DownloadBatch>()

    // StateFlow for UI observation
    private val _activeDownloads = MutableStateFlow<Map<String, DownloadBatch>>(emptyMap())
    val activeDownloads: StateFlow<Map<String, DownloadBatch>> = _activeDownloads.asStateFlow()

    /**
     * Batch tracking data class
     */
    data class DownloadBatch(
        val batchId: String,
        val downloadIds: List<Long>,
        val totalCount: Int,
        val completedIds: MutableSet<Long> = mutableSetOf(),
        val failedIds: MutableSet<Long> = mutableSetOf(),
        val isRestoreOperation: Boolean,
        val timestamp: Long = System.currentTimeMillis()
    ) {
        val successCount: Int get() = completedIds.size
        val failureCount: Int get() = failedIds.size
        // Completion is counted against downloadIds, not totalCount. For example, 3 ids with 2
        // completed and 1 failed gives 3 >= 3.
        val isComplete: Boolean get() = (completedIds.size + failedIds.size) >= downloadIds.size
    }

    /**
     * Save batch to persistent storage
     */
    @Synchronized
    fun saveBatch(
        context: Context,
        batchId: String,
        downloadIds: List<Long>,
        fileCount: Int,
        isRestore: Boolean
    ) {
        Timber.d("Saving batch $batchId with ${downloadIds.size} downloads, isRestore=$isRestore")

        val batch = DownloadBatch(
            batchId = batchId,
            downloadIds = downloadIds,
            totalCount = fileCount,
            isRestoreOperation = isRestore
        )

        // Saving an existing batchId replaces that batch and resets its progress.
        batchesCache[batchId] = batch
        _activeDownloads.value = batchesCache.toMap()

        // Persist to SharedPreferences
        persistBatches(context)

        // Cleanup old batches (>24 hours)
        cleanupOldBatches(context)
    }

    /**
     * Get batch by download ID
     */
    @Synchronized
    fun getBatch(context: Context, downloadId: Long): DownloadBatch? {
        // Storage is read only when the cache is fully empty. A cache that already holds entries
        // is never merged with what is stored.
        if (batchesCache.isEmpty()) {
            loadBatches(context)
        }

        // This is a linear scan. If an id sits in more than one batch, whichever the map yields
        // first is returned.
        return batchesCache.values.find { batch ->
            downloadId in batch.downloadIds
        }
    }

    /**
     * Update batch progress when download completes
     */
    @Synchronized
    fun updateBatchProgress(
        context: Context,
        batchId: String,
        downloadId: Long,
        success: Boolean
    ) {
        // On a miss, the cache is reloaded from storage and checked again. If the batch is still
        // absent, the update is dropped without notice.
        val current = batchesCache[batchId] ?: run {
            loadBatches(context)
            batchesCache[batchId]
        } ?: return
        // Updates go to a new batch object so the emitted map differs from the previous one.
        val batch = current.copy(
            completedIds = current.completedIds.toMutableSet(),
            failedIds = current.failedIds.toMutableSet()
        )
        batchesCache[batchId] = batch

        Timber.d("Updating batch $batchId: downloadId=$downloadId, success=$success")

        // Moving the id between the two sets keeps it counted once. For example, an id first
        // reported failed and then successful ends up only in completedIds.
        if (success) {
            batch.completedIds.add(downloadId)
            batch.failedIds.remove(downloadId)
        } else {
            batch.failedIds.add(downloadId)
            batch.completedIds.remove(downloadId)
        }

        // Observers get a copy, not the live cache.
        _activeDownloads.value = batchesCache.toMap()
        persistBatches(context)

        // The log reports progress against totalCount, which can differ from the number of
        // download ids.
        Timber.d("Batch $batchId progress: ${batch.completedIds.size}/${batch.totalCount} completed, ${batch.failedIds.size} failed")
    }

    /**
     * This uses the same lookup-then-reload as updateBatchProgress. An unknown batch reports
     * false.
     */
    fun isBatchComplete(context: Context, batchId: String): Boolean = synchronized(this) {
        val batch = batchesCache[batchId] ?: run {
            loadBatches(context)
            batchesCache[batchId]
        } ?: return false

        batch.isComplete
    }

    /**
     * Get batch by ID
     */
    @Synchronized
    fun getBatchById(context: Context, batchId: String): DownloadBatch? {
        // As in getBatch, storage is read only when the whole cache is empty.
        if (batchesCache.isEmpty()) {
            loadBatches(context)
        }
        return batchesCache[batchId]
    }

    /**
     * Remove a batch
     */
    @Synchronized
    fun removeBatch(context: Context, batchId: String) {
        Timber.d("Removing batch $batchId")
        // Removing an unknown id changes nothing, but the map is still emitted and persisted.
        batchesCache.remove(batchId)
        _activeDownloads.value = batchesCache.toMap()
        persistBatches(context)
    }

    /**
     * Clean up old batches (>24 hours)
     */
    @Synchronized
    fun cleanupOldBatches(context: Context) {
        val now = System.currentTimeMillis()
        // The comparison is strict, so a batch exactly 24 hours old is kept.
        val oldBatches = batchesCache.filter { (_, batch) ->
            now - batch.timestamp > CLEANUP_THRESHOLD_MS
        }

        if (oldBatches.isNotEmpty()) {
            Timber.d("Cleaning up ${oldBatches.size} old batches")
            // Entries are removed from the separate map that filter returned, not while iterating
            // the cache itself.
            oldBatches.forEach { (batchId, _) ->
                batchesCache.remove(batchId)
            }
            _activeDownloads.value = batchesCache.toMap()
            persistBatches(context)
        }
    }

    /**
     * Load batches from SharedPreferences
     */
    private fun loadBatches(context: Context) {
        try {
            val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // If nothing is stored, the cache is left as it is.
            val batchesJson = sharedPref.getString(KEY_BATCHES, null) ?: return

            val type = object : com.google.gson.reflect.TypeToken<Map<String, DownloadBatch>>() {}.type
            val loaded: Map<String, DownloadBatch> = gson.fromJson(batchesJson, type)

            // The cache is cleared before adding, so loaded data replaces the cache instead of
            // merging with it.
            batchesCache.clear()
            batchesCache.putAll(loaded)
            _activeDownloads.value = batchesCache.toMap()

            Timber.d("Loaded ${batchesCache.size} batches from storage")
        } catch (e: Exception) {
            // An error thrown while reading or parsing, before clear, leaves the cache as it was.
            Timber.e(e, "Error loading batches")
        }
    }

    /**
     * Persist batches to SharedPreferences
     */
    private fun persistBatches(context: Context) {
        try {
            val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val batchesJson = gson.toJson(batchesCache)
            // apply() writes in the background, so callers do not wait for the disk write.
            sharedPref.edit().putString(KEY_BATCHES, batchesJson).apply()
            Timber.d("Persisted ${batchesCache.size} batches to storage")
        } catch (e: Exception) {
            Timber.e(e, "Error persisting batches")
        }
    }

    /**
     * Clear all batches
     */
    @Synchronized
    fun clearAll(context: Context) {
        // This empties the whole preferences file, not only the batch key.
        batchesCache.clear()
        _activeDownloads.value = emptyMap()
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}

package com.obrono.gcloudbackup.presentation.home.components

import android.util.LruCache

import timber.log.Timber

/**
 * Object for managing thumbnail URL metadata cache with memory management.
 * Uses LRU (Least Recently Used) eviction policy for automatic space management(for memory management).
 */
object ThumbnailUrlCache {
    /**
     * Volatile so a flag set on one thread is seen by readers on others.
     */
    @Volatile
    private var isBatchLoading = false;
    
    // Get max memory and scale it down
    private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    /**
     * Units are KB. For example, a 256 MB heap is 262144 KB, which gives an 8192 KB cache.
     */
    private val cacheSize = maxMemory / 32 // metadata cache - take only a very small small cache

    init {
        val maxHeapMb = Runtime.getRuntime().maxMemory() / 1024 / 1024
        val cacheSizeMb = cacheSize / 1024
        Timber.d(
            "ThumbnailUrlCache initialized: Max heap=${maxHeapMb}MB, " +
            "Cache size=${cacheSizeMb}MB (${cacheSizeMb.toFloat() / maxHeapMb * 100}% of heap)"
        )
    }
    
    private val cache = object : LruCache<String, String>(cacheSize) {
        // Strings are UTF-16, so each char is 2 bytes. For example, a 40-char key and a 200-char
        // value take 480 bytes, counted as 1 KB.
        override fun sizeOf(key: String, value: String?): Int {
            // Estimate memory usage of key and value, rounded up to whole KB
            return ((key.length + (value?.length ?: 0)) * 2 + 1023) / 1024 // in KB
        }
        
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: String?, newValue: String?) {
        }
    }
    
    /**
     * Get a thumbnail URL from the cache by its key.
     * @param key The key for the thumbnail URL.
     * @return The thumbnail URL if it exists in the cache, otherwise null.
     */
    fun get(key: String): String? {
        return cache.get(key)
    }

    
    /**
     * Put a thumbnail URL into the cache with a given key.
     * @param key The key for the thumbnail URL.
     * @param value The thumbnail URL to be cached.
     */
    fun put(key: String, value: String?) {
        if (value == null) cache.remove(key) else cache.put(key, value)
    }
    
    /**
     * Set the batch loading status.
     * @param loading Whether a batch load is in progress.
     */
    fun setBatchLoadingStatus(loading: Boolean) {
        isBatchLoading = loading
    }
    
    /**
     * Get the batch loading status.
     * @return Whether a batch load is in progress.
     */
    fun getBatchLoadingStatus(): Boolean {
        return isBatchLoading
    }
    
    /**
     * Get the current size of the cache.
     * @return The current size of the cache.
     */
    fun size(): Int {
        // Returns the sum of sizeOf values in KB, not the number of entries.
        return cache.size()
    }
    
    /**
     * Clear all items from the cache.
     */
    fun evictAll() {
        cache.evictAll()
        Timber.d("URL Cache cleared")
    }
    
    /**
     * Trim the cache to a specific size manually if needed
     */
    fun trimToSize(maxSize: Int) {
        // maxSize is in KB, the same unit as sizeOf.
        cache.trimToSize(maxSize)
    }
    
    /**
     * Handle low memory situations by trimming cache
     */
    fun onLowMemory() {
        // For example, 8192 KB / 4 leaves 2048 KB.
        val targetSize = cacheSize / 4  // Reduce to 25% of max
        cache.trimToSize(targetSize)
        Timber.w("Low memory detected - trimmed URL cache to ${targetSize}KB")
    }
    
    fun getCacheStats(): String {
        // The guard avoids dividing by zero before any lookup has happened.
        val hitRate = if (cache.hitCount() + cache.missCount() > 0) {
            (cache.hitCount().toFloat() / (cache.hitCount() + cache.missCount())) * 100
        } else 0f
        
        return "Cache stats: Size=${cache.size()}, Hits=${cache.hitCount()}, " +
               "Misses=${cache.missCount()}, HitRate=${hitRate}%"
    }
}

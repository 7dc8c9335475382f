package com.obrono.gcloudbackup.presentation.home.components

import android.util.LruCache
import timber.log.Timber

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * LARGE THUMBNAIL CACHE
 * ═══════════════════════════════════════════════════════════════════════════════
 * Caches large thumbnail URLs keyed by photo id.
 */
object LargeThumbnailCache {
    private const val MAX_LARGE_THUMBNAILS = 50
    
    /**
     * The limit counts sizeOf units, not entries: a 9-char key with a 200-char URL gives 418/1024
     * = 0, raised to 1, so short entries fit 50.
     */
    private val cache = object : LruCache<String, String>(MAX_LARGE_THUMBNAILS) {
        override fun sizeOf(key: String, value: String): Int {
            // Approximate size in KB, at least 1 so every entry counts toward the limit
            return ((key.length + value.length) * 2 / 1024).coerceAtLeast(1)
        }
        
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: String, newValue: String?) {
        }
    }
    
    fun get(photoId: Long): String? {
        // get and put must build the same large_ prefixed key.
        return cache.get("large_$photoId")
    }
    
    fun put(photoId: Long, url: String) {
        cache.put("large_$photoId", url)
    }
    
    /**
     * Get current cache size
     */
    fun size(): Int = cache.size()
    
    /**
     * Clear cache
     */
    fun evictAll() {
        cache.evictAll()
        Timber.d("Large Thumbnail Cache cleared")
    }
    
    /**
     * Get cache statistics
     */
    fun getCacheStats(): String {
        // Reports 0 before any lookup instead of dividing by zero.
        val hitRate = if (cache.hitCount() + cache.missCount() > 0) {
            (cache.hitCount().toFloat() / (cache.hitCount() + cache.missCount())) * 100
        } else 0f
        
        return "Large Cache stats: Size=${cache.size()}, Hits=${cache.hitCount()}, Misses=${cache.missCount()}, HitRate=$hitRate%"
    }
}

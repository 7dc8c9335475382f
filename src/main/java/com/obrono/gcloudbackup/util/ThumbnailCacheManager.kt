package com.obrono.gcloudbackup.util

import android.graphics.Bitmap
import android.util.Base64
import android.util.LruCache
import java.io.ByteArrayOutputStream
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache of locally generated thumbnails, as JPEG data URIs keyed by file id and
 * resolution. An entry made from a local file is dropped once that file changes or disappears.
 */
@Singleton
class ThumbnailCacheManager @Inject constructor() {

    private data class Entry(val dataUri: String, val localPath: String?, val lastModified: Long)

    /** Sized by the characters held, about 8 MB of text. */
    private val cache = object : LruCache<String, Entry>(MAX_CACHE_CHARS) {
        override fun sizeOf(key: String, value: Entry): Int = value.dataUri.length
    }

    fun getCachedThumbnail(fileId: Long, width: Int, height: Int): String? {
        val key = key(fileId, width, height)
        val entry = cache.get(key) ?: return null
        if (entry.localPath != null && File(entry.localPath).lastModified() != entry.lastModified) {
            cache.remove(key)
            return null
        }
        return entry.dataUri
    }

    fun cacheThumbnail(fileId: Long, localPath: String?, bitmap: Bitmap, width: Int, height: Int) {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        val dataUri = "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        val lastModified = localPath?.let { File(it).lastModified() } ?: 0L
        cache.put(key(fileId, width, height), Entry(dataUri, localPath, lastModified))
    }

    fun clear() {
        cache.evictAll()
    }

    private fun key(fileId: Long, width: Int, height: Int) = "${fileId}_${width}x$height"

    private companion object {
        const val MAX_CACHE_CHARS = 8 * 1024 * 1024
        const val JPEG_QUALITY = 80
    }
}

package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.util.Size
import java.io.File
import timber.log.Timber

/**
 * Makes thumbnails of files that are still on this device: from the MediaStore content URI when
 * there is one, else from the file itself. Returns null when neither source gives a bitmap.
 */
class LocalThumbnailLoader(private val context: Context) {

    fun loadThumbnail(
        filePath: String?,
        contentUri: String?,
        isVideo: Boolean,
        isLargeThumbnail: Boolean
    ): Bitmap? {
        val edge = if (isLargeThumbnail) LARGE_EDGE else SMALL_EDGE
        val size = Size(edge, edge)
        if (!contentUri.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return context.contentResolver.loadThumbnail(Uri.parse(contentUri), size, null)
            } catch (e: Exception) {
                Timber.d(e, "LocalThumbnailLoader: no thumbnail for $contentUri")
            }
        }
        val file = filePath?.let { File(it) }?.takeIf { it.isFile } ?: return null
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isVideo) ThumbnailUtils.createVideoThumbnail(file, size, null)
                else ThumbnailUtils.createImageThumbnail(file, size, null)
            } else {
                @Suppress("DEPRECATION")
                if (isVideo) ThumbnailUtils.createVideoThumbnail(file.path, android.provider.MediaStore.Video.Thumbnails.MINI_KIND)
                else ThumbnailUtils.extractThumbnail(android.graphics.BitmapFactory.decodeFile(file.path), edge, edge)
            }
        } catch (e: Exception) {
            Timber.d(e, "LocalThumbnailLoader: no thumbnail for ${file.path}")
            null
        }
    }

    private companion object {
        const val SMALL_EDGE = 256
        const val LARGE_EDGE = 1024
    }
}

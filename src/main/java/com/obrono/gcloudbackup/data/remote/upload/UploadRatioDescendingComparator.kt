package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.presentation.service.model.PausedUploadInfo

import kotlin.ranges.coerceAtLeast

/**
 * Comparator for sorting paused uploads by upload ratio (descending).
 * The file size is clamped to at least 1 byte to avoid dividing by zero.
 */
internal class UploadRatioDescendingComparator : Comparator<PausedUploadInfo> {
    override fun compare(o1: PausedUploadInfo, o2: PausedUploadInfo): Int {
        // A 0-byte file divides by 1 rather than 0, so its ratio is never NaN or Infinity; 50 of
        // 200 bytes gives 0.25.
        val ratio1 = (o1.uploadedBytes.toFloat() / o1.fileSize.coerceAtLeast(1L).toFloat())
        val ratio2 = (o2.uploadedBytes.toFloat() / o2.fileSize.coerceAtLeast(1L).toFloat())
        return ratio2.compareTo(ratio1)  // Descending order
    }
}

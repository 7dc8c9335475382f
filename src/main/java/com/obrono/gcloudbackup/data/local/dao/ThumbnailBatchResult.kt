/*
 * Row shape for the batch thumbnail query, one per matching file.
 */
package com.obrono.gcloudbackup.data.local.dao

data class ThumbnailBatchResult(
    val id: Long,
    val smallThumb: String?,
    val largeThumb: String?,
    val videoThumb: String?,
    val isVideo: Boolean
)

/*
 * Immutable media item record: id, modification time, Int favorite and cold-storage markers
 * defaulting to 0, a video flag, and optional thumbnail, transcode and shared metadata fields.
 */
package com.obrono.gcloudbackup.presentation.home.model

data class PhotoModel(
    val id: Long,
    val modificationDate: Long,
    val isFavorite: Int = 0,
    val isColdStorage: Int = 0,
    val isVideo: Boolean = false,
    val largeThumb: String? = null,
    val smallThumb: String? = null,
    val videoThumb: String? = null,
    val transcodeVideo: String? = null,
    val sharedItemMetadata: SharedItemMetadata? = null
)

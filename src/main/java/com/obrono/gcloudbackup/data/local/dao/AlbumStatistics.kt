/*
 * Value holder for an album's item counts, split by photo and video, and its total size.
 */
package com.obrono.gcloudbackup.data.local.dao

data class AlbumStatistics(
    val totalCount: Int,
    val photosCount: Int,
    val videosCount: Int,
    val totalSize: Long
)

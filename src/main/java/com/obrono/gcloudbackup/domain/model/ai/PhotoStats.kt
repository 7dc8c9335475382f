/*
 * Plain counts of photos, videos and named faces, with no derived values.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class PhotoStats(
    val totalPhotos: Int,
    val totalVideos: Int,
    val namedFaces: Int
)

/*
 * Gson model of a shared item's metadata: its name, an optional description and cover file id,
 * photo and video counts, and total size.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.obrono.gcloudbackup.domain.model.SharedItemMetadata
import com.google.gson.annotations.SerializedName

data class SharedItemMetadataDto(
    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("cover_file_id")
    val coverFileId: Long? = null,

    @SerializedName("photos_count")
    val photosCount: Int,

    @SerializedName("videos_count")
    val videosCount: Int,

    @SerializedName("total_size")
    val totalSize: Long
) {
    /**
     * Copies every field one to one into SharedItemMetadata, so a null description or cover id
     * passes through unchanged.
     */
    fun toDomain(): SharedItemMetadata {
        return SharedItemMetadata(
            name = name,
            description = description,
            coverFileId = coverFileId,
            photosCount = photosCount,
            videosCount = videosCount,
            totalSize = totalSize
        )
    }
}

/*
 * Holds one album's metadata as Gson maps it from remote JSON. Each property is bound to its key
 * through SerializedName, so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Keys mix snake_case and camelCase (userId, ownerName), so each SerializedName must match the
 * server's exact spelling. Dates stay raw strings for callers to parse.
 */
data class AlbumDto(
    @SerializedName("id") val id: Long,
    @SerializedName("userId") val userId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("photos_count") val photosCount: Int = 0,
    @SerializedName("videos_count") val videosCount: Int = 0,
    @SerializedName("total_size") val totalSize: Long = 0,
    @SerializedName("cover_file_id") val coverFileId: Long? = null,
    @SerializedName("created_date") val createdDate: String,
    @SerializedName("last_modified_date") val lastModifiedDate: String,

    // ===== Fields for Shared Albums =====
    @SerializedName("is_shared") val isShared: Boolean = false,
    @SerializedName("share_token") val shareToken: String? = null,
    @SerializedName("share_created_at") val shareCreatedAt: String? = null,
    @SerializedName("ownerName") val ownerName: String? = null
)

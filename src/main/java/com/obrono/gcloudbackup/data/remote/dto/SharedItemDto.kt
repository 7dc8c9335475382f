package com.obrono.gcloudbackup.data.remote.dto

import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.google.gson.annotations.SerializedName

data class SharedItemDto(
    @SerializedName("type")
    val type: Int,

    @SerializedName("id")
    val id: Long,

    @SerializedName("share_token")
    val shareToken: String,

    @SerializedName("is_active")
    val isActive: Boolean,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("files_count")
    val filesCount: Int,

    @SerializedName("access_count")
    val accessCount: Int,

    @SerializedName("last_accessed_at")
    val lastAccessedAt: String? = null,

    @SerializedName("metadata")
    val metadata: SharedItemMetadataDto? = null,

    @SerializedName("preview_files")
    val previewFiles: List<SharedItemPreviewFileDto> = emptyList()
) {
    /**
     * Null metadata stays null. orEmpty guards against a null preview list, which Gson can produce
     * because it may build the object without running the Kotlin constructor defaults.
     */
    fun toDomain(): SharedItem {
        return SharedItem(
            type = SharedItemType.fromValue(type),
            id = id,
            shareToken = shareToken,
            isActive = isActive,
            createdAt = createdAt,
            filesCount = filesCount,
            accessCount = accessCount,
            lastAccessedAt = lastAccessedAt,
            metadata = metadata?.toDomain(),
            previewFiles = previewFiles.orEmpty().map { it.toDomain() }
        )
    }
}

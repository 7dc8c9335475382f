/*
 * Room row for a shared item of any type, mapped to and from the domain SharedItem. The type is
 * stored as its integer value. Metadata and previewFiles are object-typed fields, which Room can
 * store only through type converters. toShareLinkEntity projects a row into the narrower
 * share-link table and drops the type, metadata and preview files.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.model.SharedItemMetadata
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.model.SharedItemType

@Entity(
    tableName = "shared_items",
    indices = [Index(value = ["userId"])]
)
data class SharedItemEntity(
    @PrimaryKey val id: Long,
    val userId: Int,
    val type: Int,
    val shareToken: String,
    val isActive: Boolean,
    val createdAt: String,
    val filesCount: Int,
    val accessCount: Int,
    val lastAccessedAt: String? = null,
    val metadata: SharedItemMetadata? = null,
    val previewFiles: List<SharedItemPreviewFile> = emptyList()
) {
    /**
     * Rebuilds the SharedItemType from the stored integer through fromValue. userId is not carried
     * into the domain model.
     */
    fun toDomain(): SharedItem = SharedItem(
        type = SharedItemType.fromValue(type),
        id = id,
        shareToken = shareToken,
        isActive = isActive,
        createdAt = createdAt,
        filesCount = filesCount,
        accessCount = accessCount,
        lastAccessedAt = lastAccessedAt,
        metadata = metadata,
        previewFiles = previewFiles
    )

    fun toShareLinkEntity(): ShareLinkEntity = ShareLinkEntity(
        id = id,
        userId = userId,
        shareToken = shareToken,
        isActive = isActive,
        createdAt = createdAt,
        filesCount = filesCount,
        accessCount = accessCount,
        lastAccessedAt = lastAccessedAt
    )

    companion object {
        fun fromDomain(item: SharedItem, userId: Int): SharedItemEntity = SharedItemEntity(
            id = item.id,
            userId = userId,
            type = item.type.value,
            shareToken = item.shareToken,
            isActive = item.isActive,
            createdAt = item.createdAt,
            filesCount = item.filesCount,
            accessCount = item.accessCount,
            lastAccessedAt = item.lastAccessedAt,
            metadata = item.metadata,
            previewFiles = item.previewFiles
        )
    }
}

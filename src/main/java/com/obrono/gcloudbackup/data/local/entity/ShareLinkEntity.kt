/*
 * Room row for one share link, kept in the share_links table. The userId index supports lookups by
 * user, and timestamps are stored as strings.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Local entity for share links
 */
@Entity(
    tableName = "share_links",
    indices = [Index(value = ["userId"])]
)
data class ShareLinkEntity(
    @PrimaryKey
    val id: Long,
    val userId: Int,
    val shareToken: String,
    val isActive: Boolean,
    val createdAt: String,
    val filesCount: Int,
    val accessCount: Int,
    val lastAccessedAt: String? = null
)

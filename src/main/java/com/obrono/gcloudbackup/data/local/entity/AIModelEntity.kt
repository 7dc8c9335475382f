/*
 * Describes one downloadable AI model as a row in ai_models, keyed by modelId and indexed on
 * modelType plus version for queries on both. A new row starts NOT_DOWNLOADED with zero progress,
 * and createdAt and updatedAt default to the construction time in milliseconds.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "ai_models",
    indices = [
        Index(value = ["modelType", "version"])
    ]
)
data class AIModelEntity(
    @PrimaryKey val modelId: Int,

    val modelType: AIModelType,

    val name: String,

    val version: Int,

    val localPath: String? = null,

    val status: AIModelStatus = AIModelStatus.NOT_DOWNLOADED,

    val downloadUrl: String? = null,

    val fileSize: Long? = null,

    val checksum: String? = null,

    val downloadProgress: Int = 0,

    val lastCheckTimestamp: Long = 0,

    val downloadedAt: Long? = null,

    val errorMessage: String? = null,

    val createdAt: Long = System.currentTimeMillis(),

    val updatedAt: Long = System.currentTimeMillis()
)

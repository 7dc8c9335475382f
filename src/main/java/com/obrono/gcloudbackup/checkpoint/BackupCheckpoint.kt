package com.obrono.gcloudbackup.checkpoint

import kotlinx.serialization.Serializable

/**
 * Checkpoint data for resumable backups
 */
@Serializable
data class BackupCheckpoint(
    val phase: CheckpointPhase,
    val lastFileId: Long, // Last processed file ID
    val lastChunkOffset: Long, // Byte offset within the file
    val totalFiles: Int,
    val completedFiles: Int,
    val timestamp: Long,
    val metadata: Map<String, String> = emptyMap(),
    val version: Int = 1 // Schema version
)

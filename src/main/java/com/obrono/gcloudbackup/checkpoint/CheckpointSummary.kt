package com.obrono.gcloudbackup.checkpoint

/**
 * Summary of a pending checkpoint
 */
data class CheckpointSummary(
    val backupType: String,
    val phase: CheckpointPhase,
    val progress: Float,
    val completedFiles: Int,
    val totalFiles: Int,
    val ageMs: Long // Age of checkpoint in milliseconds
)

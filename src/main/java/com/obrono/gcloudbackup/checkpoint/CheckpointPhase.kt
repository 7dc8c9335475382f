package com.obrono.gcloudbackup.checkpoint

import kotlinx.serialization.Serializable

/**
 * Phases of backup operation
 */
@Serializable
enum class CheckpointPhase {
    /**
     * Serialized by name, so renaming a constant breaks saved checkpoints.
     */
    SCAN,          // Scanning files
    UPLOAD,        // Uploading files
    COMPLETED      // Backup finished
}

package com.obrono.gcloudbackup.checkpoint

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Manager for handling backup checkpoints to enable resumable backup operations
 */
@Singleton
class BackupCheckpointManager @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    
    /**
     * ignoreUnknownKeys lets stored JSON that carries extra fields still decode. isLenient accepts
     * JSON that does not follow the strict format.
     */
    private val json = Json { 
        ignoreUnknownKeys = true
        isLenient = true
    }
    
    companion object {
        private const val TAG = "BackupCheckpointManager"
        private const val CHECKPOINT_VERSION = 1
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        private const val MAX_CHECKPOINT_AGE_MS = 7L * 24L * 60L * 60L * 1000L // 7 days
    }
    
    /**
     * Save checkpoint for a specific backup operation
     * @param backupType Type of backup (smart_backup, scheduled_backup, etc.)
     * @param checkpoint The checkpoint data to save
     */
    suspend fun saveCheckpoint(backupType: String, checkpoint: BackupCheckpoint) {
        try {
            // backupType must match one of the names listed in clearAllCheckpoints and
            // getAllCheckpoints for those methods to reach this key.
            val key = "checkpoint_$backupType"
            // The stored version is always overwritten with CHECKPOINT_VERSION, so the caller's
            // version is ignored; loading rejects only entries written under a different constant.
            val checkpointWithVersion = checkpoint.copy(version = CHECKPOINT_VERSION)
            val checkpointJson = json.encodeToString(checkpointWithVersion)
            
            setPreferenceUseCase(key, checkpointJson)
            Timber.d("$TAG: Saved checkpoint for $backupType backup - Phase: ${checkpoint.phase}, " +
                    "Files: ${checkpoint.completedFiles}/${checkpoint.totalFiles}")
        } catch (e: Exception) {
            // Failures are only logged, so the caller cannot tell that nothing was stored.
            Timber.e(e, "$TAG: Failed to save checkpoint for $backupType")
        }
    }
    
    /**
     * Load checkpoint for a specific backup operation
     * @param backupType Type of backup (smart_backup, scheduled_backup, etc.)
     * @return BackupCheckpoint if exists and valid, null otherwise
     */
    suspend fun loadCheckpoint(backupType: String): BackupCheckpoint? {
        try {
            val key = "checkpoint_$backupType"
            // first() reads only the currently stored value and does not wait for later updates.
            val checkpoint = getPreferenceUseCase(key, "").map { checkpointJson ->
                if (checkpointJson.isEmpty()) return@map null
                
                try {
                    val decoded = json.decodeFromString<BackupCheckpoint>(checkpointJson)
                    
                    // Validate checkpoint age and version
                    if (isCheckpointValid(decoded)) {
                        decoded
                    } else {
                        // This branch is taken for a version mismatch as well as for excessive
                        // age.
                        Timber.w("$TAG: Checkpoint for $backupType is too old, discarding")
                        null
                    }
                } catch (e: Exception) {
                    Timber.e(e, "$TAG: Failed to decode checkpoint for $backupType")
                    null
                }
            }.first()
            
            if (checkpoint != null) {
                Timber.d("$TAG: Loaded checkpoint for $backupType backup - Phase: ${checkpoint.phase}, " +
                        "Files: ${checkpoint.completedFiles}/${checkpoint.totalFiles}")
            }
            return checkpoint
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to load checkpoint for $backupType")
            return null
        }
    }
    
    /**
     * Clear checkpoint for a specific backup operation
     * @param backupType Type of backup (smart_backup, scheduled_backup, etc.)
     */
    suspend fun clearCheckpoint(backupType: String) {
        try {
            val key = "checkpoint_$backupType"
            // An empty string stands for "no checkpoint". loadCheckpoint and hasCheckpoint both
            // treat an empty value as absent.
            setPreferenceUseCase(key, "")
            Timber.d("$TAG: Cleared checkpoint for $backupType backup")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to clear checkpoint for $backupType")
        }
    }
    
    /**
     * Clear checkpoints for all known backup types
     */
    suspend fun clearAllCheckpoints() {
        try {
            // Only these three types are cleared. Checkpoints stored under any other backupType
            // remain.
            val backupTypes = listOf("smart_backup", "scheduled_backup", "user_backup")
            backupTypes.forEach { backupType ->
                clearCheckpoint(backupType)
            }
            Timber.d("$TAG: Cleared all known checkpoints")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to clear all checkpoints")
        }
    }
    
    /**
     * Check if checkpoint exists for a specific backup type
     * @param backupType Type of backup (smart_backup, scheduled_backup, etc.)
     * @return true if checkpoint exists, false otherwise
     */
    suspend fun hasCheckpoint(backupType: String): Boolean {
        return try {
            val key = "checkpoint_$backupType"
            val checkpointJson = getPreferenceUseCase(key, "").first()
            // Unlike loadCheckpoint, this reports true for any non-empty entry, including expired,
            // wrong-version or undecodable ones.
            checkpointJson.isNotEmpty()
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to check checkpoint existence for $backupType")
            false
        }
    }
    
    /**
     * Get checkpoint age in milliseconds
     * @param backupType Type of backup (smart_backup, scheduled_backup, etc.)
     * @return Age in milliseconds, or null if no checkpoint exists
     */
    suspend fun getCheckpointAge(backupType: String): Long? {
        return try {
            val checkpoint = loadCheckpoint(backupType)
            checkpoint?.let { 
                // Returns null both when no checkpoint exists and when the stored one is expired
                // or has the wrong version.
                System.currentTimeMillis() - it.timestamp
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to get checkpoint age for $backupType")
            null
        }
    }
    
    /**
     * Get all available checkpoints
     * @return Map of backup type to checkpoint
     */
    suspend fun getAllCheckpoints(): Map<String, BackupCheckpoint> {
        return try {
            val checkpoints = mutableMapOf<String, BackupCheckpoint>()
            val backupTypes = listOf("smart_backup", "scheduled_backup", "user_backup")
            
            backupTypes.forEach { backupType ->
                loadCheckpoint(backupType)?.let { checkpoint ->
                    if (isCheckpointValid(checkpoint)) {
                        checkpoints[backupType] = checkpoint
                    }
                }
            }
            
            Timber.d("$TAG: Found ${checkpoints.size} valid checkpoints")
            checkpoints
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to get all checkpoints")
            emptyMap()
        }
    }
    
    /**
     * Update checkpoint progress for a specific backup type
     * @param backupType Type of backup
     * @param completedFiles Number of completed files
     * @param lastFileId ID of the last processed file
     * @param lastChunkOffset Last chunk offset for resumable upload
     */
    suspend fun updateCheckpointProgress(
        backupType: String,
        completedFiles: Int,
        lastFileId: Long? = null,
        lastChunkOffset: Long? = null
    ) {
        try {
            val existingCheckpoint = loadCheckpoint(backupType)
            // Without a loadable checkpoint this does nothing. It never creates a checkpoint and
            // cannot revive an expired one.
            if (existingCheckpoint != null) {
                // Passing null for lastFileId or lastChunkOffset keeps the previous value, so this
                // call cannot reset either one to null.
                val updatedCheckpoint = existingCheckpoint.copy(
                    completedFiles = completedFiles,
                    lastFileId = lastFileId ?: existingCheckpoint.lastFileId,
                    lastChunkOffset = lastChunkOffset ?: existingCheckpoint.lastChunkOffset,
                    timestamp = System.currentTimeMillis()
                )
                saveCheckpoint(backupType, updatedCheckpoint)
                Timber.d("$TAG: Updated checkpoint progress for $backupType - Files: $completedFiles/${existingCheckpoint.totalFiles}")
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to update checkpoint progress for $backupType")
        }
    }
    
    /**
     * Clean up expired checkpoints
     */
    suspend fun cleanupOldCheckpoints() {
        try {
            val backupTypes = listOf("smart_backup", "scheduled_backup", "user_backup")
            var cleanedCount = 0
            
            backupTypes.forEach { backupType ->
                if (hasCheckpoint(backupType) && loadCheckpoint(backupType) == null) {
                    clearCheckpoint(backupType)
                    cleanedCount++
                }
            }
            
            if (cleanedCount > 0) {
                Timber.d("$TAG: Cleaned up $cleanedCount old checkpoints")
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to cleanup old checkpoints")
        }
    }
    
    /**
     * Check if checkpoint is valid based on age and version
     * @param checkpoint The checkpoint to validate
     * @return true if checkpoint is valid, false otherwise
     */
    private fun isCheckpointValid(checkpoint: BackupCheckpoint): Boolean {
        val ageMs = System.currentTimeMillis() - checkpoint.timestamp
        // An age exactly equal to the limit still counts as valid. A timestamp in the future gives
        // a negative age, which also passes.
        val isValidAge = ageMs <= MAX_CHECKPOINT_AGE_MS
        val isValidVersion = checkpoint.version == CHECKPOINT_VERSION
        
        return isValidAge && isValidVersion
    }
    
    /**
     * Get a summary of all active checkpoints
     * @return List of checkpoint summaries
     */
    suspend fun getCheckpointsSummary(): List<CheckpointSummary> {
        return try {
            getAllCheckpoints().map { (backupType, checkpoint) ->
                CheckpointSummary(
                    backupType = backupType,
                    phase = checkpoint.phase,
                    progress = if (checkpoint.totalFiles > 0) {
                        (checkpoint.completedFiles * 100f / checkpoint.totalFiles)
                    } else 0f,
                    completedFiles = checkpoint.completedFiles,
                    totalFiles = checkpoint.totalFiles,
                    ageMs = System.currentTimeMillis() - checkpoint.timestamp
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to get checkpoints summary")
            emptyList()
        }
    }
}

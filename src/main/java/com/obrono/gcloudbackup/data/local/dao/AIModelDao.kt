package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obrono.gcloudbackup.data.local.entity.AIModelEntity
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import kotlinx.coroutines.flow.Flow

/**
 * The IGNORE inserts keep an existing row untouched, so a model that is already stored is never
 * refreshed through insertModel; use updateModel for that. The literals 'READY' and 'OUTDATED' in
 * the SQL must match how AIModelStatus values are stored in the status column.
 * markAsOutdatedIfOlder changes status only when the stored version is strictly lower: version 3
 * against newVersion 3 stays as it is, while version 2 becomes OUTDATED. getReadyModelByType
 * returns the ready model with the latest downloaded_at when several of one type are ready. The
 * timestamp defaults are evaluated on each call. In markAsReady, downloadedAt and updatedAt are
 * taken separately and may differ by a millisecond. Every update filtered by model_id does nothing
 * when the id is absent.
 */
@Dao
interface AIModelDao {

    // ==================== INSERT ====================

    /**
     * Inserts new model if not exists (ignored on conflict)
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertModel(model: AIModelEntity)

    /**
     * Inserts multiple models if not exist
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertModels(models: List<AIModelEntity>)

    // ==================== UPDATE ====================

    /**
     * Updates existing model
     */
    @Update
    suspend fun updateModel(model: AIModelEntity)

    /**
     * Updates download progress for a model
     */
    @Query("UPDATE ai_models SET download_progress = :progress, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun updateDownloadProgress(modelId: Int, progress: Int, updatedAt: Long = System.currentTimeMillis())

    /**
     * Updates model status
     */
    @Query("UPDATE ai_models SET status = :status, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun updateStatus(modelId: Int, status: AIModelStatus, updatedAt: Long = System.currentTimeMillis())

    /**
     * Updates local path and marks as ready
     */
    @Query("UPDATE ai_models SET local_path = :localPath, status = 'READY', downloaded_at = :downloadedAt, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun markAsReady(modelId: Int, localPath: String, downloadedAt: Long = System.currentTimeMillis(), updatedAt: Long = System.currentTimeMillis())

    /**
     * Marks model as outdated if server version is newer
     */
    @Query("UPDATE ai_models SET status = 'OUTDATED', updated_at = :updatedAt WHERE model_id = :modelId AND version < :newVersion")
    suspend fun markAsOutdatedIfOlder(modelId: Int, newVersion: Int, updatedAt: Long = System.currentTimeMillis())

    /**
     * Updates download URL and expiration
     */
    @Query("UPDATE ai_models SET download_url = :downloadUrl, download_url_expires_at = :timestamp, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun updateDownloadUrl(modelId: Int, downloadUrl: String, timestamp: Long = System.currentTimeMillis(), updatedAt: Long = System.currentTimeMillis())

    /**
     * Updates file size after validation
     */
    @Query("UPDATE ai_models SET file_size = :fileSize, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun updateFileSize(modelId: Int, fileSize: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * Updates status and error message
     */
    @Query("UPDATE ai_models SET status = :status, error_message = :errorMessage, updated_at = :updatedAt WHERE model_id = :modelId")
    suspend fun updateStatusWithError(modelId: Int, status: AIModelStatus, errorMessage: String?, updatedAt: Long = System.currentTimeMillis())


    // ==================== QUERIES ====================

    /**
     * Gets all models as Flow (reactive updates)
     */
    @Query("SELECT * FROM ai_models ORDER BY type ASC, name ASC")
    fun getAllModelsFlow(): Flow<List<AIModelEntity>>

    /**
     * Gets model by ID
     */
    @Query("SELECT * FROM ai_models WHERE model_id = :modelId LIMIT 1")
    suspend fun getModelById(modelId: Int): AIModelEntity?

    /**
     * Gets model by name
     */
    @Query("SELECT * FROM ai_models WHERE name = :name LIMIT 1")
    suspend fun getModelByName(name: String): AIModelEntity?

    /**
     * Gets models by type
     */
    @Query("SELECT * FROM ai_models WHERE type = :type ORDER BY name ASC")
    suspend fun getModelsByType(type: AIModelType): List<AIModelEntity>

    /**
     * Gets models by status
     */
    @Query("SELECT * FROM ai_models WHERE status = :status ORDER BY name ASC")
    suspend fun getModelsByStatus(status: AIModelStatus): List<AIModelEntity>

    /**
     * Gets ready models only
     */
    @Query("SELECT * FROM ai_models WHERE status = 'READY' ORDER BY type ASC, name ASC")
    suspend fun getReadyModels(): List<AIModelEntity>

    /**
     * Gets the active ready model for a specific type
     */
    @Query("SELECT * FROM ai_models WHERE type = :type AND status = 'READY' ORDER BY downloaded_at DESC LIMIT 1")
    suspend fun getReadyModelByType(type: AIModelType): AIModelEntity?

    /**
     * Gets model by type and status
     */
    @Query("SELECT * FROM ai_models WHERE type = :type AND status = :status LIMIT 1")
    suspend fun getModelByTypeAndStatus(type: AIModelType, status: AIModelStatus): AIModelEntity?

    /**
     * Checks if model of given type exists and is ready
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ai_models WHERE type = :type AND status = 'READY')")
    suspend fun hasReadyModelOfType(type: AIModelType): Boolean

    /**
     * Gets model version from database
     */
    @Query("SELECT version FROM ai_models WHERE name = :name LIMIT 1")
    suspend fun getVersionByName(name: String): Int?

    /**
     * Gets total count of models
     */
    @Query("SELECT COUNT(*) FROM ai_models")
    suspend fun getModelCount(): Int

    /**
     * Gets count of ready models
     */
    @Query("SELECT COUNT(*) FROM ai_models WHERE status = 'READY'")
    suspend fun getReadyModelCount(): Int

    // ==================== DELETE ====================

    /**
     * Deletes a model
     */
    @Query("DELETE FROM ai_models WHERE model_id = :modelId")
    suspend fun deleteModel(modelId: Int)

    /**
     * Deletes all models
     */
    @Query("DELETE FROM ai_models")
    suspend fun deleteAllModels()
}

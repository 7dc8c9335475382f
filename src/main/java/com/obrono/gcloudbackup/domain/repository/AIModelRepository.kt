package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.data.local.entity.AIModelEntity
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import com.obrono.gcloudbackup.data.remote.dto.ai.ActiveModelsResponse

import kotlinx.coroutines.flow.Flow

/**
 * Repository for managing AI model metadata and lifecycle.
 */
interface AIModelRepository {
    
    // Observation
    fun getAllModelsFlow(): Flow<List<AIModelEntity>>
    /**
     * The return type is nullable, so callers must handle a missing model for both the id and the
     * name lookups.
     */
    suspend fun getModelById(modelId: Int): AIModelEntity?
    suspend fun getModelByName(name: String): AIModelEntity?
    suspend fun getReadyModels(): List<AIModelEntity>
    suspend fun getModelsByType(type: AIModelType): List<AIModelEntity>
    /**
     * Returns at most one model of the given type, while getModelsByType returns every model of
     * that type.
     */
    suspend fun getReadyModelByType(type: AIModelType): AIModelEntity?
    suspend fun hasReadyModelOfType(type: AIModelType): Boolean
    
    // Synchronization
    /**
     * Fetches active models from server and syncs to local database.
     * @return Result with success/failure information
     */
    suspend fun syncModelsFromServer(): Result<Unit>
    
    /**
     * Checks if local models are up-to-date with server.
     * @return List of models that have updates available
     */
    suspend fun checkForModelUpdates(): List<AIModelEntity>
    
    /**
     * Fetches active models directly from server without saving to database.
     * @return Result with ActiveModelsResponse or failure information
     */
    suspend fun fetchActiveModels(): Result<com.obrono.gcloudbackup.data.remote.dto.ai.ActiveModelsResponse>
    
    /**
     * Downloads a model file from the API.
     * @param modelId The ID of the model to download
     * @return Result containing the local file path or error message
     */
    suspend fun downloadModel(modelId: Int): Result<String>
    
    /**
     * Downloads a model file with progress reporting.
     * @param modelId The ID of the model to download
     * @param onProgress Callback invoked with (bytesDownloaded, totalBytes) during download
     * @return Result containing the local file path or error message
     */
    suspend fun downloadModelWithProgress(
        modelId: Int,
        onProgress: (Long, Long) -> Unit
    ): Result<String>
    
    /**
     * Gets the file size of a model from its download URL.
     * @param downloadUrl The URL to check
     * @return File size in bytes
     */
    suspend fun getModelFileSize(downloadUrl: String): Long
    
    /**
     * Gets the local file path where a model is stored.
     * @param modelId The ID of the model
     * @return Local file path, or null
     */
    suspend fun getModelLocalPath(modelId: Int): String?
    
    // Download Progress Updates
    suspend fun updateDownloadProgress(modelId: Int, progress: Int)
    /**
     * markModelAsReady records the local path and markModelAsFailed records an error message.
     * updateModelStatus sets a status with neither, and updateDownloadProgress takes progress as
     * an Int. The download methods return the local path inside a Result rather than throwing.
     */
    suspend fun markModelAsReady(modelId: Int, localPath: String)
    suspend fun markModelAsFailed(modelId: Int, errorMessage: String)
    suspend fun updateModelStatus(modelId: Int, status: AIModelStatus)
    
    // Cleanup
    suspend fun deleteModel(modelId: Int)
    /**
     * Removes every model, whereas deleteModel takes a single id.
     */
    suspend fun deleteAllModels()
}

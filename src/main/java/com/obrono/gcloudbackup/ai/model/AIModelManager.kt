/*
 * Keeps on-device AI model files in step with server metadata and tells callers whether those
 * files are usable. There are two download paths, and both sync metadata first.
 * checkAndDownloadIfNeeded hands each model needing download to ModelDownloadWorker.
 * startModelDownloads downloads the models in this coroutine one after another and publishes
 * ByteProgress through byteProgressFlow. The readiness checks combine the database status from
 * AIModelRepository with a check that each file exists on disk, and reset rows whose file is gone
 * to NOT_DOWNLOADED. A DataStore boolean records whether a full download finished, and
 * managerScope, used only for the initial check, is cancelled by cleanup.
 */
package com.obrono.gcloudbackup.ai.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.obrono.gcloudbackup.ai.worker.ModelDownloadWorker
import com.obrono.gcloudbackup.ai.worker.ModelUpdateWorker
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shared in-memory state across calls is limited to managerScope, used for the launched initial
 * check, and _byteProgressFlow, written only by startModelDownloads; everything persistent goes
 * through the repository or the DataStore.
 */
@Singleton
class AIModelManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val aiModelRepository: AIModelRepository
) {

    companion object {
        private const val TAG = "AI_MODEL"
        /**
         * The flag is absent until setModelDownloadCompleted runs, and every reader here maps
         * absent to false; it is internal, so it can be read elsewhere in the module.
         */
        internal val MODELS_DOWNLOAD_COMPLETED = booleanPreferencesKey("models_download_completed")
    }

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope or its siblings.
     * After cleanup cancels this job, coroutines launched in managerScope are cancelled at once,
     * so later calls to schedulePeriodicModelUpdates no longer run the immediate check.
     */
    private val supervisorJob = SupervisorJob()
    private val managerScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    // Byte-level progress tracking for model downloads
    private val _byteProgressFlow = MutableStateFlow(ByteProgress())
    /**
     * Read-only view for the UI; values change only inside startModelDownloads, so downloads run
     * through ModelDownloadWorker leave it untouched.
     */
    val byteProgressFlow: StateFlow<ByteProgress> = _byteProgressFlow.asStateFlow()

    /**
     * The all-zero default is the value before any in-process download and right after the reset
     * at the start of startModelDownloads.
     */
    data class ByteProgress(
        val downloadedBytes: Long = 0,
        val totalBytes: Long = 0,
        val currentModelName: String = ""
    )

    // ==================== WORKER SCHEDULING ====================

    /**
     * Schedule periodic background model update checks
     * Uses ModelUpdateWorker (runs every 24h)
     */
    fun schedulePeriodicModelUpdates() {
        // Returns as soon as the worker is scheduled and the check is launched, so callers do not
        // wait for the network sync.
        Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL MANAGER INIT ━━━━━━━━━━━━")
        Timber.tag(TAG).d("┌─ Scheduling periodic model updates...")

        ModelUpdateWorker.schedule(context)

        Timber.tag(TAG).d("├─ ✅ Periodic updates scheduled (every 24h)")
        Timber.tag(TAG).d("├─ Running immediate model check...")

        // Run the immediate check in a coroutine
        managerScope.launch {
            // This catch keeps any exception from escaping the launched coroutine, so a failed
            // first check only produces a log line.
            try {
                checkAndDownloadIfNeeded()
                Timber.tag(TAG).d("└─ ✅ Initial model check completed")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "└─ ❌ Error during initial model check")
            }
        }
    }

    /**
     * Trigger an immediate model update check
     */
    fun checkForUpdatesNow() {
        Timber.tag(TAG).d("⚡ Manual model update check requested")
        // Unlike checkAndDownloadIfNeeded, the check here runs inside the worker, so this method
        // returns without any result for the caller.
        ModelUpdateWorker.runImmediately(context)
    }

    /**
     * Schedule download for a specific model
     */
    fun scheduleModelDownload(modelId: Int) {
        Timber.tag(TAG).d("📥 Scheduling download for model ID: $modelId")
        ModelDownloadWorker.enqueue(context, modelId)
    }

    /**
     * Cancel download for a specific model
     */
    fun cancelModelDownload(modelId: Int) {
        Timber.tag(TAG).d("🛑 Cancelling download for model ID: $modelId")
        ModelDownloadWorker.cancel(context, modelId)
    }

    /**
     * Cancel all model-related work
     */
    fun cancelAllModelWork() {
        Timber.tag(TAG).d("🛑 Cancelling all model work...")
        // Only the update worker is cancelled here; download workers enqueued per model ID keep
        // running until cancelModelDownload is called for each ID.
        ModelUpdateWorker.cancel(context)
        // Note: ModelDownload individual workers should be cancelled by ID
        Timber.tag(TAG).d("✅ All periodic model work cancelled")
    }

    // ==================== MODEL STATUS ====================

    /**
     * Check for updates and enqueue downloads if needed
     */
    suspend fun checkAndDownloadIfNeeded() {
        // Returns Unit in every case, so callers cannot tell success from failure; outcomes are
        // visible only in the logs and in the enqueued work.
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("┌─ checkAndDownloadIfNeeded() starting...")

        try {
            // Sync model information from server
            Timber.tag(TAG).d("├─ Syncing model metadata from server...")
            val syncResult = aiModelRepository.syncModelsFromServer()

            // The early return means checkForUpdates is only consulted after a successful sync,
            // and nothing is enqueued when the sync fails.
            if (syncResult.isFailure) {
                Timber.tag(TAG).w("├─ ⚠️ Failed to sync models: ${syncResult.exceptionOrNull()?.message}")
                return
            }
            Timber.tag(TAG).d("├─ ✅ Server sync completed")

            Timber.tag(TAG).d("├─ Checking for models needing download...")
            val modelsNeedingDownload = aiModelRepository.checkForModelUpdates()

            if (modelsNeedingDownload.isEmpty()) {
                val elapsed = System.currentTimeMillis() - startTime
                Timber.tag(TAG).d("├─ ℹ️ All models up to date")
                Timber.tag(TAG).d("└─ Check completed in ${elapsed}ms")
                return
            }

            Timber.tag(TAG).d("├─ Found ${modelsNeedingDownload.size} model(s) to download:")
            for ((index, model) in modelsNeedingDownload.withIndex()) {
                // Builds the log tree: the last model gets the closing branch, so with two models
                // the first prints "├─" and the second "└─".
                val prefix = if (index == modelsNeedingDownload.lastIndex) "│  └─" else "│  ├─"
                Timber.tag(TAG).d("$prefix ${model.name} v${model.version} (${model.status})")

                // Enqueue download worker for each model that needs it
                ModelDownloadWorker.enqueue(context, model.modelId)
            }

            val elapsed = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("└─ ✅ Enqueued ${modelsNeedingDownload.size} download(s) in ${elapsed}ms")

        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - startTime
            Timber.tag(TAG).e(e, "└─ ❌ Error checking/downloading models after ${elapsed}ms")
        }
    }

    /**
     * Check if all required models are ready
     */
    suspend fun areModelsReady(): Boolean {
        // Returns false for an empty ready list, for a missing file, when any defined model is not
        // READY, or when any exception is thrown.
        Timber.tag(TAG).d("→ areModelsReady() checking...")
        return try {
            val readyModels = aiModelRepository.getReadyModels()
            if (readyModels.isEmpty()) {
                Timber.tag(TAG).d("← areModelsReady() = false (no ready models in DB)")
                return false
            }

            // VERIFY actual file existence in filesystem, not just database flags.
            // Stops at the first model whose file is missing and resets its status.
            val filesReady = readyModels.all { model ->
                val fileExists = model.localPath != null && File(model.localPath).exists()
                // Because all stops at the first false, only that model is reset in one call. With
                // three READY rows where the second and third files are gone, the second is reset
                // now and the third on a later call.
                if (!fileExists) {
                    // Database has stale READY status - fix the inconsistency immediately
                    Timber.tag(TAG).w("   ├─ ${model.name}: DB says READY but file missing on disk")
                    aiModelRepository.updateModelStatus(model.modelId, AIModelStatus.NOT_DOWNLOADED)
                }
                fileExists
            }

            // Every defined model must also be READY, not only the rows that already were.
            val isReady = filesReady && aiModelRepository.getAllModelsFlow().first().all { it.status == AIModelStatus.READY }
            Timber.tag(TAG).d("← areModelsReady() = $isReady (${readyModels.size} model(s), files verified)")
            isReady
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "← areModelsReady() = false (error)")
            false
        }
    }

    /**
     * Get models status flow for UI observation
     */
    fun getModelStatusFlow() = aiModelRepository.getAllModelsFlow()

    // ==================== TYPE-SPECIFIC MODEL ACCESS ====================

    /**
     * Check if ONNX face detection and embedding models are ready
     */
    suspend fun areOnnxModelsReady(): Boolean {
        Timber.tag(TAG).d("→ areOnnxModelsReady() checking...")
        // Both models must have a READY row and a file on disk. A null row counts as not ready and
        // is not reset, because only rows that exist can be stale.
        return try {
            val detectionModel = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_DETECTION)
            val embeddingModel = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_EMBEDDING)

            // Verify actual file existence in filesystem, not just database flags
            val detectionExists = detectionModel?.localPath != null && File(detectionModel.localPath).exists()
            val embeddingExists = embeddingModel?.localPath != null && File(embeddingModel.localPath).exists()

            val isReady = detectionExists && embeddingExists

            Timber.tag(TAG).d("├─ ONNX Detection: ${if (detectionExists) "✅ Ready" else "❌ Not ready"}")
            // The two models are checked independently, so a missing detection file is reset even
            // when the embedding model is fine. In that case the result is false and only the
            // detection row changes.
            if (detectionModel != null && !detectionExists) {
                Timber.tag(TAG).w("│  └─ ${detectionModel.name}: DB=READY but file missing on disk")
                aiModelRepository.updateModelStatus(detectionModel.modelId, AIModelStatus.NOT_DOWNLOADED)
            }

            Timber.tag(TAG).d("├─ ONNX Embedding: ${if (embeddingExists) "✅ Ready" else "❌ Not ready"}")
            if (embeddingModel != null && !embeddingExists) {
                Timber.tag(TAG).w("│  └─ ${embeddingModel.name}: DB=READY but file missing on disk")
                aiModelRepository.updateModelStatus(embeddingModel.modelId, AIModelStatus.NOT_DOWNLOADED)
            }

            Timber.tag(TAG).d("← areOnnxModelsReady() = $isReady")
            isReady
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "← areOnnxModelsReady() = false (error)")
            false
        }
    }

    /**
     * Get path to ONNX face detection model
     */
    suspend fun getOnnxDetectionModelPath(): String? {
        return try {
            // Returns the stored path without checking that the file exists; areOnnxModelsReady is
            // the method that does that check. Null covers a missing READY row, a null path, or a
            // repository error.
            val model = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_DETECTION)
            val path = model?.localPath
            Timber.tag(TAG).d("→ getOnnxDetectionModelPath() = ${path ?: "null"}")
            path
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "→ getOnnxDetectionModelPath() error")
            null
        }
    }

    /**
     * Get path to ONNX face embedding model
     */
    suspend fun getOnnxEmbeddingModelPath(): String? {
        // Same contract as getOnnxDetectionModelPath, but for the embedding model type.
        return try {
            val model = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_EMBEDDING)
            val path = model?.localPath
            Timber.tag(TAG).d("→ getOnnxEmbeddingModelPath() = ${path ?: "null"}")
            path
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "→ getOnnxEmbeddingModelPath() error")
            null
        }
    }

    // ==================== DOWNLOAD COMPLETION TRACKING ====================

    /**
     * Check if model downloads were previously completed
     * Uses DataStore for persistence
     */
    suspend fun hasCompletedModelDownload(): Boolean {
        // Reads one snapshot with first(); an absent key and a read error both give false, so this
        // cannot tell "never completed" from "store unreadable".
        return try {
            val dataStore = context.aiModelDataStore
            dataStore.data.first()[MODELS_DOWNLOAD_COMPLETED] ?: false
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error reading model download completion state")
            false
        }
    }

    fun hasCompletedModelDownloadFlow(): Flow<Boolean> {
        val dataStore = context.aiModelDataStore

        // Emits again on every change to the store. No catch is applied here, so read errors reach
        // the collector instead of turning into false as they do in hasCompletedModelDownload.
        return dataStore.data.map { preferences ->
            preferences[MODELS_DOWNLOAD_COMPLETED] ?: false
        }
    }

    /**
     * Persist the model download completion state
     */
    suspend fun setModelDownloadCompleted(completed: Boolean) {
        // A failed write is only logged, so the caller gets no signal and the stored flag keeps
        // its previous value.
        try {
            val dataStore = context.aiModelDataStore
            dataStore.edit { preferences ->
                preferences[MODELS_DOWNLOAD_COMPLETED] = completed
            }

            Timber.tag(TAG).d("✅ Model download completion state set to: $completed")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error saving model download completion state")
        }
    }

    /**
     * Download all models that need an update, one after another, reporting byte progress.
     * Returns after all downloads have finished.
     */
    suspend fun startModelDownloads(): Result<Unit> {
        // Downloads in the calling coroutine, not through workers, so cancelling the caller stops
        // the batch. The flag is set to true when nothing needs downloading or every download
        // succeeded, and a failed or partial run never sets it to false.
        Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD START ━━━━━━━━━━━━")

        // Reset byte progress for new download
        _byteProgressFlow.value = ByteProgress()

        try {
            // First sync model metadata from server to ensure we have latest models
            Timber.tag(TAG).d("┌─ Syncing model metadata from server...")
            val syncResult = aiModelRepository.syncModelsFromServer()

            if (syncResult.isFailure) {
                val errorMsg = syncResult.exceptionOrNull()?.message ?: "Failed to sync models"
                Timber.tag(TAG).e("├─ ❌ Sync failed: $errorMsg")
                return Result.failure(Exception(errorMsg))
            }
            Timber.tag(TAG).d("├─ ✅ Server sync completed")

            // Then check for models that need updates
            Timber.tag(TAG).d("├─ Checking for models needing download...")
            val modelsNeedingDownload = aiModelRepository.checkForModelUpdates()

            if (modelsNeedingDownload.isEmpty()) {
                Timber.tag(TAG).d("├─ ℹ️ All models up to date")
                // No downloads needed, mark as completed
                setModelDownloadCompleted(true)
                Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD END (SUCCESS) ━━━━━━━━━━━━")
                return Result.success(Unit)
            }

            // Get file sizes from database (provided by backend)
            Timber.tag(TAG).d("├─ Retrieving file sizes from database...")
            // Sizes are keyed by model ID; a null or non-positive size counts as missing. One
            // missing size aborts the whole batch before any byte is downloaded.
            val modelFileSizes = mutableMapOf<Int, Long>()
            val missingFileSizes = mutableListOf<String>()

            for (model in modelsNeedingDownload) {
                val fileSize = model.fileSize
                if (fileSize == null || fileSize <= 0) {
                    missingFileSizes.add(model.name)
                } else {
                    modelFileSizes[model.modelId] = fileSize
                }
            }

            // Check if any file sizes are missing
            if (missingFileSizes.isNotEmpty()) {
                Timber.tag(TAG).e("├─ ❌ File sizes missing for: ${missingFileSizes.joinToString(", ")}")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD END (SIZE MISSING) ━━━━━━━━━━━━")
                return Result.failure(Exception("File sizes not provided by server for: ${missingFileSizes.joinToString(", ")}"))
            }

            // Calculate total bytes for progress tracking
            val totalBytesToDownload = modelFileSizes.values.sum()
            Timber.tag(TAG).d("├─ ✅ All sizes available")
            Timber.tag(TAG).d("│  └─ Total size: ${totalBytesToDownload / (1024 * 1024)}MB")

            Timber.tag(TAG).d("├─ Starting downloads...")
            var totalDownloadedBytes = 0L
            var downloadedCount = 0
            var errorMessage: String? = null

            // Download all models
            for (model in modelsNeedingDownload) {
                Timber.tag(TAG).d("│  ├─ Downloading: ${model.name} v${model.version}...")
                // This value is never null: every model in the list got an entry in the loop
                // above, or the method already returned.
                val modelSize = modelFileSizes[model.modelId]!!

                // Update byte progress with current model name
                _byteProgressFlow.value = ByteProgress(
                    downloadedBytes = totalDownloadedBytes,
                    totalBytes = totalBytesToDownload,
                    currentModelName = model.name
                )

                // The callback adds bytesRead to the bytes of models already finished, so
                // bytesRead is treated as counted from the start of this model. Example: after a
                // 3,000,000-byte model, bytesRead 500,000 shows 3,500,000 of 5,000,000. The second
                // callback value is ignored.
                val result = aiModelRepository.downloadModelWithProgress(model.modelId) { bytesRead, _ ->
                    _byteProgressFlow.value = ByteProgress(
                        downloadedBytes = totalDownloadedBytes + bytesRead,
                        totalBytes = totalBytesToDownload,
                        currentModelName = model.name
                    )
                }
                // Success adds the declared size, not the bytes actually read. A failure adds
                // nothing, and the loop still continues with the next model, so errorMessage keeps
                // only the last failure's message.
                if (result.isSuccess) {
                    downloadedCount++
                    totalDownloadedBytes += modelSize
                    Timber.tag(TAG).d("│  │  ✅ Downloaded: ${model.name}")
                } else {
                    errorMessage = result.exceptionOrNull()?.message
                    Timber.tag(TAG).e("│  │  ❌ Failed: ${model.name} - $errorMessage")
                }
            }

            // All downloads completed
            if (downloadedCount == modelsNeedingDownload.size) {
                setModelDownloadCompleted(true)
                Timber.tag(TAG).d("└─ ✅ All $downloadedCount model(s) downloaded successfully")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD END (SUCCESS) ━━━━━━━━━━━━")
                return Result.success(Unit)
            } else {
                Timber.tag(TAG).e("└─ ❌ Downloaded $downloadedCount/${modelsNeedingDownload.size} models")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD END (PARTIAL) ━━━━━━━━━━━━")
                return Result.failure(Exception(errorMessage ?: "Some models failed to download"))
            }

        } catch (e: Exception) {
            // Any exception, including one thrown by the sync or a download call, becomes a
            // failure Result, and byteProgressFlow keeps its last published value.
            Timber.tag(TAG).e(e, "└─ ❌ Exception during model download")
            Timber.tag(TAG).d("━━━━━━━━━━━━ MANUAL MODEL DOWNLOAD END (ERROR) ━━━━━━━━━━━━")
            return Result.failure(e)
        }
    }

    /**
     * Get download progress flow as (ready models, total models)
     * Observes the actual model status from repository
     */
    fun getDownloadProgressFlow(): Flow<Pair<Int, Int>> {
        // Recomputed on every emission of the model list. Example: three rows with two READY give
        // (2, 3), and an empty table gives (0, 0).
        return aiModelRepository.getAllModelsFlow().map { models ->
            val totalModels = models.size
            val readyModels = models.count {
                it.status == AIModelStatus.READY
            }
            Pair(readyModels, totalModels)
        }
    }

    // ==================== CLEANUP ====================

    /**
     * Clean up resources when manager is no longer needed
     */
    fun cleanup() {
        // Cancels only managerScope; WorkManager jobs and the DataStore are not affected. Because
        // the class is a singleton, the cancelled scope remains in place for the rest of the
        // process.
        Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL MANAGER CLEANUP ━━━━━━━━━━━━")
        try {
            managerScope.cancel("AIModelManager cleanup called")
            Timber.tag(TAG).d("✅ Manager scope cancelled")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "❌ Error during manager cleanup")
        }
    }
}

/**
 * The preferencesDataStore delegate creates the store once and returns the same instance on each
 * access. Every context.aiModelDataStore read in this class therefore uses one store backed by the
 * "ai_model_prefs" file.
 */
private val Context.aiModelDataStore: DataStore<Preferences> by preferencesDataStore(name = "ai_model_prefs")

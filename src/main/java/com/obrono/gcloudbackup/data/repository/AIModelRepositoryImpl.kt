/*
 * Keeps a DAO-backed table of AI models in step with a server list and downloads model files into
 * app-private storage. syncModelsFromServer calls fetchActiveModels and narrows the list to names
 * given in manifest meta-data. For each model it either inserts a NOT_DOWNLOADED row or refreshes
 * the version flag, URL and size of an existing row. downloadModelWithProgress reads the stored
 * URL and streams the file into filesDir/ai_models, writing percent progress through the DAO, then
 * marks the row ready or FAILED. checkForModelUpdates lists rows whose status still needs action,
 * the delete methods remove files and rows, and nearly all DAO and network work runs on
 * Dispatchers.IO.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import android.content.pm.PackageManager
import com.obrono.gcloudbackup.data.local.dao.AIModelDao
import com.obrono.gcloudbackup.data.local.entity.AIModelEntity
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.ai.AIModel
import com.obrono.gcloudbackup.data.remote.dto.ai.ActiveModelsResponse
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation of AIModelRepository
 * Handles server API calls + local storage
 */
@Singleton
class AIModelRepositoryImpl @Inject constructor(
    private val apis: Apis,
    internal val dao: AIModelDao,
    internal val okHttpClient: OkHttpClient,
    @ApplicationContext internal val context: Context
) : AIModelRepository {

    /**
     * TAG prefixes every log line, AI_MODELS_DIR is the folder under filesDir that holds
     * downloaded files, and the manifest key holds a comma-separated list of model names.
     */
    companion object {
        private const val TAG = "AI_REPO"
        private const val AI_MODELS_DIR = "ai_models"
        private const val MANIFEST_KEY_REQUIRED_MODELS = "com.obrono.gcloudbackup.AI_REQUIRED_MODELS"
    }

    // ==================== Server Operations ====================

    override suspend fun fetchActiveModels(): Result<ActiveModelsResponse> =
        withContext(Dispatchers.IO) {
            // startTime feeds the duration logged in every branch, including the exception branch,
            // which computes its own duration.
            val startTime = System.currentTimeMillis()
            Timber.tag(TAG).d("→ fetchActiveModels() calling API...")

            try {
                val response = apis.getActiveModels()
                val duration = System.currentTimeMillis() - startTime

                // Success needs both an HTTP 2xx and body.result true; a 2xx with a null body or
                // result false becomes a failure carrying the server message, or "Unknown error"
                // when there is none.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.result) {
                        Timber.tag(TAG)
                            .d("← fetchActiveModels() success in ${duration}ms: ${body.models?.size ?: 0} model(s)")
                        // models may be null, in which case the logged count falls back to 0 and
                        // nothing is listed.
                        body.models?.forEach { model ->
                            Timber.tag(TAG).d("   ├─ ${model.name} v${model.version}")
                        }
                        Result.success(body)
                    } else {
                        val error = body?.message ?: "Unknown error"
                        Timber.tag(TAG).e("← fetchActiveModels() API error in ${duration}ms: $error")
                        Result.failure(Exception(error))
                    }
                } else {
                    val error = "HTTP ${response.code()}: ${response.message()}"
                    Timber.tag(TAG).e("← fetchActiveModels() HTTP error in ${duration}ms: $error")
                    Result.failure(Exception(error))
                }
            } catch (e: Exception) {
                val duration = System.currentTimeMillis() - startTime
                Timber.tag(TAG).e(e, "← fetchActiveModels() exception in ${duration}ms")
                Result.failure(e)
            }
        }

    override suspend fun syncModelsFromServer(): Result<Unit> = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        Timber.tag(TAG).d("━━━━━━━━━━━━ SYNC MODELS FROM SERVER ━━━━━━━━━━━━")
        
        try {
            Timber.tag(TAG).d("┌─ Fetching active models from API...")
            
            // fetchActiveModels catches its own exceptions, so errors arrive here as a failed
            // Result rather than as a throw.
            val fetchResult = fetchActiveModels()
            if (fetchResult.isFailure) {
                val error = fetchResult.exceptionOrNull()
                Timber.tag(TAG).e("└─ ❌ Fetch failed: ${error?.message}")
                // The "Unknown error" fallback only applies if the failed Result carries no
                // exception.
                return@withContext Result.failure(error ?: Exception("Unknown error"))
            }

            val response = fetchResult.getOrThrow()
            // A null model list is treated as empty, so the sync still succeeds with zero models
            // written.
            val allServerModels = response.models ?: emptyList()
            Timber.tag(TAG).d("├─ Received ${allServerModels.size} model(s) from server")

            // Filter to only required models (from manifest), if configured
            val requiredModelNames = getRequiredModelNames()
            // An empty required list means no filtering. Matching is exact equality ignoring case,
            // so a required "ArcFace" keeps a server model "arcface" but not "arcface-v2".
            val serverModels = if (requiredModelNames.isNotEmpty()) {
                val filtered = allServerModels.filter { serverModel ->
                    requiredModelNames.any { it.equals(serverModel.name, ignoreCase = true) }
                }
                val skipped = allServerModels.size - filtered.size
                if (skipped > 0) {
                    // The skipped names are recomputed with the opposite predicate and are used
                    // only for the log line.
                    val skippedNames = allServerModels
                        .filter { serverModel -> requiredModelNames.none { it.equals(serverModel.name, ignoreCase = true) } }
                        .map { it.name }
                    Timber.tag(TAG).d("├─ Filtered: ${filtered.size} required, $skipped skipped")
                    Timber.tag(TAG).d("│  └─ Skipped models: $skippedNames")
                }
                filtered
            } else {
                allServerModels
            }

            Timber.tag(TAG).d("├─ Syncing ${serverModels.size} model(s) to local database...")

            // Models are processed one at a time. A DAO exception inside syncSingleModel aborts
            // the loop and the whole sync returns failure, while rows written for earlier models
            // stay in place.
            serverModels.forEachIndexed { index, serverModel ->
                val isLast = index == serverModels.lastIndex
                val prefix = if (isLast) "│  └─" else "│  ├─"
                Timber.tag(TAG).d("$prefix Processing ${serverModel.name}...")
                syncSingleModel(serverModel)
            }

            val duration = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("└─ ✅ Sync completed in ${duration}ms (${serverModels.size} models synced)")
            Timber.tag(TAG).d("━━━━━━━━━━━━ SYNC COMPLETE ━━━━━━━━━━━━")
            Result.success(Unit)
        } catch (e: Exception) {
            val duration = System.currentTimeMillis() - startTime
            Timber.tag(TAG).e(e, "└─ ❌ Sync exception after ${duration}ms")
            Result.failure(e)
        }
    }

    /**
     * Chooses between inserting and updating by looking the server id up in the DAO; it returns
     * nothing and lets DAO exceptions propagate to the caller.
     */
    private suspend fun syncSingleModel(serverModel: AIModel) {
        val modelId = serverModel.id
        // A model without an id cannot be keyed in the table, so it is skipped with a warning
        // instead of failing the sync.
        if (modelId == null) {
            Timber.tag(TAG).w("      ⚠️ Skipping model with null ID: ${serverModel.name}")
            return
        }
        val localModel = dao.getModelById(modelId)

        // A new row takes its type from the name via determineModelType and records the current
        // time as lastCheckTimestamp.
        if (localModel == null) {
            // New model → insert as NOT_DOWNLOADED
            val entity = AIModelEntity(
                modelId = modelId,
                modelType = determineModelType(serverModel.name),
                name = serverModel.name,
                version = serverModel.version,
                downloadUrl = serverModel.downloadUrl,
                fileSize = serverModel.fileSize,
                status = AIModelStatus.NOT_DOWNLOADED,
                lastCheckTimestamp = System.currentTimeMillis()
            )
            dao.insertModel(entity)
            // The size is logged in whole MB by integer division, e.g. 5,000,000 bytes gives 4MB;
            // a null size prints "?".
            Timber.tag(TAG)
                .d("      ✅ Inserted new model: ${serverModel.name} v${serverModel.version} (${serverModel.fileSize?.div(1024 * 1024) ?: "?"}MB)")
        } else {
            // Existing model → check for updates and URL changes

            // Check version upgrade
            if (serverModel.version > localModel.version) {
                // This runs only when the server version is strictly greater, so an equal or lower
                // server version leaves the row's status untouched.
                dao.markAsOutdatedIfOlder(modelId, serverModel.version)
                Timber.tag(TAG)
                    .d("      ⬆️ Update available: ${serverModel.name} v${localModel.version} → v${serverModel.version}")
            } else {
                Timber.tag(TAG)
                    .d("      ℹ️ Model ${serverModel.name} is current (v${localModel.version})")
            }

            // Update download URL if changed
            if (serverModel.downloadUrl != null && serverModel.downloadUrl != localModel.downloadUrl) {
                // A null server URL never clears the stored one; only a different non-null URL
                // replaces it.
                dao.updateDownloadUrl(modelId, serverModel.downloadUrl)
                Timber.tag(TAG).d("      🔗 Updated download URL for ${serverModel.name}")
            }

            // Update file size if changed
            if (serverModel.fileSize != null && serverModel.fileSize != localModel.fileSize) {
                // As with the URL, a null server size keeps the stored size.
                dao.updateFileSize(modelId, serverModel.fileSize)
                Timber.tag(TAG).d("      📏 Updated file size for ${serverModel.name}: ${serverModel.fileSize / (1024 * 1024)}MB")
            }
        }
    }

    /**
     * Branches are tested top to bottom and the first match wins, so "scrfd-arcface" maps to
     * ONNX_FACE_DETECTION. Any name matching neither ONNX group ends up as FACE_EMBEDDING, because
     * the last three branches all give that type.
     */
    private fun determineModelType(name: String): AIModelType {
        return when {
            name.contains("onxx-faces-detection", ignoreCase = true) || 
            name.contains("onnx-faces-detection", ignoreCase = true) ||
            name.contains("scrfd", ignoreCase = true) || 
            name.contains("det_10g", ignoreCase = true) -> AIModelType.ONNX_FACE_DETECTION
            
            name.contains("onxx-faces-embeddings", ignoreCase = true) || 
            name.contains("onnx-faces-embeddings", ignoreCase = true) ||
            name.contains("arcface", ignoreCase = true) || 
            name.contains("w600k", ignoreCase = true) -> AIModelType.ONNX_FACE_EMBEDDING
            
            name.contains("vggface", ignoreCase = true) -> AIModelType.FACE_EMBEDDING
            name.contains("face", ignoreCase = true) -> AIModelType.FACE_EMBEDDING
            else -> AIModelType.FACE_EMBEDDING // Default fallback
        }
    }

    /**
     * Read required model names from the AndroidManifest meta-data.
     * Returns the list of model names that should be downloaded.
     */
    private fun getRequiredModelNames(): List<String> {
        // Any exception, such as the package lookup failing, yields an empty list, which makes the
        // sync keep every server model.
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val csv = appInfo.metaData?.getString(MANIFEST_KEY_REQUIRED_MODELS)
            if (csv.isNullOrBlank()) {
                Timber.tag(TAG).w("No required AI models configured in manifest, downloading all")
                emptyList()
            } else {
                // Entries are trimmed and blanks dropped, so " a, b ,,c" becomes [a, b, c].
                csv.split(",").map { it.trim() }.filter { it.isNotEmpty() }.also {
                    Timber.tag(TAG).d("Required AI models from manifest: $it")
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to read required model names from manifest")
            emptyList()
        }
    }

    // ==================== Local Operations ====================

    override fun getAllModelsFlow(): Flow<List<AIModelEntity>> {
        // Not wrapped in withContext because it only returns a Flow; the work happens when a
        // collector subscribes.
        return dao.getAllModelsFlow()
    }

    /**
     * This and the following getters switch to IO and pass straight through to the DAO.
     */
    override suspend fun getModelById(modelId: Int): AIModelEntity? = withContext(Dispatchers.IO) {
        dao.getModelById(modelId)
    }

    override suspend fun getModelByName(name: String): AIModelEntity? =
        withContext(Dispatchers.IO) {
            dao.getModelByName(name)
        }

    override suspend fun getModelsByType(type: AIModelType): List<AIModelEntity> =
        withContext(Dispatchers.IO) {
            dao.getModelsByType(type)
        }

    override suspend fun getReadyModelByType(type: AIModelType): AIModelEntity? =
        withContext(Dispatchers.IO) {
            dao.getReadyModelByType(type)
        }

    override suspend fun hasReadyModelOfType(type: AIModelType): Boolean =
        withContext(Dispatchers.IO) {
            dao.hasReadyModelOfType(type)
        }

    override suspend fun getReadyModels(): List<AIModelEntity> = withContext(Dispatchers.IO) {
        dao.getReadyModels()
    }

    // ==================== Download Operations ====================

    override suspend fun downloadModel(modelId: Int): Result<String> = withContext(Dispatchers.IO) {
        // Delegates with a callback that ignores progress; the nested withContext is harmless
        // because both run on IO.
        downloadModelWithProgress(modelId) { _, _ -> }
    }

    override suspend fun downloadModelWithProgress(
        modelId: Int,
        onProgress: (downloadedBytes: Long, totalBytes: Long) -> Unit
    ): Result<String> = withContext(Dispatchers.IO) {
        // A missing row or a missing URL returns failure before the status is changed, so such
        // rows are not marked FAILED.
        val model = dao.getModelById(modelId)
            ?: return@withContext Result.failure(Exception("Model $modelId not found"))
        val downloadUrl = model.downloadUrl
            ?: return@withContext Result.failure(Exception("No download URL for ${model.name}"))

        try {
            // The status is set before any file or network work, so every later exception reaches
            // the catch block and marks the row FAILED.
            updateModelStatus(modelId, AIModelStatus.DOWNLOADING)

            val modelsDir = File(context.filesDir, AI_MODELS_DIR)
            if (!modelsDir.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // output stream throws and the download fails.
                modelsDir.mkdirs()
            }
            // File name is built from the id and version only, never from server-provided text
            val targetFile = File(modelsDir, "model_${modelId}_v${model.version}")

            // A malformed URL throws here and is handled by the same catch block as network
            // errors.
            val request = Request.Builder().url(downloadUrl).build()
            // execute blocks the calling thread, which is why the method runs on IO; use closes
            // the response on every path.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code}: ${response.message}")
                }
                val body = response.body ?: throw IOException("Empty response body")
                // contentLength is -1 when the server sends no length, and that value is passed
                // unchanged to onProgress.
                val totalBytes = body.contentLength()
                body.byteStream().use { input ->
                    targetFile.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var downloadedBytes = 0L
                        var lastProgress = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            downloadedBytes += read
                            // The caller's callback fires after every chunk, while the DAO gets
                            // far fewer writes.
                            onProgress(downloadedBytes, totalBytes)
                            // Without a known total no percentage is stored, so the row keeps
                            // whatever progress it had until it is marked ready.
                            if (totalBytes > 0) {
                                val progress = (downloadedBytes * 100 / totalBytes).toInt()
                                // The DAO is written only when the whole percent changes, so there
                                // are at most 101 writes; for a 1,000,000-byte file each percent
                                // step spans about 10,000 bytes, a little over one 8192-byte
                                // chunk.
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    dao.updateDownloadProgress(modelId, progress)
                                }
                            }
                        }
                    }
                }
            }

            // The row is marked ready only after the streams are closed and the whole body has
            // been read.
            markModelAsReady(modelId, targetFile.absolutePath)
            Result.success(targetFile.absolutePath)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "← downloadModel($modelId) failed")
            // The exception message becomes the stored error, with "Download failed" used when the
            // message is null.
            markModelAsFailed(modelId, e.message ?: "Download failed")
            Result.failure(e)
        }
    }

    /**
     * Sends a HEAD request and parses the Content-Length header. It returns -1 for a missing or
     * non-numeric header, a non-2xx status or any exception.
     */
    override suspend fun getModelFileSize(downloadUrl: String): Long = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(downloadUrl).head().build()
            okHttpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.header("Content-Length")?.toLongOrNull() ?: -1L
                } else {
                    -1L
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to get model file size")
            -1L
        }
    }

    /**
     * This and the next three methods are thin IO-dispatched wrappers over single DAO updates.
     */
    override suspend fun updateDownloadProgress(modelId: Int, progress: Int) =
        withContext(Dispatchers.IO) {
            dao.updateDownloadProgress(modelId, progress)
        }

    override suspend fun markModelAsReady(modelId: Int, localPath: String) =
        withContext(Dispatchers.IO) {
            dao.markAsReady(modelId, localPath)
        }

    override suspend fun markModelAsFailed(modelId: Int, errorMessage: String) =
        withContext(Dispatchers.IO) {
            // The status and the error message are written together in a single DAO call.
            dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMessage)
        }

    /**
     * Written with a block body so the function returns Unit whatever the DAO call returns.
     */
    override suspend fun updateModelStatus(modelId: Int, status: AIModelStatus) {
        withContext(Dispatchers.IO) {
            dao.updateStatus(modelId, status)
        }
    }

    // ==================== Update Check ====================

    override suspend fun checkForModelUpdates(): List<AIModelEntity> = withContext(Dispatchers.IO) {
        // Return models that need download or update
        Timber.tag(TAG).d("→ checkForModelUpdates() scanning database...")

        // Get models in every status that still needs action
        val notDownloaded = dao.getModelsByStatus(AIModelStatus.NOT_DOWNLOADED)
        // The four status queries run separately, and the result keeps this order: NOT_DOWNLOADED,
        // OUTDATED, FAILED, then DOWNLOADING.
        val outdated = dao.getModelsByStatus(AIModelStatus.OUTDATED)
        val failed = dao.getModelsByStatus(AIModelStatus.FAILED)
        // DOWNLOADING rows are included, so a row left in that status by an interrupted download
        // is offered again.
        val downloading = dao.getModelsByStatus(AIModelStatus.DOWNLOADING)

        val allNeedingAction = notDownloaded + outdated + failed + downloading

        Timber.tag(TAG).d("← checkForModelUpdates() found ${allNeedingAction.size} model(s) needing action:")
        if (notDownloaded.isNotEmpty()) {
            Timber.tag(TAG).d("   ├─ NOT_DOWNLOADED: ${notDownloaded.size} (${notDownloaded.joinToString { it.name }})")
        }
        if (outdated.isNotEmpty()) {
            Timber.tag(TAG).d("   ├─ OUTDATED: ${outdated.size} (${outdated.joinToString { it.name }})")
        }
        if (failed.isNotEmpty()) {
            Timber.tag(TAG).d("   ├─ FAILED: ${failed.size} (${failed.joinToString { it.name }})")
        }
        if (downloading.isNotEmpty()) {
            Timber.tag(TAG).d("   ├─ DOWNLOADING: ${downloading.size} (${downloading.joinToString { it.name }})")
        }
        // The closing "(none)" line is logged only when no status query returned anything.
        if (allNeedingAction.isEmpty()) {
            Timber.tag(TAG).d("   └─ (none)")
        }

        allNeedingAction
    }

    // ==================== Cleanup Operations ====================

    override suspend fun deleteModel(modelId: Int) {
        // The file delete result is ignored, and the row is removed even if the file could not be
        // deleted or the row had no path.
        withContext(Dispatchers.IO) {
            val model = dao.getModelById(modelId)
            model?.localPath?.let { File(it).delete() }
            dao.deleteModel(modelId)
        }
    }

    override suspend fun deleteAllModels() = withContext(Dispatchers.IO) {
        Timber.tag(TAG).d("→ deleteAllModels() cleaning up...")

        // Delete all files from ai_models directory
        val modelsDir = File(context.filesDir, AI_MODELS_DIR)
        if (modelsDir.exists()) {
            // Counts only the top-level entries, read before the folder is removed.
            val fileCount = modelsDir.listFiles()?.size ?: 0
            // Removes the whole folder, including files no row refers to;
            // downloadModelWithProgress creates it again on the next download.
            modelsDir.deleteRecursively()
            Timber.tag(TAG).d("   ├─ 🗑️ Deleted $fileCount file(s) from $AI_MODELS_DIR")
        }

        // Delete all entities from database
        dao.deleteAllModels()

        Timber.tag(TAG).d("← deleteAllModels() ✅ All models cleared")
    }

    /**
     * Returns null both when the row does not exist and when it has no stored path.
     */
    override suspend fun getModelLocalPath(modelId: Int): String? = withContext(Dispatchers.IO) {
        val model = dao.getModelById(modelId)
        Timber.tag(TAG).d("→ getModelLocalPath($modelId) = ${model?.localPath ?: "null"}")
        model?.localPath
    }
}

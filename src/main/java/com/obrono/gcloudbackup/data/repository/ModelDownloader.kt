/*
 * Downloads the model file for one modelId over HTTP into the app's private "ai_models" directory
 * and records the outcome in the database through the repository's dao. download() reads the model
 * row, sets DOWNLOADING, streams the response body to a file named from the model's name and
 * version, and writes percentage progress as bytes arrive. On success it stores the absolute path
 * with markAsReady. A missing model or URL returns a failure without changing the status; later
 * failures record FAILED with a message. The repository instance supplies the dao, the Context and
 * the OkHttp client.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import java.io.File
import okhttp3.Request
import timber.log.Timber

/**
 * Model downloader for AI model files.
 *
 * Handles HTTP download of ONNX model files with progress tracking.
 */
class ModelDownloader(
    private val repo: AIModelRepositoryImpl,
    private val modelId: Int
) {
    /**
     * Downloads model file and tracks progress.
     *
     * Process:
     * 1. Fetch model entity from database
     * 2. Update status to DOWNLOADING
     * 3. Create target file in models directory
     * 4. Download via HTTP with progress updates
     * 5. Mark as READY on success or FAILED on error
     */
    suspend fun download(): Result<String> {
        // Taken once so the success log and the catch block both report elapsed time from the same
        // start.
        val startTime = System.currentTimeMillis()
        Timber.tag("AI_REPO").d("━━━━━━━━━━━━ MODEL DOWNLOAD ━━━━━━━━━━━━")
        Timber.tag("AI_REPO").d("ModelId: $modelId")

        return try {
            // Returns inside this try leave download() directly; the catch below only handles
            // thrown exceptions.
            val model = repo.dao.getModelById(modelId)
            if (model == null) {
                Timber.tag("AI_REPO").e("❌ Model not found in database: $modelId")
                return Result.failure(Exception("Model not found: $modelId"))
            }

            Timber.tag("AI_REPO").d("┌─ Model: ${model.name} v${model.version}")

            val url = model.downloadUrl
            // A null or blank URL returns before any status update, so the row keeps whatever
            // status it had.
            if (url.isNullOrBlank()) {
                Timber.tag("AI_REPO").e("└─ ❌ No download URL for model: ${model.name}")
                return Result.failure(Exception("No download URL for model: ${model.name}"))
            }

            Timber.tag("AI_REPO").d("├─ URL: ${url.take(50)}...")

            // Update status to downloading
            repo.dao.updateStatus(modelId, AIModelStatus.DOWNLOADING)
            Timber.tag("AI_REPO").d("├─ Status → DOWNLOADING")

            // Create models directory
            val modelsDir = File(repo.context.filesDir, "ai_models")
            // The exists check means the directory is created on the first download only; later
            // downloads reuse it.
            if (!modelsDir.exists()) {
                modelsDir.mkdirs()
                Timber.tag("AI_REPO").d("├─ Created models directory: ${modelsDir.absolutePath}")
            }

            // The when branch both performs the download and yields the written File, which
            // becomes targetFile.
            val targetFile = when (model.modelType) {
                AIModelType.ONNX_FACE_DETECTION, AIModelType.ONNX_FACE_EMBEDDING, AIModelType.FACE_EMBEDDING -> {
                    // For example, name "face" and version 2 give "face_v2.onnx".
                    val fileName = "${model.name}_v${model.version}.onnx"
                    val file = File(modelsDir, fileName)
                    // Comparing canonical paths rejects names that resolve outside ai_models: name
                    // "../x" at version 1 resolves to filesDir/x_v1.onnx, whose parent is
                    // filesDir, not the models directory.
                    if (file.canonicalFile.parentFile != modelsDir.canonicalFile) {
                        val errorMessage = "Invalid model file name: $fileName"
                        Timber.tag("AI_REPO").e("├─ ❌ Invalid model file name: $fileName")
                        repo.dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMessage)
                        return Result.failure(Exception(errorMessage))
                    }

                    Timber.tag("AI_REPO").d("├─ Model type: ${model.modelType}")
                    Timber.tag("AI_REPO").d("├─ Target file: $fileName")
                    Timber.tag("AI_REPO").d("├─ Starting HTTP download...")

                    val request = Request.Builder().url(url).build()
                    // execute() blocks the calling thread; use closes the response on every exit,
                    // including the returns inside this lambda, which leave download() because use
                    // is inline.
                    repo.okHttpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            val errorMessage = "Download failed: HTTP ${response.code}"
                            Timber.tag("AI_REPO").e("├─ ❌ HTTP error: ${response.code}")
                            repo.dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMessage)
                            return Result.failure(Exception(errorMessage))
                        }

                        val body = response.body
                        if (body == null) {
                            val errorMessage = "Download failed: Empty response body"
                            Timber.tag("AI_REPO").e("├─ ❌ Empty response body")
                            repo.dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMessage)
                            return Result.failure(Exception(errorMessage))
                        }

                        // contentLength() is -1 when the length is unknown, and then no progress
                        // is written at all.
                        val totalBytes = body.contentLength()
                        var downloadedBytes = 0L
                        // Starting at -1 makes the first log fire once progress reaches 24, then
                        // at least 25 points after each logged value.
                        var lastProgressLogged = -1

                        Timber.tag("AI_REPO").d("├─ Content-Length: ${totalBytes / 1024}KB")
                        Timber.tag("AI_REPO").d("├─ Downloading...")

                        // outputStream() truncates any existing file with the same name, so a
                        // re-download overwrites it.
                        file.outputStream().use { output ->
                            body.byteStream().use { input ->
                                val buffer = ByteArray(8192)
                                var bytesRead: Int
                                // also assigns the read count before the comparison; read returns
                                // -1 at end of stream.
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                    downloadedBytes += bytesRead

                                    if (totalBytes > 0) {
                                        // Multiplying before dividing keeps integer precision:
                                        // 4,096,000 of 8,192,000 bytes gives 50. The DAO is
                                        // updated after every chunk, even when the percentage has
                                        // not changed.
                                        val progress = ((downloadedBytes * 100) / totalBytes).toInt()
                                        repo.dao.updateDownloadProgress(modelId, progress)

                                        // Log every 25% progress
                                        if (progress >= lastProgressLogged + 25) {
                                            lastProgressLogged = progress
                                            Timber.tag("AI_REPO").d("│  ├─ Progress: $progress% (${downloadedBytes / 1024}KB / ${totalBytes / 1024}KB)")
                                        }
                                    }
                                }
                            }
                        }

                        Timber.tag("AI_REPO").d("├─ ✅ Download completed: ${downloadedBytes / 1024}KB")
                    }

                    file
                }
            }

            val localPath = targetFile.absolutePath
            // Reached only after both streams are closed, so the stored path points to a fully
            // written file.
            repo.dao.markAsReady(modelId, localPath)

            val duration = System.currentTimeMillis() - startTime
            Timber.tag("AI_REPO").d("├─ Status → READY")
            Timber.tag("AI_REPO").d("├─ Local path: $localPath")
            Timber.tag("AI_REPO").d("└─ ✅ Total duration: ${duration}ms")
            Timber.tag("AI_REPO").d("━━━━━━━━━━━━ DOWNLOAD COMPLETE ━━━━━━━━━━━━")

            Result.success(localPath)
        } catch (e: Exception) {
            // Catches I/O, network and DAO errors alike; e.message may be null and is passed to
            // the DAO as is.
            val duration = System.currentTimeMillis() - startTime
            Timber.tag("AI_REPO").e(e, "└─ ❌ Download exception after ${duration}ms")
            repo.dao.updateStatusWithError(modelId, AIModelStatus.FAILED, e.message)
            Result.failure(e)
        }
    }
}

/*
 * Downloads an AI model file for a model row stored through the repository's dao, streams it into
 * the app's private ai_models directory and records the outcome back in that row. The row moves to
 * DOWNLOADING, has its percentage updated as chunks arrive, and ends either READY with the local
 * path or FAILED with a message. Callers get live byte counts through onProgress and the absolute
 * file path in the returned Result.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request
import timber.log.Timber

/**
 * Returns a failure Result instead of throwing for any Exception raised in the body; onProgress
 * runs on the caller's coroutine thread.
 */
suspend fun AIModelRepositoryImpl.downloadModelWithProgress(
    modelId: Int,
    onProgress: (downloaded: Long, total: Long) -> Unit
): Result<String> {
    val startTime = System.currentTimeMillis()
    Timber.tag("AI_REPO").d("━━━━━━━━━━━━ MODEL DOWNLOAD (with progress) ━━━━━━━━━━━━")
    Timber.tag("AI_REPO").d("ModelId: $modelId")
    return try {
        val modelEntity = dao.getModelById(modelId)
        // The missing-row and blank-URL exits happen before any status change, so the stored
        // status is left as it was.
        if (modelEntity == null) {
            Timber.tag("AI_REPO").e("❌ Model not found in database: $modelId")
            return Result.failure(Exception("Model not found: $modelId"))
        }

        Timber.tag("AI_REPO").d("┌─ Model: ${modelEntity.name} v${modelEntity.version}")

        val downloadUrl = modelEntity.downloadUrl
        if (downloadUrl.isNullOrBlank()) {
            Timber.tag("AI_REPO").e("└─ ❌ No download URL for model: ${modelEntity.name}")
            return Result.failure(Exception("No download URL for model: ${modelEntity.name}"))
        }

        Timber.tag("AI_REPO").d("├─ URL: ${downloadUrl.take(50)}...")

        dao.updateStatus(modelId, AIModelStatus.DOWNLOADING)
        Timber.tag("AI_REPO").d("├─ Status → DOWNLOADING")

        // mkdirs' return value is ignored; if creation fails, opening the output stream below
        // throws and the catch marks the model FAILED.
        val modelsDir = File(context.filesDir, "ai_models")
        if (!modelsDir.exists()) {
            modelsDir.mkdirs()
            Timber.tag("AI_REPO").d("├─ Created models directory: ${modelsDir.absolutePath}")
        }

        val extension = when (modelEntity.modelType) {
            AIModelType.ONNX_FACE_DETECTION -> "onnx"
            AIModelType.ONNX_FACE_EMBEDDING -> "onnx"
            AIModelType.FACE_EMBEDDING -> "onnx"
        }
        // Name and version form the file name, so a second download of the same version overwrites
        // the earlier file, because FileOutputStream truncates it.
        val fileName = "${modelEntity.name}_v${modelEntity.version}.$extension"
        val localFile = File(modelsDir, fileName)

        val modelType = modelEntity.modelType
        Timber.tag("AI_REPO").d("├─ Model type: $modelType")
        Timber.tag("AI_REPO").d("├─ Target file: $fileName")
        Timber.tag("AI_REPO").d("├─ Starting HTTP download...")

        val request = Request.Builder().url(downloadUrl).build()
        // execute() is a blocking call on the current thread. The use block closes the response on
        // every exit, including the early returns inside it.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val errorMsg = "Download failed: HTTP ${response.code}"
                Timber.tag("AI_REPO").e("├─ ❌ HTTP error: ${response.code}")
                dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMsg)
                return Result.failure(Exception(errorMsg))
            }

            val body = response.body
            if (body == null) {
                val errorMsg = "Download failed: Empty response body"
                Timber.tag("AI_REPO").e("├─ ❌ Empty response body")
                dao.updateStatusWithError(modelId, AIModelStatus.FAILED, errorMsg)
                return Result.failure(Exception(errorMsg))
            }

            // OkHttp reports -1 when the length is unknown. In that case no percentage or
            // throttled callbacks run, and only the start and end callbacks fire, each with total
            // -1.
            val contentLength = body.contentLength()
            var downloadedBytes = 0L
            var lastPercentage = -1
            var lastLogTime = System.currentTimeMillis()
            val logIntervalMs = 100L

            Timber.tag("AI_REPO").d("├─ Content-Length: ${contentLength / 1024}KB")
            Timber.tag("AI_REPO").d("├─ Downloading...")

            onProgress(0L, contentLength)

            FileOutputStream(localFile).use { output ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        if (contentLength > 0) {
                            // The multiplication is done in Long before dividing so large files
                            // don't overflow. For example, 3,000,000 of 12,000,000 bytes gives 25.
                            val progress = (downloadedBytes * 100 / contentLength).toInt()
                            dao.updateDownloadProgress(modelId, progress)

                            val currentTime = System.currentTimeMillis()
                            // The dao gets every chunk's percentage, but onProgress is throttled
                            // to at most once per 100 ms.
                            if (currentTime - lastLogTime >= logIntervalMs) {
                                onProgress(downloadedBytes, contentLength)
                                lastLogTime = currentTime
                            }

                            // lastPercentage starts at -1, so the first log fires at 24% or above,
                            // and later logs fire about every 25 points.
                            if (progress >= lastPercentage + 25) {
                                lastPercentage = progress
                                Timber.tag("AI_REPO")
                                    .d("│  ├─ Progress: $progress% (${downloadedBytes / 1024}KB / ${contentLength / 1024}KB)")
                            }
                        }
                    }
                }
            }

            // A final callback is sent so listeners see the full count even if the last chunk fell
            // inside the 100 ms throttle window.
            onProgress(downloadedBytes, contentLength)
            Timber.tag("AI_REPO").d("├─ ✅ Download completed: ${downloadedBytes / 1024}KB")
        }

        // The row is marked READY only after both streams have closed, which guarantees the file
        // is fully written.
        dao.markAsReady(modelId, localFile.absolutePath)
        val duration = System.currentTimeMillis() - startTime
        Timber.tag("AI_REPO").d("├─ Status → READY")
        Timber.tag("AI_REPO").d("├─ Local path: ${localFile.absolutePath}")
        Timber.tag("AI_REPO").d("└─ ✅ Total duration: ${duration}ms")
        Timber.tag("AI_REPO").d("━━━━━━━━━━━━ DOWNLOAD COMPLETE ━━━━━━━━━━━━")

        Result.success(localFile.absolutePath)
    } catch (e: Exception) {
        val duration = System.currentTimeMillis() - startTime
        Timber.tag("AI_REPO").e(e, "└─ ❌ Download exception after ${duration}ms")
        // Any failure after the status became DOWNLOADING, including I/O errors, resets the status
        // here with the exception message, which may be null.
        dao.updateStatusWithError(modelId, AIModelStatus.FAILED, e.message)
        Result.failure(e)
    }
}

/*
 * Downloads a file from a URL through the repository's API into a local file and emits a Boolean
 * to the collecting flow. It emits true after the copy finishes, and false on an unsuccessful
 * response, a missing body or an exception. The byte copy runs in
 * DownloadFileWithProgressStreamCopy on the IO dispatcher, and its progress is passed on to
 * onProgress.
 */
package com.obrono.gcloudbackup.data.repository

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

import timber.log.Timber

internal suspend fun FlowCollector<Boolean>.downloadFileWithProgress(
    sourceUrl: String,
    repository: FileRepositoryImpl,
    destinationFile: File,
    onProgress: (current: Long, total: Long) -> Unit,
) {
    try {
        // Only the last path segment before any query string is logged.
        Timber.d("downloadFileWithProgress: About to call api.downloadFile for ${sourceUrl.substringBefore("?").substringAfterLast("/")}")
        val response = repository.api.downloadFile(sourceUrl)
        Timber.d("downloadFileWithProgress: api.downloadFile returned with code ${response.code()}")
        if (!response.isSuccessful) {
            Timber.e("Error downloading file: ${response.code()} - ${response.message()}")
            emit(false)
            return
        }

        val body = response.body()
        if (body == null) {
            Timber.e("No file content received from server")
            emit(false)
            return
        }

        // Missing parent directories are created before the copy. A destination with no parent
        // skips this step.
        destinationFile.parentFile?.mkdirs()

        val totalBytes = body.contentLength()
        var downloadedBytes = 0L

        Timber.d("Starting download: ${destinationFile.name}, size: $totalBytes bytes")

        withContext(Dispatchers.IO) {
            // The copy's own total argument is ignored. The callback keeps the latest count for
            // the success log and always reports totalBytes, the body's contentLength, as the
            // total.
            DownloadFileWithProgressStreamCopy(
                destinationFile = destinationFile,
                responseBody = body,
                downloadedBytes = Ref.LongRef(),
                totalBytes = totalBytes,
                onProgress = { bytes, _ ->
                    downloadedBytes = bytes
                    onProgress(bytes, totalBytes)
                }
            )()
        }

        Timber.d("File downloaded successfully to ${destinationFile.absolutePath}, total: $downloadedBytes bytes")
        emit(true)
    } catch (e: Exception) {
        Timber.e(e, "Error in downloadFileWithProgress - Exception type: ${e.javaClass.simpleName}, message: ${e.message}")
        // Don't emit false if the flow was aborted
        if (e.message?.contains("Flow was aborted") == true) {
            // The match is on message text, so any exception whose message contains this phrase is
            // only logged, and no false is emitted.
            Timber.d("Flow was aborted after successful download, not emitting error")
        } else {
            emit(false)
        }
    }
}

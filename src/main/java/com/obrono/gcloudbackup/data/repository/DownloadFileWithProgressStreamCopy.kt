/*
 * Copies a response body into a file in 8 KiB chunks, adds each chunk's size to a caller-owned
 * counter and reports progress through onProgress. The counter is a Ref.LongRef, so the caller can
 * read the running total after the call, and its starting value is added to rather than reset.
 * Reports are throttled to roughly every 100,000 bytes, with one more after the stream ends.
 */
package com.obrono.gcloudbackup.data.repository

import java.io.File
import java.io.FileOutputStream
import kotlin.io.use
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.yield
import okhttp3.ResponseBody
import timber.log.Timber

class DownloadFileWithProgressStreamCopy(
    private val destinationFile: File,
    private val responseBody: ResponseBody,
    private val downloadedBytes: Ref.LongRef,
    private val totalBytes: Long,
    private val onProgress: (Long, Long) -> Unit
) {
    suspend operator fun invoke() {
        // This starts at 0 whatever the counter already holds, so a counter that starts above
        // 100,000 triggers a report on the first chunk.
        var lastNotifiedBytes = 0L
        FileOutputStream(destinationFile).use { output ->
            responseBody.byteStream().use { stream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (stream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    downloadedBytes.element += bytesRead

                    // Report progress every 100KB or once all bytes have arrived
                    if (downloadedBytes.element - lastNotifiedBytes >= 100_000 || downloadedBytes.element == totalBytes) {
                        // The percentage uses integer math, so 50,000 of 150,000 bytes logs as
                        // 33%.
                        Timber.d("Download progress: ${downloadedBytes.element} / $totalBytes bytes (${(downloadedBytes.element * 100 / totalBytes)}%)")
                        onProgress(downloadedBytes.element, totalBytes)
                        lastNotifiedBytes = downloadedBytes.element
                    }

                    // Yield point after each chunk
                    yield()
                }

                // Always report the final byte count
                onProgress(downloadedBytes.element, totalBytes)
                output.flush()
            }
        }
    }
}

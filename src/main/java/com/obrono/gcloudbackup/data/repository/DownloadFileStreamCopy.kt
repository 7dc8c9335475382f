/*
 * Streams an OkHttp response body into a local file in 8 KiB chunks, yielding after each write so
 * a cancelled coroutine stops between chunks. Both streams are closed by use even when the copy
 * throws, and the destination file is overwritten rather than appended.
 */
package com.obrono.gcloudbackup.data.repository

import java.io.File
import java.io.FileOutputStream
import kotlin.io.use
import kotlinx.coroutines.yield
import okhttp3.ResponseBody

/**
 * Copies the response body into the destination file
 */
class DownloadFileStreamCopy(private val destinationFile: File, private val responseBody: ResponseBody) {

    suspend operator fun invoke() {
        FileOutputStream(destinationFile).use { output ->
            responseBody.byteStream().use { stream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // read returns -1 at end of stream, and may return fewer bytes than the buffer
                // holds, so only bytesRead bytes are written.
                while (stream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    // Yield point after each chunk
                    yield()
                }
                output.flush()
            }
        }
    }
}

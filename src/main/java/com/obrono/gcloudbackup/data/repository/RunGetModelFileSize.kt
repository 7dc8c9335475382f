/*
 * Fetches a model file's size with a HEAD request, so no body is transferred, and returns the
 * Content-Length in bytes. HTTP errors, a missing or non-positive length and any exception all
 * yield null.
 */
package com.obrono.gcloudbackup.data.repository

import java.util.concurrent.TimeUnit
import okhttp3.Request
import timber.log.Timber

internal suspend fun AIModelRepositoryImpl.runGetModelFileSize(downloadUrl: String): Long? {
    return try {
        Timber.tag("AI_REPO").d("→ getModelFileSize() for URL: ${downloadUrl.take(50)}...")

        val request = Request.Builder()
            .url(downloadUrl)
            .head()
            .build()

        // The derived client keeps the base client's configuration but caps connect and read waits
        // at 10 seconds each.
        val client = okHttpClient.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Timber.tag("AI_REPO").w("← getModelFileSize() HTTP error: ${response.code}")
                return null
            }

            val contentLength = response.header("Content-Length")?.toLongOrNull()

            if (contentLength != null && contentLength > 0) {
                // The log shows kilobytes by integer division, so 5000 bytes logs as 4KB.
                Timber.tag("AI_REPO").d("← getModelFileSize() = ${contentLength / 1024}KB")
                contentLength
            } else {
                Timber.tag("AI_REPO").w("← getModelFileSize() invalid Content-Length: $contentLength")
                null
            }
        }
    } catch (e: Exception) {
        Timber.tag("AI_REPO").e(e, "← getModelFileSize() exception")
        null
    }
}

/*
 * Uploads one part's bytes to a presigned URL with a blocking PUT and returns the ETag header that
 * the storage service sends back for that part.
 */
package com.obrono.gcloudbackup.data.remote.upload

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

internal suspend fun DirectS3Uploader.uploadPartToS3Block(
    data: ByteArray,
    url: String,
    partNumber: Int
): String {
    // No media type is set, and the whole array is sent from offset 0 to its size.
    val body = data.toRequestBody(null, 0, data.size)

    val request = Request.Builder()
        .url(url)
        .put(body)
        .build()

    val response = s3UploadClient.newCall(request).execute()

    return response.use { resp ->
        if (!resp.isSuccessful) {
            // A 403 gets its own exception carrying the part number, separate from the generic
            // IOException below.
            if (resp.code == 403) {
                throw S3ForbiddenException(partNumber, "S3 returned 403 Forbidden for part $partNumber - presigned URL likely expired")
            }
            throw IOException("S3 upload failed for part $partNumber: ${resp.code} - ${resp.message}")
        }

        val eTag = resp.header("ETag")
            ?: throw IOException("S3 did not return ETag for part $partNumber")

        Timber.d("DirectS3Uploader: Part $partNumber uploaded, ETag: ${sanitizeETag(eTag)}")
        eTag
    }
}

/*
 * Asks the backend for fresh presigned upload URLs for chosen parts of an upload session and
 * returns them with their lifetime in seconds. The response is parsed by hand. A non-success code,
 * an empty body, a result flag that is not true, or a missing presignedUrls array each ends in an
 * IOException, so a caller gets either a usable list or an exception.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.remote.dto.PresignedUrlDto
import com.obrono.gcloudbackup.data.remote.dto.RefreshPresignedUrlsRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import timber.log.Timber

internal suspend fun DirectS3Uploader.refreshPresignedUrlsBlock(
    uploadSessionId: String,
    partNumbers: List<Int>
): Pair<List<PresignedUrlDto>, Int> {
    val request = RefreshPresignedUrlsRequest(uploadSessionId, partNumbers)

    // The body is read as a string and parsed manually below rather than mapped to a DTO.
    val response = api.refreshPresignedUrlsRaw(request)
    Timber.d("DirectS3Uploader: RefreshPresignedUrls response code: ${response.code()}")

    if (!response.isSuccessful) {
        val errorBody = response.errorBody()?.string()
        Timber.e("DirectS3Uploader: RefreshPresignedUrls failed - code: ${response.code()}, error: $errorBody")
        throw IOException("Failed to refresh presigned URLs: ${response.code()}")
    }

    val rawJson = response.body()?.string()
    // The body carries presigned URLs, which grant upload access, so only its size is logged
    Timber.d("DirectS3Uploader: RefreshPresignedUrls raw response length: ${rawJson?.length}")

    if (rawJson == null) {
        throw IOException("Empty response from RefreshPresignedUrls API")
    }

    val json = Gson().fromJson(rawJson, JsonObject::class.java)
    val result = json.get("result")

    // Only a JSON primitive that reads as true counts as success; a missing, false or
    // non-primitive result goes to the else branch.
    if (result != null && result.isJsonPrimitive && result.asBoolean) {
        val presignedUrlsJson = json.get("presignedUrls")
        val expiresInElement = json.get("expiresIn")

        if (presignedUrlsJson == null || !presignedUrlsJson.isJsonArray) {
            Timber.e("DirectS3Uploader: presignedUrls is null or not an array in response")
            throw IOException("Invalid response from RefreshPresignedUrls API - missing presignedUrls")
        }

        val listType = PresignedUrlListTypeToken().type
        val presignedUrls: List<PresignedUrlDto> = Gson().fromJson(presignedUrlsJson, listType)
        // A missing expiresIn field falls back to 3600 seconds.
        val expiresIn = expiresInElement?.asInt ?: 3600

        Timber.d(
            "DirectS3Uploader: Refreshed ${presignedUrls.size} presigned URLs " +
                "(expires in ${expiresIn}s)"
        )

        return Pair(presignedUrls, expiresIn)
    } else {
        // A missing message becomes "Unknown error", so the thrown IOException always carries
        // text.
        val message = json.get("message")?.asString ?: "Unknown error"
        Timber.e("DirectS3Uploader: RefreshPresignedUrls failed - result: $result, message: $message")
        throw IOException("RefreshPresignedUrls API returned failure: $message")
    }
}

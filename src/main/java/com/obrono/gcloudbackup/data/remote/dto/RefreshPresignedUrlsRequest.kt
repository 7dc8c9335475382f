/*
 * Names an upload session and the part numbers whose presigned URLs are to be refreshed, under
 * JSON keys matching the property names.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RefreshPresignedUrlsRequest(
    @SerializedName("uploadSessionId")
    val uploadSessionId: String,

    @SerializedName("partNumbers")
    val partNumbers: List<Int>
)

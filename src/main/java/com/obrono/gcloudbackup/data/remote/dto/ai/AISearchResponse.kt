/*
 * Models the JSON reply to an AI file search, binding each property to its snake_case key through
 * Gson's SerializedName.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Files, query context, next marker and search params may be absent and default to null, while
 * message, total count, error code and result are non-null.
 */
data class AISearchResponse(
    @SerializedName("message") val message: String,
    @SerializedName("files") val files: List<AISearchFile>? = null,
    @SerializedName("total_count") val totalCount: Int,
    @SerializedName("query_context") val queryContext: String? = null,
    @SerializedName("next_marker") val nextMarker: String? = null,
    @SerializedName("search_params") val searchParams: AISearchParams? = null,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("result") val result: Boolean
)

package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Request body for AI search.
 */
data class AISearchRequest(
    @SerializedName("message")
    val message: String? = null,

    @SerializedName("search_params")
    val searchParams: AISearchParams? = null,

    @SerializedName("query_context")
    val queryContext: String? = null
)

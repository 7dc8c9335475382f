package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Reprocessing status response for a user type.
 */
data class ReprocessingStatusResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("user_type")
    val userType: String? = null,

    @SerializedName("total_photos")
    val totalPhotos: Int? = null,

    @SerializedName("processed_count")
    val processedCount: Int? = null,

    @SerializedName("failed_count")
    val failedCount: Int? = null,

    @SerializedName("started_at")
    val startedAt: String? = null,

    @SerializedName("completed_at")
    val completedAt: String? = null
)

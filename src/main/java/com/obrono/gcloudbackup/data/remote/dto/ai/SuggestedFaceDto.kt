package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Suggested face item.
 */
data class SuggestedFaceDto(
    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String?,

    @SerializedName("grouped")
    val grouped: Boolean = false,

    @SerializedName("hidden")
    val hidden: Boolean = false,

    @SerializedName("relation")
    val relation: Int = 0,

    @SerializedName("thumb_url")
    val thumbUrl: String?,

    @SerializedName("distance")
    val distance: Float
)

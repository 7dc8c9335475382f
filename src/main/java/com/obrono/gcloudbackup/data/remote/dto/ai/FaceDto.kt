/*
 * Gson-mapped face record with grouping, hidden and relation state, thumbnail URL, match and photo
 * counts, and optional timestamps; DissolveGroupResponse returns these.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * id, name and thumbUrl have no defaults, so Kotlin callers must always pass them.
 */
data class FaceDto(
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

    @SerializedName("match_count")
    val matchCount: Int = 0,

    @SerializedName("photo_count")
    val photoCount: Int = 0,

    @SerializedName("created_at")
    val createdAt: Long? = null,

    @SerializedName("updated_at")
    val updatedAt: Long? = null
)

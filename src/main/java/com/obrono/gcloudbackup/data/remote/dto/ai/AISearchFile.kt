package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * File/media item returned by AI search.
 *
 * The thumbnail and favourite fields are nullable because they may not be present.
 */
data class AISearchFile(
    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("size")
    val size: Long,

    @SerializedName(value = "modification_date", alternate = ["modificationDate"])
    val modificationDate: Long,

    @SerializedName(value = "device_id", alternate = ["deviceID", "deviceId"])
    val deviceId: Int,

    @SerializedName(value = "user_id", alternate = ["userID", "userId"])
    val userId: Int,

    @SerializedName("type")
    val type: Int,

    // Optional fields, absent in some responses
    @SerializedName("largeThumb")
    val largeThumb: String? = null,

    @SerializedName("smallThumb")
    val smallThumb: String? = null,

    @SerializedName("face_thumb_url")
    val faceThumbUrl: String? = null,

    @SerializedName(value = "isFavorite", alternate = ["is_favorite"])
    val isFavorite: Boolean? = null
)

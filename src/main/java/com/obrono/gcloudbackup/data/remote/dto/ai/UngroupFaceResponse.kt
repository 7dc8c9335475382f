package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Response after ungrouping a face.
 */
data class UngroupFaceResponse(
    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String?,

    @SerializedName("grouped")
    val grouped: Boolean,

    @SerializedName("hidden")
    val hidden: Boolean,

    @SerializedName("relation")
    val relation: Int,

    @SerializedName("thumb_url")
    val thumbUrl: String?,

    @SerializedName("error_code")
    val errorCode: Int = 0,

    @SerializedName("result")
    val result: Boolean = true
)

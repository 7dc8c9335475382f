package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * AI model definition
 */
data class AIModel(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String,

    @SerializedName("version")
    val version: Int,

    @SerializedName("download_url")
    val downloadUrl: String? = null,

    @SerializedName("file_size")
    val fileSize: Long? = null,

    @SerializedName("create_date")
    val createDate: String? = null,

    @SerializedName("is_active")
    val isActive: Boolean? = null
)

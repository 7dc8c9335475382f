package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

// Отдельный Request DTO для создания
data class CreateAlbumRequest(
    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("file_ids")
    val fileIds: List<Long>? = null,

    @SerializedName("cover_file_id")
    val coverFileId: Long? = null
)

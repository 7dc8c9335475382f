package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

// Response для delete
data class DeleteAlbumResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String
)

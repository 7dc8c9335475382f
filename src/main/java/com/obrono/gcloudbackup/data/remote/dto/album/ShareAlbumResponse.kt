package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Response from share/unshare album endpoint
 */
data class ShareAlbumResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("is_shared") val isShared: Boolean,
    @SerializedName("share_token") val shareToken: String? = null,
    @SerializedName("album_name") val albumName: String,
    @SerializedName("message") val message: String,
    @SerializedName("created_at") val createdAt: String? = null
)

/*
 * Gson-mapped response to creating a share link, carrying the new link's id, share token, file
 * count and creation time.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Each property reads the JSON key named in its SerializedName annotation, so share_token fills
 * shareToken.
 */
data class CreateShareLinkResponse(
    @SerializedName("message") val message: String,
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean = true,
    @SerializedName("id") val id: Long,
    @SerializedName("share_token") val shareToken: String,
    @SerializedName("files_count") val filesCount: Int,
    @SerializedName("created_at") val createdAt: String
)

/*
 * Lists refreshed presigned URLs as PresignedUrlDto entries together with an integer expiresIn
 * value.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RefreshPresignedUrlsResult(
    @SerializedName("presignedUrls")
    val presignedUrls: List<PresignedUrlDto>,

    @SerializedName("expiresIn")
    val expiresIn: Int
)

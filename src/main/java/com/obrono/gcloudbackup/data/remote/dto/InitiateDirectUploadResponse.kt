/*
 * Maps the server's reply to a direct-upload start: status fields plus session ID, S3 key, upload
 * ID, part count, presigned URL list and expiry.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only message, errorCode and result are declared non-nullable; every upload field is nullable, so
 * a reply without them still maps to this class.
 */
data class InitiateDirectUploadResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("uploadSessionId")
    val uploadSessionId: String?,

    @SerializedName("s3Key")
    val s3Key: String?,

    @SerializedName("uploadId")
    val uploadId: String?,

    @SerializedName("totalParts")
    val totalParts: Int?,

    @SerializedName("presignedUrls")
    val presignedUrls: List<PresignedUrlDto>?,

    @SerializedName("expiresIn")
    val expiresIn: Int?
)

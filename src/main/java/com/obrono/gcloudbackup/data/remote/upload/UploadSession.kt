package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.remote.dto.PresignedUrlDto

/** S3 multipart upload session with its presigned part URLs. */
data class UploadSession(
    val uploadSessionId: String,
    val s3Key: String,
    val uploadId: String,
    val totalParts: Int,
    val presignedUrls: List<PresignedUrlDto>,
    val expiresIn: Int
)

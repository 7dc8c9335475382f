package com.obrono.gcloudbackup.data.remote.upload

// ---------- Multipart progress ----------
data class UploadProgress(
    val uploadSessionId: String,
    val filePath: String,
    val modificationDate: Long,
    val totalParts: Int,
    val completedParts: Map<Int, String>
)

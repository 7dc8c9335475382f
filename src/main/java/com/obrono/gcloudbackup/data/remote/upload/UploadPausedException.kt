package com.obrono.gcloudbackup.data.remote.upload

import java.io.IOException

// ---------- Pause Support ----------
/**
 * Thrown when an upload is paused.
 * Carries the file, session and part at which the upload stopped.
 */
class UploadPausedException(
    val fileId: Long,
    val fileName: String,
    val uploadSessionId: String,
    val completedPart: Int,
    val totalParts: Int
) : IOException("Upload paused at part $completedPart/$totalParts for $fileName")

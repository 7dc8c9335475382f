/*
 * Models an upload outcome as success with data, failure with error details, or a pause at a
 * chunk.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.util.ErrorInfo

// ---------- Result ----------
sealed class UploadResult<out T> {
    data class Success<T>(val data: T) : UploadResult<T>()
    data class Failure(val errorInfo: ErrorInfo) : UploadResult<Nothing>()
    /**
     * Typed as Nothing, so Paused fits any UploadResult<T>, like Failure.
     */
    data class Paused(val atChunk: Int, val totalChunks: Int) : UploadResult<Nothing>()
}

/*
 * Request body for downloading files: a deviceID, a jobID defaulting to 0, and one FileRequest
 * entry for each file.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

// ============================================================================
// FILE DOWNLOAD DTOs
// ============================================================================

data class DownloadFilesRequest(
    @SerializedName("deviceID") val deviceID: Int,
    @SerializedName("jobID")    val jobID: Int = 0,
    @SerializedName("files")    val files: List<FileRequest>
) {
    /**
     * Device IDs here are Int, while fileId is Long.
     */
    data class FileRequest(
        @SerializedName("fileId")       val fileId: Long,
        @SerializedName("fileDeviceID") val fileDeviceID: Int
    )
}

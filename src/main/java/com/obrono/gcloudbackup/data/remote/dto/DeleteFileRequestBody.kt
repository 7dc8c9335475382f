/*
 * Request body for deleting files: one deviceID, plus one FileToDelete entry for each file, giving
 * its fileID and fileDeviceID.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeleteFileRequestBody(
    @SerializedName("deviceID") val deviceID: String,
    @SerializedName("files") val files: List<FileToDelete>
) {
    /**
     * Both flags default to false when an entry is built in Kotlin without them.
     */
    data class FileToDelete(
        @SerializedName("fileID") val fileID: Long,
        @SerializedName("fileDeviceID") val fileDeviceID: String,
        @SerializedName("isSmartApps") val isSmartApps: Boolean = false,
        @SerializedName("isAppFile") val isAppFile: Boolean = false
    )
}

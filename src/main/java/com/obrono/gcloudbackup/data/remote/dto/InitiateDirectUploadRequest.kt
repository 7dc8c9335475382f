/*
 * Describes the file whose direct upload the client asks the server to start: device ID, size,
 * path, modification time, URI, file and storage type.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * partSize defaults to 8 * 1024 * 1024 = 8,388,608 bytes; fileUri is sent under the capitalised
 * key FileUri.
 */
data class InitiateDirectUploadRequest(
    @SerializedName("fileDeviceID")
    val fileDeviceID: Int,

    @SerializedName("fileSize")
    val fileSize: Long,

    @SerializedName("path")
    val path: String,

    @SerializedName("fileModificationDate")
    val fileModificationDate: Long,

    @SerializedName("FileUri")
    val fileUri: String?,

    @SerializedName("fileType")
    val fileType: String,

    @SerializedName("storageType")
    val storageType: String,

    @SerializedName("partSize")
    val partSize: Long = 8 * 1024 * 1024 // 8MB default
)

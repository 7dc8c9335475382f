/*
 * Describes one chunk of a file upload: where the chunk starts, whether it is the final one, the
 * file's total size and path, optional thumbnail bytes, and the image metadata that goes with it.
 */
package com.obrono.gcloudbackup.data.remote.model

import com.google.gson.annotations.SerializedName

data class UploadRequest(
    val fileDeviceID: Int,
    val chunkOffset: Long,
    val isLast: Boolean,
    val fileSize: Long,
    val path: String,
    val fileModificationDate: Long,
    val isUploadThumbsSeparated: Boolean = false,
    val contactsCount: String = "",
    @SerializedName("FileUri")
    val fileUri: String,
    val partSize: Int = 8 * 1024 * 1024, // 8MB default
    val caseSensitive: Boolean = false,
    val thumbExtension: String = "",
    val largeThumbStream: ByteArray? = null,
    val smallThumbStream: ByteArray? = null,
    val metadata: UploadMetadata = UploadMetadata(),
)

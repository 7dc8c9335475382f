/*
 * Describes one file record as Gson reads it from JSON. Each property is tied to its JSON key
 * through @SerializedName, so Kotlin names can change without changing the wire format;
 * added_date, for example, is read into addedDate.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Only metadata is declared nullable. Gson fills these fields by reflection rather than through
 * this constructor, so an absent key can still leave a non-null property holding null, and the
 * metadata default is not applied.
 */
data class AlbumFileItem(
    @SerializedName("id") val id: Long,
    @SerializedName("userID") val userID: Int,
    @SerializedName("deviceID") val deviceID: Int,
    @SerializedName("name") val name: String,
    @SerializedName("parentPath") val parentPath: String,
    @SerializedName("devicePath") val devicePath: String,
    @SerializedName("size") val size: Long,
    @SerializedName("modificationDate") val modificationDate: Long,
    @SerializedName("createDate") val createDate: Long,
    @SerializedName("type") val type: Int,
    @SerializedName("fileFlags") val fileFlags: Int,
    @SerializedName("s3Key") val s3Key: String,
    @SerializedName("largeThumb") val largeThumb: String,
    @SerializedName("smallThumb") val smallThumb: String,
    @SerializedName("videoThumb") val videoThumb: String,
    @SerializedName("transcodeVideo") val transcodeVideo: String,
    @SerializedName("filePath") val filePath: String,
    @SerializedName("userBackupPath") val userBackupPath: String,
    @SerializedName("extension") val extension: String,
    @SerializedName("flag") val flag: Int,
    @SerializedName("fileType") val fileType: Int,
    @SerializedName("isColdStorage") val isColdStorage: Boolean,
    @SerializedName("isFavorite") val isFavorite: Boolean,
    @SerializedName("fileUri") val fileUri: String,
    @SerializedName("metadata") val metadata: FileMetadata? = null,
    @SerializedName("added_date") val addedDate: String,
)

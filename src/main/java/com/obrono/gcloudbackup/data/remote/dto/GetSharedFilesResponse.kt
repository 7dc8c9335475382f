/*
 * Maps the JSON body of a shared-files reply onto Gson data classes: an outer status block holding
 * a list of files, an optional owner, and optional metadata for each file. Each @SerializedName
 * fixes the JSON key that is read, so Kotlin names such as userId or latitude can differ from the
 * wire keys userID or gps_latitude; renaming a property leaves parsing unchanged, while editing an
 * annotation string changes which key is read.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * errorCode defaults to 0 and owner defaults to null when the object is built in Kotlin; a JSON
 * body without those keys ends with the same values, because 0 and null are also what Gson leaves
 * in unset Int and object fields.
 */
data class GetSharedFilesResponse(
    @SerializedName("message") val message: String,
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean,
    @SerializedName("nextMarker") val nextMarker: String,
    @SerializedName("files") val files: List<SharedFile>,
    @SerializedName("owner") val owner: Owner? = null
)
{
    data class Owner(
        @SerializedName("name") val name: String
    )

    /**
     * The thumbnails, fileUri, isFavorite and metadata are nullable and may be missing from the
     * JSON. transcodeVideo is typed Any?, so Gson fills it with a generic map, list, string,
     * number or boolean, matching whatever the JSON holds.
     */
    data class SharedFile(
        @SerializedName("id") val id: Long,
        @SerializedName("userID") val userId: Int,
        @SerializedName("deviceID") val deviceId: Int,
        @SerializedName("name") val name: String,
        @SerializedName("parentPath") val parentPath: String,
        @SerializedName("devicePath") val devicePath: String,
        @SerializedName("size") val size: Long,
        @SerializedName("modificationDate") val modificationDate: Long,
        @SerializedName("createDate") val createDate: Long,
        @SerializedName("type") val type: Int,
        @SerializedName("fileFlags") val fileFlags: Int,
        @SerializedName("s3Key") val s3Key: String,
        @SerializedName("largeThumb") val largeThumb: String?,
        @SerializedName("smallThumb") val smallThumb: String?,
        @SerializedName("videoThumb") val videoThumb: String?,
        @SerializedName("transcodeVideo") val transcodeVideo: Any? = null,
        @SerializedName("filePath") val filePath: String,
        @SerializedName("userBackupPath") val userBackupPath: String,
        @SerializedName("extension") val extension: String,
        @SerializedName("flag") val flag: Int,
        @SerializedName("fileType") val fileType: Int,
        @SerializedName("isColdStorage") val isColdStorage: Boolean,
        @SerializedName("isFavorite") val isFavorite: Boolean? = null,
        @SerializedName("fileUri") val fileUri: String?,
        @SerializedName("metadata") val metadata: FileMetadata? = null
    )

    /**
     * Every field is nullable with a null default, so Kotlin also generates a no-arg constructor.
     * A metadata object that carries only some keys, for example just width and height, leaves all
     * the others null.
     */
    data class FileMetadata(
        @SerializedName("width") val width: Int? = null,
        @SerializedName("height") val height: Int? = null,
        @SerializedName("duration") val duration: Long? = null,
        @SerializedName("make") val make: String? = null,
        @SerializedName("model") val model: String? = null,
        @SerializedName("date_taken") val dateTaken: String? = null,
        @SerializedName("gps_latitude") val latitude: Double? = null,
        @SerializedName("gps_longitude") val longitude: Double? = null,
        @SerializedName("location") val locationName: String? = null
    )
}

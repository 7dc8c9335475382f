/*
 * Describes the JSON body of a user-files listing as Gson-mapped Kotlin classes: the outer
 * response carries status fields and a list of File entries, and each File may embed a
 * FileMetadata object. Each JSON key is bound through @SerializedName, so Kotlin property names
 * can be renamed freely while the quoted key strings must match the server exactly.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can call; keys absent from the JSON therefore keep these defaults, such as an empty files
 * list rather than null.
 */
data class UserFilesResponse(
    @SerializedName("error_code")
    var errorCode: Int = 0,
    @SerializedName("files")
    var files: List<File> = emptyList(),
    @SerializedName("message")
    var message: String = "",
    @SerializedName("nextMarker")
    var nextMarker: String = "",
    @SerializedName("result")
    var result: Boolean = false
) {
    /**
     * Dates and size are Long, so values beyond Int range fit. transcodeVideo is typed Any, so
     * Gson fills it with whatever generic shape the JSON holds (map, list, string, number or
     * boolean) and callers must cast it. metadata is the only nullable field here and stays null
     * when its key is missing.
     */
    data class File(
        @SerializedName("createDate")
        var createDate: Long = 0L,
        @SerializedName("deviceID")
        var deviceID: Int = 0,
        @SerializedName("devicePath")
        var devicePath: String = "",
        @SerializedName("extension")
        var extension: String = "",
        @SerializedName("fileFlags")
        var fileFlags: Int = 0,
        @SerializedName("filePath")
        var filePath: String = "",
        @SerializedName("fileType")
        var fileType: Int = 0,
        @SerializedName("fileUri")
        var fileUri: String = "",
        @SerializedName("flag")
        var flag: Int = 0,
        @SerializedName("id")
        var id: Long = 0L,
        @SerializedName("isColdStorage")
        var isColdStorage: Boolean = false,
        @SerializedName("isFavorite")
        var isFavorite: Boolean = false,
        @SerializedName("largeThumb")
        var largeThumb: String = "",
        @SerializedName("modificationDate")
        var modificationDate: Long = 0L,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("parentPath")
        var parentPath: String = "",
        @SerializedName("s3Key")
        var s3Key: String = "",
        @SerializedName("size")
        var size: Long = 0L,
        @SerializedName("smallThumb")
        var smallThumb: String = "",
        @SerializedName("transcodeVideo")
        var transcodeVideo: Any = Any(),
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("userBackupPath")
        var userBackupPath: String = "",
        @SerializedName("userID")
        var userID: Int = 0,
        @SerializedName("videoThumb")
        var videoThumb: String = "",
        @SerializedName("metadata")
        var metadata: FileMetadata? = null
    )

    /**
     * Unlike File, every property is a nullable val defaulting to null, so a missing tag, say an
     * image without GPS, reads as null rather than zero or an empty string, and the values cannot
     * be reassigned after parsing.
     */
    data class FileMetadata(
        @SerializedName("width") val width: Int? = null,
        @SerializedName("height") val height: Int? = null,
        @SerializedName("make") val make: String? = null,
        @SerializedName("model") val model: String? = null,
        @SerializedName("date_taken") val dateTaken: String? = null,
        @SerializedName("gps_latitude") val gpsLatitude: Double? = null,
        @SerializedName("gps_longitude") val gpsLongitude: Double? = null,
        @SerializedName("location") val location: String? = null
    )
}

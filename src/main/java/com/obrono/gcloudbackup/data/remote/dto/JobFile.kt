/*
 * Holds one file entry as the remote API returns it. Gson maps each JSON key to the property of
 * the same name, and dates and thumbnails stay as raw strings.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves null, or false for the two flags. Their
 * Boolean? type still lets an explicit JSON null through.
 */
data class JobFile(
    @SerializedName("fileId") val fileId: Long? = null,
    @SerializedName("fileName") val fileName: String? = null,
    @SerializedName("fileSize") val fileSize: Long? = null,
    @SerializedName("fileType") val fileType: Int? = null,
    @SerializedName("filePath") val filePath: String? = null,
    @SerializedName("deviceId") val deviceId: Int? = null,
    @SerializedName("devicePath") val devicePath: String? = null,
    @SerializedName("createDate") val createDate: String? = null,
    @SerializedName("modificationDate") val modificationDate: String? = null,
    @SerializedName("isColdStorage") val isColdStorage: Boolean? = false,
    @SerializedName("isFavorite") val isFavorite: Boolean? = false,
    @SerializedName("smallThumb") val smallThumb: String? = null,
    @SerializedName("largeThumb") val largeThumb: String? = null,
    @SerializedName("videoThumb") val videoThumb: String? = null
)

package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

// Metadata для фото/видео
data class FileMetadata(
    @SerializedName("width")
    val width: Int? = null,

    @SerializedName("height")
    val height: Int? = null,

    @SerializedName("duration")
    val duration: Long? = null, // Для видео

    @SerializedName("make")
    val make: String? = null, // Камера производитель

    @SerializedName("model")
    val model: String? = null, // Камера модель

    @SerializedName("date_taken")
    val dateTaken: String? = null,

    @SerializedName("gps_latitude")
    val latitude: Double? = null,

    @SerializedName("gps_longitude")
    val longitude: Double? = null,

    @SerializedName("location")
    val locationName: String? = null
)

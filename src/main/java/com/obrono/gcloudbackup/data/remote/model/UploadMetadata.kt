/*
 * Describes image details that go with an upload. Gson maps each field to the capitalized JSON key
 * named in its SerializedName, and every field has a default so an empty instance can be built.
 */
package com.obrono.gcloudbackup.data.remote.model

import com.google.gson.annotations.SerializedName

data class UploadMetadata(
    @SerializedName("Width")
    val width: Int = 0,
    @SerializedName("Height")
    val height: Int = 0,
    @SerializedName("Make")
    val make: String = "",
    @SerializedName("Model")
    val model: String = "",
    @SerializedName("DateTaken")
    val dateTaken: String = "",
    @SerializedName("GPSLatitude")
    val gpsLatitude: Double = 0.0,
    @SerializedName("GPSLongitude")
    val gpsLongitude: Double = 0.0,
    @SerializedName("Location")
    val location: String = "",
)

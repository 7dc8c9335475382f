package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * A face's rectangle in its photo, in pixels.
 */
data class BoundariesDto(
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int
)

/**
 * The face rectangle sent with upload_faces is the one list_file_faces returns as boundaries.
 */
typealias FaceDetails = BoundariesDto

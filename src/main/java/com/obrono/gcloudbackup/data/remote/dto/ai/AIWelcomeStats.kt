/*
 * Holds the photo, video and named-face counts read from the stats object of the welcome reply.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class AIWelcomeStats(
    @SerializedName("total_photos") val totalPhotos: Int,
    @SerializedName("total_videos") val totalVideos: Int,
    @SerializedName("named_faces")  val namedFaces: Int
)

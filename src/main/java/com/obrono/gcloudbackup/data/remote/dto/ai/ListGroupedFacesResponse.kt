/*
 * Maps a primary face and its grouped faces from JSON, with a count, paging marker and status.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * primaryFace has no default, so Gson skips these defaults; absent keys stay zero, false or null.
 */
data class ListGroupedFacesResponse(
    @SerializedName("primary_face") val primaryFace: FaceDto,
    @SerializedName("grouped_faces") val groupedFaces: List<FaceDto>?,
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("nextMarker") val nextMarker: String? = null,
    @SerializedName("error_code") val errorCode: Int = 0,
    @SerializedName("result") val result: Boolean = true
)

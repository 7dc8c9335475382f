package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * Search parameters that guide the AI search.
 * All fields are optional.
 *
 * JSON keys:
 *   labels, face_relations, face_names, date_start, date_end,
 *   location_name, location_lat, location_lon, location_radius_km,
 *   text_search, exclude_labels, device_id, media_type, sort_by, limit, next_marker
 */
data class AISearchParams(
    @SerializedName("labels")
    val labels: List<String>? = null,

    @SerializedName("face_relations")
    val faceRelations: List<Int>? = null,

    @SerializedName("face_names")
    val faceNames: List<String>? = null,

    @SerializedName("date_start")
    val dateStart: String? = null,

    @SerializedName("date_end")
    val dateEnd: String? = null,

    @SerializedName("location_name")
    val locationName: String? = null,

    @SerializedName("location_lat")
    val locationLat: Double? = null,

    @SerializedName("location_lon")
    val locationLon: Double? = null,

    @SerializedName("location_radius_km")
    val locationRadiusKm: Double? = null,

    @SerializedName("text_search")
    val textSearch: String? = null,

    @SerializedName("exclude_labels")
    val excludeLabels: List<String>? = null,

    @SerializedName("device_id")
    val deviceId: Int? = null,

    @SerializedName("media_type")
    val mediaType: String? = null,

    @SerializedName("sort_by")
    val sortBy: String? = null,

    @SerializedName("limit")
    val limit: Int? = null,

    @SerializedName("next_marker")
    val nextMarker: String? = null
)

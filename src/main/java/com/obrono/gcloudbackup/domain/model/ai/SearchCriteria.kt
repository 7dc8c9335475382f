package com.obrono.gcloudbackup.domain.model.ai

// Criteria used to search photos
data class SearchCriteria(
    val labels: List<String>? = null,
    val faceRelations: List<Int>? = null,
    val faceNames: List<String>? = null,
    val dateStart: String? = null,
    val dateEnd: String? = null,
    val locationName: String? = null,
    val locationLat: Double? = null,
    val locationLon: Double? = null,
    val locationRadiusKm: Double? = null,
    val textSearch: String? = null,
    val excludeLabels: List<String>? = null,
    val deviceId: Int? = null,
    val mediaType: String? = null,
    val sortBy: String? = null,
    val limit: Int? = null
)

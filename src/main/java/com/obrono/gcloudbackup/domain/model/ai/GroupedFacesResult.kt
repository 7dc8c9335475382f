/*
 * Pairs a primary Person with grouped Persons; totalCount, nextMarker and hasMore default to 0,
 * null and false.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class GroupedFacesResult(
    val primaryFace: Person,
    val groupedFaces: List<Person>,
    val totalCount: Int = 0,
    val nextMarker: String? = null,
    val hasMore: Boolean = false
)

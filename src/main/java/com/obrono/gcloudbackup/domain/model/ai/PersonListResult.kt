package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result from listing persons.
 */
data class PersonListResult(
    val persons: List<Person>,
    val totalCount: Int,
    val nextMarker: String?,
    val hasMore: Boolean
)

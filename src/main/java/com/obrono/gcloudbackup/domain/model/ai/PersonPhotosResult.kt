/*
 * Bundles a person's media files with a total count and a paging marker.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class PersonPhotosResult(
    val files: List<AIMediaFile>,
    val person: Person,
    val totalCount: Int,
    val nextMarker: String?,
    val hasMore: Boolean
)

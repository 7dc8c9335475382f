package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result of getting suggested faces.
 */
data class SuggestedFacesResult(
    val suggestions: List<SuggestedFace>,
    val nextMarker: String?,
    val hasMore: Boolean
)

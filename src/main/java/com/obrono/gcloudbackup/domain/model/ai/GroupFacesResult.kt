package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result from grouping faces.
 */
data class GroupFacesResult(
    val mainFace: Person,
    val groupedCount: Int
)

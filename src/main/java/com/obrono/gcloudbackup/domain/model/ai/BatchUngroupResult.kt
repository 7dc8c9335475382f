package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result of batch ungroup operation
 * Contains the face objects that were ungrouped
 */
data class BatchUngroupResult(
    val ungroupedCount: Int,
    val ungroupedFaces: List<Person>,
    val primaryFace: Person?
)

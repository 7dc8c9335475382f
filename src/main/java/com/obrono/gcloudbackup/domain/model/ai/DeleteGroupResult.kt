package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result of deleting a person group
 */
data class DeleteGroupResult(
    val deletedCount: Int,
    val deletedFaceIds: List<Long>
)

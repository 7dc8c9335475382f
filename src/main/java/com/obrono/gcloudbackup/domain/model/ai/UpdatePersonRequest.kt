package com.obrono.gcloudbackup.domain.model.ai

/**
 * Request to update a person in the AI face recognition system.
 */
data class UpdatePersonRequest(
    val personId: Long,
    val name: String? = null,
    val relationship: Relationship? = null,
    val thumbnailFileId: Long? = null
)

package com.obrono.gcloudbackup.domain.model.ai

/**
 * Represents a face detected in a photo.
 */
data class FileFace(
    val id: Long,
    val name: String?,
    val boundaries: Boundaries,
    val isPrimary: Boolean,
    val matchingFaceId: Long,
    val hidden: Boolean,
    val relation: Int,            // Raw relation value
    val thumbnailUrl: String?
) {
    /**
     * Get the relationship enum from the raw relation value.
     */
    val relationship: Relationship
        get() = Relationship.fromValue(relation)
}

package com.obrono.gcloudbackup.domain.model.ai

/**
 * Represents a person cluster (grouped faces).
 */
data class Person(
    val id: Long,
    val name: String?,
    val relationship: Relationship,
    val thumbnailUrl: String?,
    val photoCount: Int,
    val grouped: Boolean = false,
    val hidden: Boolean = false,
    val createdAt: Long = 0,
    val updatedAt: Long = 0
) {
    /**
     * Display name for the person.
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: ""

    /**
     * Check if person has a non-blank name.
     */
    val isNamed: Boolean
        get() = !name.isNullOrBlank()
}

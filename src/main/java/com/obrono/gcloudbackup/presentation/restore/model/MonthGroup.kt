package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Represents a group of items from a specific month with a section header.
 */
data class MonthGroup(
    val month: String,
    val monthNumber: Int,
    val items: List<RestoreItem>
)

package com.obrono.gcloudbackup.presentation.statistics.model

/**
 * Data class representing a file category with size information
 */
data class UsageCategory(
    val name: Int, // String resource ID
    val color: Int,
    val size: Long,
    val count: Int
)

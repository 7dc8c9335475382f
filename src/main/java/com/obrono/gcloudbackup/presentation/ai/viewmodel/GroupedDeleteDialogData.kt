package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * Data class for grouped person delete dialog
 */
data class GroupedDeleteDialogData(
    val personId: Long,
    val personName: String?,
    val mergedCount: Int
)

package com.obrono.gcloudbackup.presentation.statistics.model

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * UI state for statistics screen
 */
data class StatisticsUiState(
    val isLoading: Boolean = true,
    val error: ErrorInfo? = null,
    val totalUsed: Long = 0L,
    val totalCapacity: Long = 1L,
    val totalFiles: Int = 0,
    val categories: List<UsageCategory> = emptyList(),
    val usingCachedData: Boolean = false
)

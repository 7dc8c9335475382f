package com.obrono.gcloudbackup.presentation.notifications.model

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * State of the notifications list: the loaded pages, full-screen loading, pull-to-refresh and the
 * last error.
 */
data class NotificationUiState(
    val notifications: List<NotificationItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorInfo: ErrorInfo? = null
)

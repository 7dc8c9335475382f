package com.obrono.gcloudbackup.presentation.notifications.viewmodel

import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem
import com.obrono.gcloudbackup.util.ErrorInfo

// UI State for Notification Details
data class NotificationDetailsUiState(
    val isLoading: Boolean = true,
    val notification: NotificationItem? = null,
    val error: ErrorInfo? = null,
    val isExpired: Boolean = false,
    val remainingTimeText: String = "",
    val showCountdownTimer: Boolean = false,
    val remainingMinutes: Long = 0L,
    val remainingHours: Long = 0L,
    val isInMinutes: Boolean = false
)

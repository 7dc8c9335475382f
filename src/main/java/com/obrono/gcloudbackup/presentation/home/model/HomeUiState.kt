/*
 * Immutable state holding an unread count, a loading flag and an optional error, defaulting to
 * none.
 */
package com.obrono.gcloudbackup.presentation.home.model

data class HomeUiState(
    val unreadNotificationsCount: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null
)

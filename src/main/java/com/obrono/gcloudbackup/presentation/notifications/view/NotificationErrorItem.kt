/*
 * Shows the error state as one lazy-list item that fills the list, centering a generic error view
 * built from errorInfo and its message. Retry calls resetAndLoadNotifications.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.obrono.gcloudbackup.presentation.components.GenericErrorStateView
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationUiState
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel

/**
 * Reads uiState.value during composition, so the view updates when the state changes.
 */
@Composable
internal fun LazyItemScope.NotificationErrorItem(
    viewModel: NotificationViewModel,
    uiState: State<NotificationUiState>
) {
    // fillParentMaxSize sizes this single item to the whole list viewport, so the error view is
    // centered on screen.
    Box(
        modifier = Modifier.fillParentMaxSize(),
        contentAlignment = Alignment.Center,
        content = {
            GenericErrorStateView(
                uiState.value.errorInfo,
                uiState.value.errorInfo?.message,
                onRetry = { viewModel.resetAndLoadNotifications() },
            )
        }
    )
}

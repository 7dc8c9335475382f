/*
 * Draws the Material 3 pull-to-refresh indicator for the person detail screen. The pull gesture's
 * progress comes from the PullToRefreshState, and the UI state's refreshing flag decides whether
 * the indicator keeps spinning.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailUiState

/**
 * The BoxScope receiver is required so the indicator can align itself inside the caller's Box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoxScope.PersonDetailPullIndicator(
    pullState: PullToRefreshState,
    uiState: State<PersonDetailUiState>
) {
    // The indicator sits centered at the top of that Box, with a surface-colored container and a
    // primary-colored spinner.
    PullToRefreshDefaults.Indicator(
        state = pullState,
        isRefreshing = uiState.value.isRefreshing,
        modifier = Modifier.align(Alignment.TopCenter),
        containerColor = MaterialTheme.colorScheme.surface,
        color = MaterialTheme.colorScheme.primary
    )
}

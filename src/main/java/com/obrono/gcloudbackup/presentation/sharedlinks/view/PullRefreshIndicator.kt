/*
 * Draws the Material 3 pull-to-refresh indicator for the shared-links screen from a pull state and
 * a refreshing flag supplied by the caller. The flag is read through State each time the indicator
 * composes, so changing it shows or hides the spinner.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class PullRefreshIndicator(
    private val pullRefreshState: PullToRefreshState,
    private val isRefreshing: State<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun BoxScope.invoke() {
        PullToRefreshDefaults.Indicator(
            state = pullRefreshState,
            isRefreshing = isRefreshing.value,
            modifier = Modifier.align(Alignment.TopCenter),
            containerColor = MaterialTheme.colorScheme.surface,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

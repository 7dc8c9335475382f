/*
 * Draws the Material 3 pull-to-refresh indicator at the top centre of a Box. The pull state and a
 * refreshing flag are given at construction and read during composition, so the instance can be
 * invoked from inside a BoxScope content lambda.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// ── Pull to refresh indicator ──
internal class PullToRefreshIndicatorContent(
    private val pullRefreshState: PullToRefreshState,
    private val isRefreshingState: State<Boolean>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        // Reading through the State delegate makes this composable recompose whenever the
        // refreshing flag changes.
        val isRefreshing by isRefreshingState
        PullToRefreshDefaults.Indicator(
            state = pullRefreshState,
            isRefreshing = isRefreshing,
            modifier = Modifier.align(Alignment.TopCenter),
            containerColor = MaterialTheme.colorScheme.surface,
            color = MaterialTheme.colorScheme.primary
        )
    }
}

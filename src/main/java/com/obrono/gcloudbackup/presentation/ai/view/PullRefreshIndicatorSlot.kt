/*
 * Draws the pull-to-refresh indicator at the top center of the enclosing box. It follows the pull
 * gesture state and the isRefreshing flag of the people UI state. invoke must run within a
 * BoxScope, since align comes from that scope.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleUiState

// Indicator content of the people screen's pull-to-refresh box.
internal class PullRefreshIndicatorSlot(
    private val pullState: PullToRefreshState,
    private val uiState: State<PeopleUiState>,
) {
    @Composable
    fun invoke(boxScope: BoxScope) {
        with(boxScope) {
            // Reading the State value subscribes this composable to it, so the indicator redraws
            // when refreshing starts or stops.
            val isRefreshing = uiState.value.isRefreshing
            PullToRefreshDefaults.Indicator(
                state = pullState,
                isRefreshing = isRefreshing,
                modifier = Modifier.Companion.align(Alignment.Companion.TopCenter),
                containerColor = MaterialTheme.colorScheme.surface,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

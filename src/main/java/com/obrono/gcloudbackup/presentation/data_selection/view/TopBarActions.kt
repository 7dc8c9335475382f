/*
 * Supplies the top bar's refresh action: an icon button that is disabled while a refresh runs and,
 * when tapped, gives haptic feedback and asks the view model to reload media counts. The icon
 * comes from RefreshIconContent, which reads the same UI state.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel
import timber.log.Timber

internal class TopBarActions(
    private val uiState: State<DataSelectionUiState>,
    private val view: View,
    private val viewModel: DataSelectionViewModel
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(
            onClick = {
                onRefreshClick(
                    view = view,
                    viewModel = viewModel,
                    uiState = uiState
                )
            },
            enabled = !uiState.value.isRefreshing
        ) {
            RefreshIconContent(uiState = uiState).invoke()
        }
    }

    private fun onRefreshClick(
        view: View,
        viewModel: DataSelectionViewModel,
        uiState: State<DataSelectionUiState>
    ) {
        Timber.d("DataSelection: Refresh button clicked, isRefreshing = ${uiState.value.isRefreshing}")
        // Checking the flag again at click time covers a tap that lands before recomposition has
        // disabled the button, and such a tap is only logged.
        if (!uiState.value.isRefreshing) {
            Timber.d("DataSelection: Triggering refresh...")
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
            viewModel.loadMediaCounts()
        } else {
            Timber.d("DataSelection: Refresh already in progress, ignoring click")
        }
    }
}

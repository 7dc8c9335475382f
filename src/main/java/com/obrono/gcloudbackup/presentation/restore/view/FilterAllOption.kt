/*
 * Draws the unfiltered choice of the call-log filter list as a FilterOptionCard. Its count is the
 * total number of call logs in the current UI state. Clicking it stores CallLogFilter.ALL in the
 * caller-owned selectedFilter state and sets showFilterBottomSheet to false, so every other reader
 * of those two states sees the change.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState

internal class FilterAllOption(
    private val uiState: State<CallLogPreviewUiState>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val showFilterBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        FilterOptionCard(
            title = stringResource(R.string.preview_filter_all),
            count = uiState.value.callLogs.size,
            isSelected = selectedFilter.value == CallLogFilter.ALL,
            icon = Icons.Default.Phone,
            iconColor = MaterialTheme.colorScheme.primary,
            onClick = {
                selectedFilter.value = CallLogFilter.ALL
                showFilterBottomSheet.value = false
            },
        )
    }
}

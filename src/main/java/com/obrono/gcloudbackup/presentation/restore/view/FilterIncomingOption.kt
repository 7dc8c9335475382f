/*
 * Draws the incoming-calls choice of the call-log filter list as a FilterOptionCard, counting only
 * logs whose callType is CallType.INCOMING. Clicking stores CallLogFilter.INCOMING in the
 * caller-owned selectedFilter state and sets showFilterBottomSheet to false. Because uiState and
 * selectedFilter are read through value during composition, the count and the highlight are worked
 * out again whenever either state changes.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState

internal class FilterIncomingOption(
    private val uiState: State<CallLogPreviewUiState>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val showFilterBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_incoming),
            count = uiState.value.callLogs.count { it.callType == CallType.INCOMING },
            isSelected = selectedFilter.value == CallLogFilter.INCOMING,
            icon = Icons.AutoMirrored.Filled.CallReceived,
            iconColor = Color(0xFF4CAF50),
            onClick = {
                selectedFilter.value = CallLogFilter.INCOMING
                showFilterBottomSheet.value = false
            },
        )
    }
}

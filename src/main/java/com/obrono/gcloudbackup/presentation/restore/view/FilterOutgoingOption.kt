/*
 * Draws the outgoing-calls choice of the call-log filter list as a FilterOptionCard, counting only
 * logs whose callType is CallType.OUTGOING. Clicking stores CallLogFilter.OUTGOING in the
 * caller-owned selectedFilter state and sets showFilterBottomSheet to false. The Content extension
 * needs a LazyItemScope receiver, so it can only be called from inside a lazy list item.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState

internal class FilterOutgoingOption(
    private val uiState: State<CallLogPreviewUiState>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val showFilterBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_outgoing),
            count = uiState.value.callLogs.count { it.callType == CallType.OUTGOING },
            isSelected = selectedFilter.value == CallLogFilter.OUTGOING,
            icon = Icons.AutoMirrored.Filled.CallMade,
            iconColor = Color(0xFF2196F3),
            onClick = {
                selectedFilter.value = CallLogFilter.OUTGOING
                showFilterBottomSheet.value = false
            },
        )
    }
}

/*
 * Draws the missed-calls choice of the call-log filter list as a FilterOptionCard, counting only
 * logs whose callType is CallType.MISSED. Clicking writes CallLogFilter.MISSED into the shared
 * selectedFilter state and sets showFilterBottomSheet to false. Both states are passed in rather
 * than created here, so the caller owns them and the same instances can be shared with sibling
 * options.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState

internal class FilterMissedOption(
    private val uiState: State<CallLogPreviewUiState>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val showFilterBottomSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_missed),
            count = uiState.value.callLogs.count { it.callType == CallType.MISSED },
            isSelected = selectedFilter.value == CallLogFilter.MISSED,
            icon = Icons.AutoMirrored.Filled.CallMissed,
            iconColor = Color(0xFFF44336),
            onClick = {
                selectedFilter.value = CallLogFilter.MISSED
                showFilterBottomSheet.value = false
            },
        )
    }
}

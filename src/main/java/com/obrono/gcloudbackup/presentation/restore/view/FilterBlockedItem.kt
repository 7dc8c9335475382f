/*
 * Renders the blocked-calls row of the call log filter bottom sheet as a lazy list item. It counts
 * BLOCKED entries from the preview UI state. It shares the selected filter and the sheet's
 * visibility as mutable states with the sheet's host, and a click writes both.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState

import kotlin.jvm.functions.Function3

internal class FilterBlockedItem(
    private val uiStateDelegate: State<CallLogPreviewUiState>,
    private val selectedFilterDelegate: MutableState<CallLogFilter>,
    private val showFilterBottomSheetDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Recounted over callLogs on every recomposition, and reading the State subscribes this
        // item to updates; for example, 2 BLOCKED entries among 8 logs show 2.
        val blockedCount = uiStateDelegate.value.callLogs.count { it.callType == CallType.BLOCKED }
        // The card is marked selected only while the shared filter equals BLOCKED. A click stores
        // BLOCKED there and sets the visibility state to false, which closes the sheet.
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_blocked),
            count = blockedCount,
            isSelected = selectedFilterDelegate.value == CallLogFilter.BLOCKED,
            icon = Icons.Default.Block,
            iconColor = Color(0xFF795548),
            onClick = {
                selectedFilterDelegate.value = CallLogFilter.BLOCKED
                showFilterBottomSheetDelegate.value = false
            },
        )
    }
}

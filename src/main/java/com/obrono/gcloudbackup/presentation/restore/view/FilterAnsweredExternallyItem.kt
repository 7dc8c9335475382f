/*
 * Renders one row of the call log filter bottom sheet, for calls answered externally, as a lazy
 * list item. It reads the preview UI state to count matching entries. It shares two mutable states
 * with the sheet's host, the chosen filter and the sheet's visibility, and writes both on click.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneForwarded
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

internal class FilterAnsweredExternallyItem(
    private val uiStateDelegate: State<CallLogPreviewUiState>,
    private val selectedFilterDelegate: MutableState<CallLogFilter>,
    private val showFilterBottomSheetDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Recounted from callLogs on every recomposition, and reading the State here subscribes
        // this item to its changes; for example, 3 ANSWERED_EXTERNALLY entries among 10 logs show
        // 3.
        val answeredExternallyCount = uiStateDelegate.value.callLogs.count { it.callType == CallType.ANSWERED_EXTERNALLY }
        // The click both selects this filter and closes the sheet. isSelected reads the same
        // shared state, so the card is highlighted whenever that state holds ANSWERED_EXTERNALLY.
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_answered_externally),
            count = answeredExternallyCount,
            isSelected = selectedFilterDelegate.value == CallLogFilter.ANSWERED_EXTERNALLY,
            icon = Icons.Default.PhoneForwarded,
            iconColor = Color(0xFF00BCD4),
            onClick = {
                selectedFilterDelegate.value = CallLogFilter.ANSWERED_EXTERNALLY
                showFilterBottomSheetDelegate.value = false
            },
        )
    }
}

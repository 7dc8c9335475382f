/*
 * Renders the cancelled-calls row of the call log filter bottom sheet as a lazy list item. Its
 * count comes from the preview UI state. It shares the selected filter and the sheet's visibility
 * as mutable states with the sheet's host, and both are written on click.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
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

internal class FilterCancelledItem(
    private val uiStateDelegate: State<CallLogPreviewUiState>,
    private val selectedFilterDelegate: MutableState<CallLogFilter>,
    private val showFilterBottomSheetDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The CANCELLED filter's count is taken from entries typed REJECTED, recounted on every
        // recomposition; for example, 4 REJECTED entries among 12 logs show 4.
        val rejectedCount = uiStateDelegate.value.callLogs.count { it.callType == CallType.REJECTED }
        // Selection compares the shared filter with CANCELLED, not with a CallType. A click stores
        // CANCELLED there and sets the visibility state to false, closing the sheet.
        FilterOptionCard(
            title = stringResource(R.string.calllog_filter_cancelled),
            count = rejectedCount,
            isSelected = selectedFilterDelegate.value == CallLogFilter.CANCELLED,
            icon = Icons.Default.CallEnd,
            iconColor = Color(0xFFFF9800),
            onClick = {
                selectedFilterDelegate.value = CallLogFilter.CANCELLED
                showFilterBottomSheetDelegate.value = false
            },
        )
    }
}

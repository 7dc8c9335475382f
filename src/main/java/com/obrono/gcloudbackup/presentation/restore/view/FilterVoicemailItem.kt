/*
 * Renders the voicemail row of the call log filter bottom sheet as a lazy list item. It counts
 * VOICEMAIL entries from the preview UI state. It shares the selected filter and the sheet's
 * visibility as mutable states with the sheet's host, and a click updates both.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Voicemail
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

internal class FilterVoicemailItem(
    private val uiStateDelegate: State<CallLogPreviewUiState>,
    private val selectedFilterDelegate: MutableState<CallLogFilter>,
    private val showFilterBottomSheetDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Recounted over callLogs on every recomposition, and reading the State subscribes this
        // item to its changes; with no voicemail entries the card still shows, with a count of 0.
        val voicemailCount = uiStateDelegate.value.callLogs.count { it.callType == CallType.VOICEMAIL }
        // The card is highlighted only while the shared filter equals VOICEMAIL. A click stores
        // VOICEMAIL there and sets the visibility state to false, so the sheet closes once the
        // choice is made.
        FilterOptionCard(
            title = stringResource(R.string.calllog_preview_type_voicemail),
            count = voicemailCount,
            isSelected = selectedFilterDelegate.value == CallLogFilter.VOICEMAIL,
            icon = Icons.Default.Voicemail,
            iconColor = Color(0xFF9C27B0),
            onClick = {
                selectedFilterDelegate.value = CallLogFilter.VOICEMAIL
                showFilterBottomSheetDelegate.value = false
            },
        )
    }
}

/*
 * Renders the full-width restore button of the call log preview screen as a callable class.
 * Invoking it during composition reads uiState and selectedFilter to pick a restore count, an
 * enabled flag and a label. Clicks go to callLogPreviewScreenOnRestoreClick with the same
 * constructor dependencies, so the button holds no state of its own and does no restore work. Both
 * values are read through State objects, so changes to them recompose the button.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

/**
 * Restore button of the call log preview; its label and restore count follow
 * the selection mode and the active filter.
 */
internal class CallLogPreviewRestoreButtonContent(
    private val filteredCallLogs: List<PreviewCallLog>,
    private val context: Context,
    private val callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val viewModel: CallLogPreviewViewModel,
    private val fileId: Long,
    private val uiState: State<CallLogPreviewUiState>,
    private val selectedFilter: MutableState<CallLogFilter>
) {
    /**
     * The operator form lets a constructed instance be called like a composable function, so it
     * must be invoked from a composable context.
     */
    @Composable
    operator fun invoke() {
        // Selection mode takes precedence, then a filter other than ALL, then the full list: with
        // 120 logs and a filter matching 8, the count is 8, and turning on selection mode with 3
        // items selected gives 3.
        val selectedCount = if (uiState.value.isSelectionMode) {
            uiState.value.selectedCount
        } else if (selectedFilter.value != CallLogFilter.ALL) {
            filteredCallLogs.size
        } else {
            // With the ALL filter the count comes from the ViewModel's callLogs rather than from
            // filteredCallLogs.
            uiState.value.callLogs.size
        }

        // In selection mode at least one item must be selected
        val isEnabled = (!uiState.value.isSelectionMode || uiState.value.selectedCount > 0) && selectedCount > 0

        // Outside selection mode, enabling reduces to selectedCount > 0, so an empty filter result
        // or an empty backup disables the button.
        Button(
            onClick = remember(
                context,
                callLogPermissionLauncher,
                interstitialAdUtil,
                filteredCallLogs,
                viewModel,
                fileId
            ) {
                {
                    // selectedFilter is passed as the MutableState itself and is not a remember
                    // key, so the cached lambda is rebuilt only when one of the listed keys
                    // changes.
                    callLogPreviewScreenOnRestoreClick(
                        context = context,
                        callLogPermissionLauncher = callLogPermissionLauncher,
                        interstitialAdUtil = interstitialAdUtil,
                        filteredCallLogs = filteredCallLogs,
                        viewModel = viewModel,
                        fileId = fileId,
                        selectedFilter = selectedFilter
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(56.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // These branches mirror the count branches above, so any number shown matches the
            // count used for enabling.
            val buttonText = if (uiState.value.isSelectionMode) {
                stringResource(
                    R.string.calllog_preview_restore_selected,
                    LocaleFormatterUtil.formatNumber(selectedCount)
                )
            } else if (selectedFilter.value != CallLogFilter.ALL) {
                stringResource(
                    R.string.calllog_preview_restore_button,
                    LocaleFormatterUtil.formatNumber(selectedCount)
                )
            } else {
                // The unfiltered, non-selection case shows a fixed label with no number, even
                // though selectedCount still decides whether the button is enabled.
                stringResource(R.string.calllog_preview_restore_all)
            }
            
            // copy keeps the theme's titleMedium attributes and overrides only the font weight.
            Text(
                text = buttonText,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}

/*
 * Renders the full-width restore button for the message preview screen, deriving its count and
 * enabled state from the current preview UI state. A click passes the view model, context, SMS
 * permission launcher, ad helper and file id to onRestoreClick, and RestoreButtonLabel draws the
 * text from the count and the same state.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

@Composable
internal fun RestoreButtonSection(
    uiState: State<MessagePreviewUiState>,
    viewModel: MessagePreviewViewModel,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    interstitialAdUtil: InterstitialAdUtil,
    fileId: Long
) {
    // Reads the state once so the count and the enabled flag come from the same snapshot.
    val state = uiState.value
    // In selection mode this counts only the selected items, otherwise every thread, so 3 selected
    // of 10 threads gives 3.
    val restoreCount = if (state.isSelectionMode) state.selectedCount else state.messageThreads.size
    // Outside selection mode the button is always enabled, while selection mode with zero items
    // selected disables it.
    val isButtonEnabled = !state.isSelectionMode || state.selectedCount > 0

    Button(
        onClick = {
            onRestoreClick(
                viewModel,
                context,
                smsPermissionLauncher,
                interstitialAdUtil,
                fileId
            )
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(56.dp),
        enabled = isButtonEnabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary
        )
    ) {
        RestoreButtonLabel(restoreCount, uiState)
    }
}

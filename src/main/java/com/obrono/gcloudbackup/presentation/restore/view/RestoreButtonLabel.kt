/*
 * Builds the text shown inside the restore buttons, with one variant for the contact preview state
 * and one for the message preview state. Each picks a string carrying the count in selection mode
 * and a restore-all string otherwise. Both use the same semibold titleMedium style.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewUiState
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

internal class RestoreButtonLabel(
    private val restoreCount: Int,
    private val uiState: State<ContactPreviewUiState>
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // Only the selection-mode string uses restoreCount, which is formatted through
        // LocaleFormatterUtil.formatNumber before it fills the resource's placeholder. Outside
        // selection mode the count is ignored.
        val buttonText = if (uiState.value.isSelectionMode) {
            stringResource(
                R.string.contact_preview_restore_button,
                LocaleFormatterUtil.formatNumber(restoreCount)
            )
        } else {
            stringResource(R.string.contact_preview_restore_all)
        }

        Text(
            text = buttonText,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * This plain-function counterpart serves the message preview: it reads isSelectionMode from
 * MessagePreviewUiState and uses the message_preview string resources.
 */
@Composable
internal fun RestoreButtonLabel(
    restoreCount: Int,
    uiState: State<MessagePreviewUiState>
) {
    val isSelectionMode = uiState.value.isSelectionMode
    val buttonText = if (isSelectionMode)
        stringResource(R.string.message_preview_restore_selected, LocaleFormatterUtil.formatNumber(restoreCount))
    else
        stringResource(R.string.message_preview_restore_all)

    Text(
        text = buttonText,
        style = MaterialTheme.typography.titleMedium.copy(
            fontWeight = FontWeight.SemiBold
        )
    )
}

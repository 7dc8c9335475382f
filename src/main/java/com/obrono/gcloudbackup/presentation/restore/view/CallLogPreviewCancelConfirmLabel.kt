/*
 * Shows the localized confirm text for cancelling a restore, as a Text inside a Row-scoped slot.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object CallLogPreviewCancelConfirmLabel {
    /**
     * The RowScope receiver means this can only be called inside a RowScope lambda, such as a
     * Material 3 button's content.
     */
    @Composable operator fun RowScope.invoke() {
        Text(stringResource(R.string.restore_cancel_confirm))
    }
}

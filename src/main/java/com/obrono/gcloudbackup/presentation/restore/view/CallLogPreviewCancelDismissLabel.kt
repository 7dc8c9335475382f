/*
 * Shows the localized dismiss text for the restore-cancel prompt, as a Text inside a Row-scoped
 * slot.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object CallLogPreviewCancelDismissLabel {
    /**
     * The RowScope receiver means this can only be called inside a RowScope lambda, such as a
     * button's content.
     */
    @Composable operator fun RowScope.invoke() {
        Text(stringResource(R.string.restore_cancel_dismiss))
    }
}

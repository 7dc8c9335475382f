/*
 * Shows the localized heading of the restore-cancel prompt, centered across the full available
 * width.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

internal object CallLogPreviewCancelTitle {
    @Composable operator fun invoke() {
        Text(
            text = stringResource(R.string.restore_cancel_title),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }
}

/*
 * Shows the restore_cancel_message string, centred across the full available width.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen12 :
    @Composable () -> Unit {
    @Composable
    public override operator fun invoke() {
        // Centring depends on fillMaxWidth. The alignment acts inside the Text's own box, so a box
        // that wraps its content would leave short lines unmoved.
        Text(
            text = 
                stringResource(R.string.restore_cancel_message), 
            modifier = Modifier.fillMaxWidth(), 
            textAlign = TextAlign.Center)
    }
}

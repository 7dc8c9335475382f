/*
 * Shows the restore_cancel_title string, centred across the full available width.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen11 :
    @Composable () -> Unit {
    @Composable
    public override operator fun invoke() {
        // TextAlign.Center only has a visible effect because fillMaxWidth stretches the Text to
        // its parent's width. Without the modifier the box would shrink to the text itself.
        Text(
            text = 
                stringResource(R.string.restore_cancel_title), 
            modifier = Modifier.fillMaxWidth(), 
            textAlign = TextAlign.Center)
    }
}

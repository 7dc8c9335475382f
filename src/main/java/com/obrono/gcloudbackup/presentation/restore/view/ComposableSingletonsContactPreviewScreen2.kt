/*
 * Shows the dialog_ok string as text, read through stringResource so it follows the current
 * resource configuration, and takes a RowScope for RowScope content slots.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen2 :
    @Composable (RowScope) -> Unit {
    @Composable
    public override operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text = 
                stringResource(R.string.dialog_ok))
    }
}

/*
 * Shows the dialog_cancel string as text, shaped as (RowScope) -> Unit so that it can fill a slot
 * whose content is declared with a RowScope receiver.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen13 :
    @Composable (RowScope) -> Unit {
    @Composable
    public override operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text = 
                stringResource(R.string.dialog_cancel))
    }
}

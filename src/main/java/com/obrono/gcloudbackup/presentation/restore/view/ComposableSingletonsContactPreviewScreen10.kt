/*
 * Shows the restore_cancel_confirm string as text. Its RowScope parameter makes the object fit a
 * slot typed RowScope.() -> Unit, such as Material3 button content.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen10 :
    @Composable (RowScope) -> Unit {
    @Composable
    public override operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text = 
                stringResource(R.string.restore_cancel_confirm))
    }
}

/*
 * Shows the action_close string as text, taking a RowScope so the object can be passed wherever
 * content is typed RowScope.() -> Unit.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen3 :
    @Composable (RowScope) -> Unit {
    @Composable
    public override operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text = 
                stringResource(R.string.action_close))
    }
}

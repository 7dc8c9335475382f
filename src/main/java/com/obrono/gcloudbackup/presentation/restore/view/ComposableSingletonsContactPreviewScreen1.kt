/*
 * Draws the Checklist icon from the default Material icon set, labelled with the
 * contact_select_mode string so screen readers can announce it. As a singleton object, the same
 * instance serves every composition.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal object ComposableSingletonsContactPreviewScreen1 :
    @Composable () -> Unit {
    @Composable
    public override operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Checklist, 
            contentDescription = 
                stringResource(R.string.contact_select_mode))
    }
}

/*
 * Renders the bold text of a dialog button whose wording follows a shared checkbox state. When the
 * box is checked it shows the dont_allow string, and when unchecked it shows the
 * permission_wizard_skip string.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R

/**
 * Button label component for AppHibernationDialog
 */
internal class AppHibernationDialogButtonLabel(
    private val isCheckboxChecked: MutableState<Boolean>
) {
    
    /**
     * Declared as a RowScope extension, so it can only be called inside a row scope, such as a
     * Material3 Button's content.
     */
    @Composable
    fun RowScope.Content() {
        // Reading the MutableState value here makes this text recompose whenever the checkbox
        // toggles.
        val labelRes = if (isCheckboxChecked.value) R.string.dont_allow else R.string.permission_wizard_skip
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

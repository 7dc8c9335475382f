/*
 * Builds the content of a button's row: one bold text whose string switches from the skip label to
 * the don't-allow label while the given state is true.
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
 * Returns a lambda so that reading isCheckboxChecked.value happens inside composition, which makes
 * the label recompose whenever that state changes.
 */
internal fun ButtonLabel(isCheckboxChecked: MutableState<Boolean>): @Composable() (RowScope.() -> Unit) = {
    // The label depends on whether the "don't show again" checkbox is ticked
    val buttonLabel = if (isCheckboxChecked.value) {
        R.string.dont_allow
    } else {
        R.string.permission_wizard_skip // Skip
    }
    Text(
        stringResource(buttonLabel),
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
    )
}

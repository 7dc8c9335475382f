/*
 * Shows an error string as padded medium body text in a fixed red colour, inside a Column.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.ui.theme.ErrorRed

/**
 * Declared on ColumnScope, so it can only be called inside a Column, although it uses no
 * ColumnScope modifier.
 */
@Composable
internal fun ColumnScope.ErrorMessageText(errorMessage: String) {
    // ErrorRed is a fixed theme constant, not taken from the Material colour scheme.
    Text(
        text = errorMessage,
        style = MaterialTheme.typography.bodyMedium,
        color = ErrorRed,
        modifier = Modifier.padding(16.dp),
    )
}

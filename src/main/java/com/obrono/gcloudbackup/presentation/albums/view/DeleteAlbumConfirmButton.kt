/*
 * Renders the album-delete dialog's confirm action as a filled button in the theme's error color,
 * labelled with the delete string.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R

@Composable
private fun DeleteAlbumConfirmButton(
    onConfirm: () -> Unit,
    isDeleting: Boolean,
) {
    Button(
        onClick = onConfirm,
        enabled = !isDeleting,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
        ),
    ) {
        Text(stringResource(R.string.delete))
    }
}

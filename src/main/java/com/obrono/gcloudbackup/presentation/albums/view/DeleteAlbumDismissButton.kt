/*
 * Renders the album-delete dialog's cancel action as a text button calling onDismiss, disabled
 * while isDeleting is true so the dialog stays open mid-delete.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R

@Composable
private fun DeleteAlbumDismissButton(
    onDismiss: () -> Unit,
    isDeleting: Boolean,
) {
    TextButton(
        onClick = onDismiss,
        enabled = !isDeleting,
    ) {
        Text(stringResource(R.string.cancel))
    }
}

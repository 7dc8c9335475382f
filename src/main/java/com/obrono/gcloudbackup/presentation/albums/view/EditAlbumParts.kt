package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/** Label of the edit album error dialog's button. */
@Composable
internal fun EditAlbumDialogConfirmLabel() {
    Text(text = stringResource(R.string.dialog_ok))
}

/** Title of the edit album error dialog. */
@Composable
internal fun EditAlbumDialogTitle() {
    Text(text = stringResource(R.string.edit_album_error_title))
}

/** Inside of the "add photos" card of the edit album screen. */
@Composable
internal fun SelectMediaCardContent() {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(imageVector = Icons.Default.AddPhotoAlternate, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text(text = stringResource(R.string.edit_album_add_media), style = MaterialTheme.typography.titleSmall)
    }
}

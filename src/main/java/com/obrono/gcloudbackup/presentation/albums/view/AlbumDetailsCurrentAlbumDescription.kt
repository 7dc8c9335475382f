/*
 * Shows the current album's description as padded, muted body text, read from a State supplied by
 * the caller.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

@Composable
internal fun AlbumDetailsCurrentAlbumDescription(currentAlbum: State<AlbumEntity?>) {
    // A null album and a null description both fall back to an empty string, so the Text and its
    // padding are still laid out.
    Text(
        text = currentAlbum.value?.description ?: "",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

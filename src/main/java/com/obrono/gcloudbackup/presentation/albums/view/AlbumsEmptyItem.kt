/*
 * Fills the parent lazy list's whole viewport with the albums empty state and passes the
 * create-first-album callback through unchanged.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obrono.gcloudbackup.presentation.albums.components.AlbumsEmptyState

@Composable
internal fun LazyItemScope.AlbumsEmptyItem(
    onCreateFirstAlbum: () -> Unit
) {
    AlbumsEmptyState(
        onCreateFirstAlbum = onCreateFirstAlbum,
        modifier = Modifier.fillParentMaxSize()
    )
}

/*
 * Renders the create-new-album card at full row width and passes the supplied callback through
 * unchanged as its click handler.
 */
package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class CreateNewAlbumItemContent(
    private val onCreateNewAlbum: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        CreateNewAlbumCard(
            onClick = onCreateNewAlbum,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/*
 * Draws one album card in a lazy grid cell, wraps it in fade-and-scale visibility transitions, and
 * ties the click and long-click callbacks to that cell's album.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.albums.components.AlbumCard
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem

@Composable
internal fun LazyGridItemScope.AlbumsGridItem(
    items: List<AlbumItem>,
    index: Int,
    onAlbumClick: (AlbumItem) -> Unit,
    onAlbumLongClick: (AlbumItem) -> Unit
) {
    // Throws if index falls outside items.
    val album = items[index]
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(animationSpec = tween(300)) + scaleIn(initialScale = 0.9f, animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(200)) + scaleOut(targetScale = 0.9f, animationSpec = tween(200))
    ) {
        // Keyed on both the callback and the album, so the same lambda is reused across
        // recompositions and is rebuilt only when either one changes.
        val handleAlbumClick = remember(onAlbumClick, album) {
            {
                onAlbumClick(album)
            }
        }
        val handleAlbumLongClick = remember(onAlbumLongClick, album) {
            {
                onAlbumLongClick(album)
            }
        }

        AlbumCard(
            album = album,
            onClick = handleAlbumClick,
            onLongClick = handleAlbumLongClick
        )
    }
}

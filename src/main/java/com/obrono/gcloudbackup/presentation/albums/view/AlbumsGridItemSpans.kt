/*
 * Turns a per-album span function into the (scope, index) form that lazy grid span lookups use.
 * The scope is passed through untouched, so the function can still read values such as
 * maxLineSpan.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem

internal class AlbumsGridItemSpans(
    private val span: (LazyGridItemSpanScope, AlbumItem) -> GridItemSpan,
    private val items: List<AlbumItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}

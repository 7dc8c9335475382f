/*
 * Turns a per-album content-type function into the index-based form that lazy grids take, by
 * looking the album up in items.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem

internal class AlbumsGridContentTypes(
    private val contentType: (AlbumItem) -> Any?,
    private val items: List<AlbumItem>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

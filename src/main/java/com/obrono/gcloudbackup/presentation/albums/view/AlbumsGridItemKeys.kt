/*
 * Turns a per-album key function into an index-based key lookup for lazy grids; the index must
 * fall within items.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem

internal class AlbumsGridItemKeys(
    private val key: (AlbumItem) -> Any,
    private val items: List<AlbumItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

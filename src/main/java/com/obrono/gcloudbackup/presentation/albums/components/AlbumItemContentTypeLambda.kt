/*
 * Adapts a per-item content-type function into a lookup by index over items.
 */
package com.obrono.gcloudbackup.presentation.albums.components

class AlbumItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}

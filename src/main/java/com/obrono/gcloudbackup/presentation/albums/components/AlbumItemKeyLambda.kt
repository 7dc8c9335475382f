/*
 * Turns a per-item key function into a key lookup by index.
 */
package com.obrono.gcloudbackup.presentation.albums.components

class AlbumItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}

/*
 * Maps a list index to its item's key through the key function.
 */
package com.obrono.gcloudbackup.presentation.restore.view

class ItemKeyAccessor(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

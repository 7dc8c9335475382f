/*
 * Maps a list index to its item's key; an out-of-range index throws.
 */
package com.obrono.gcloudbackup.presentation.archive.view

internal class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

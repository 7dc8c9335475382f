/*
 * Maps a list index to the key of the item at that index.
 */
package com.obrono.gcloudbackup.presentation.restore.view

internal class ContactDetailItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

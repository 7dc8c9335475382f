/*
 * Maps a list index to its item's content type; the index must be inside items.
 */
package com.obrono.gcloudbackup.presentation.restore.view

class ItemContentTypeAccessor(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a list index to the content type of the item at that index; the index must lie within
 * items.
 */
package com.obrono.gcloudbackup.presentation.archive.view

internal class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

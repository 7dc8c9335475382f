/*
 * Turns a list index into a content type by applying contentType to items[index].
 */
package com.obrono.gcloudbackup.presentation.notifications.view

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

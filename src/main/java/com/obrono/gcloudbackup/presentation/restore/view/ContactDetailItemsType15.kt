/*
 * Turns a content-type function that takes an item into one that takes an index, for a lazy list.
 */
package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal class ContactDetailItemsType15(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}

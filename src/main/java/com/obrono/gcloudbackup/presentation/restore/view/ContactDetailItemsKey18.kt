package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal class ContactDetailItemsKey18(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Maps an index to the key of its item; an index out of range throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

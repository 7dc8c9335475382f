package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal class ContactDetailItemsKey14(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Returns the key of the item at this index; an invalid index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

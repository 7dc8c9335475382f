package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal class ContactDetailItemsKey10(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item at this index and returns its key; an invalid index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

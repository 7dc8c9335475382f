package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal class ContactDetailItemsKey2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Maps an index to the key of the item there; out-of-range indices throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal object ContactDetailItemsNull1 : (Any?) -> Nothing? {
    /**
     * Yields null for every item, including a null item.
     */
    override fun invoke(item: Any?): Nothing? = null
}

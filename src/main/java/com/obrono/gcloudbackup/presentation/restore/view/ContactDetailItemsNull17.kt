package com.obrono.gcloudbackup.presentation.restore.view

/**
 * Compose internals: key/type lambdas for [LazyListScope.items].
 */
internal object ContactDetailItemsNull17 : (Any?) -> Nothing? {
    /**
     * Always returns null, whatever item is passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}

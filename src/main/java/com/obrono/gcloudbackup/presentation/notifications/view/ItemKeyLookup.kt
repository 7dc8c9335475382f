/*
 * Turns a list index into a non-null key by applying key to items[index].
 */
package com.obrono.gcloudbackup.presentation.notifications.view

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

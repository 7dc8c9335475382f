/*
 * Adapts a list into index-based functions: one passes an index and its item to the key lambda,
 * the other reads the item (so a bad index throws) and returns null.
 */
package com.obrono.gcloudbackup.presentation.restore.view

class ItemsIndexedKeyFunction(private val key: (Int, Any) -> Any, private val items: List<Any>) :
    Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }

}

class ItemsIndexedContentTypeFunction(private val items: List<Any>) :
    Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }

}

/*
 * Looks up the delegateData item at an index and returns delegate's content type for it.
 */
package com.obrono.gcloudbackup.presentation.home.components

class ItemContentTypeByIndex(
    private val delegate: (Any) -> Any,
    private val delegateData: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return delegate(delegateData[index])
    }
}

/*
 * Returns delegate's key for the delegateData item at an index; out-of-range indexes throw.
 */
package com.obrono.gcloudbackup.presentation.home.components

class ItemKeyByIndex(
    private val delegate: (Any) -> Any,
    private val delegateData: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = delegate(delegateData[index])
}

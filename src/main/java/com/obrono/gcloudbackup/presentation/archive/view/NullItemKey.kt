/*
 * A key function that returns null for every item.
 */
package com.obrono.gcloudbackup.presentation.archive.view

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

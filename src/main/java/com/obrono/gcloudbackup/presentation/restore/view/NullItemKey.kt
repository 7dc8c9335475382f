/*
 * Key function that returns null for every item, null included.
 */
package com.obrono.gcloudbackup.presentation.restore.view

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

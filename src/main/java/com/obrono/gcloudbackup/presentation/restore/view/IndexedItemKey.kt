/*
 * Turns a key function of index and item into a key lookup by index alone; the index must lie
 * within items.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

class IndexedItemKey(
    private val key: (Int, RestoreItem) -> Any,
    private val items: List<RestoreItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

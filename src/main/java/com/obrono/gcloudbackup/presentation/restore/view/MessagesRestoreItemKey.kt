/*
 * Turns a key function that needs both index and item into the index-only form a lazy list uses,
 * by reading items[index].
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

internal class MessagesRestoreItemKey(
    private val key: (Int, RestoreItem) -> Any,
    private val items: List<RestoreItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

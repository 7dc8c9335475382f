/*
 * Gives a lazy list a content type for each index, and returns null for every index.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

internal class MessagesRestoreContentTypeKey(
    private val items: List<RestoreItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

class IndexedItemContentType(
    private val items: List<RestoreItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // All items share the default content type
        items[index]
        // Null puts every row in one content type, so compositions can be reused across rows.
        return null
    }
}

package com.obrono.gcloudbackup.presentation.sharedlinks.view

// Maps a list index to the key of the item at that position.
class SharedWithMeItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must be within items; key receives the raw element.
        val element = items[index]
        return key(element)
    }
}

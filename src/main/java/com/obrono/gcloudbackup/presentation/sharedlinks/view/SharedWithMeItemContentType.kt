package com.obrono.gcloudbackup.presentation.sharedlinks.view

// Maps a list index to the content type of the item at that position.
class SharedWithMeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must be within items; contentType receives the raw element unchanged.
        val element = items[index]
        return contentType(element)
    }
}

package com.obrono.gcloudbackup.presentation.notifications.view

// Every item reports the same (null) content type.
private object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null places every item in one shared content type, whatever the item.
     */
    override fun invoke(ignored: Any?): Nothing? = null
}

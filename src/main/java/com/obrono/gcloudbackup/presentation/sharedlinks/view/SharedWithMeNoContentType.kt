package com.obrono.gcloudbackup.presentation.sharedlinks.view

// Default content type: every item gets none.
object SharedWithMeNoContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so no item is set apart by type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}

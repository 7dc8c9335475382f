package com.obrono.gcloudbackup.presentation.restore.view

import kotlin.jvm.functions.Function1

// Lazy list items without an explicit key or content type
object DefaultItemKey : Function1<Any, Nothing?> {
    /**
     * Null means no custom value, so the list's defaults apply to every item.
     */
    override fun invoke(item: Any): Nothing? = null
}

package com.obrono.gcloudbackup.presentation.restore.view

// Default per-item value for lazy list items: always null.
object DefaultItemKeyNull : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = null
}

/*
 * A key function that ignores its argument and always returns null.
 */
package com.obrono.gcloudbackup.presentation.albums.view

internal object AlbumsGridItemsNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

/*
 * Shared function that ignores its argument and always returns null.
 */
package com.obrono.gcloudbackup.presentation.albums.components

object AlbumItemNullLambda : (Any?) -> Void? {
    override fun invoke(p1: Any?) = null
}

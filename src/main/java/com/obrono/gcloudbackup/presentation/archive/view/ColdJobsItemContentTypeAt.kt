/*
 * Maps a list index to the content type the given function returns for that item.
 */
package com.obrono.gcloudbackup.presentation.archive.view

class ColdJobsItemContentTypeAt(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}

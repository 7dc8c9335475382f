/*
 * Maps a list index to the key the given function returns for that item.
 */
package com.obrono.gcloudbackup.presentation.archive.view

class ColdJobsItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

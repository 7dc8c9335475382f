/*
 * Adapts a per-item key function to take a list index instead of the item.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import kotlin.jvm.functions.Function1

class ItemKeyAt(
        private val key: Function1<Any, Any>,
        private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

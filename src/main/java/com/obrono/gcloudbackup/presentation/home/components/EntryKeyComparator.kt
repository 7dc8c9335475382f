/*
 * Orders map entries by their integer key alone, ascending; values are never compared.
 */
package com.obrono.gcloudbackup.presentation.home.components

import kotlin.comparisons.compareValues

class EntryKeyComparator<T> : Comparator<Map.Entry<Int, T>> {
    override fun compare(a: Map.Entry<Int, T>, b: Map.Entry<Int, T>): Int {
        return compareValues(a.key, b.key)
    }
}

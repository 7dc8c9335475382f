/*
 * Sorts contacts alphabetically by display name without regard to case.
 */
package com.obrono.gcloudbackup.data.scanner

import com.obrono.gcloudbackup.data.scanner.ContactScanner.ContactBasicInfo

private class DisplayNameComparator1<T> : Comparator<ContactBasicInfo> {
    override fun compare(a: ContactBasicInfo, b: ContactBasicInfo): Int {
        // A null name becomes empty, so such contacts sort before all named ones.
        val nameA = a.displayName?.lowercase() ?: ""
        val nameB = b.displayName?.lowercase() ?: ""
        return compareValues(nameA, nameB)
    }
}

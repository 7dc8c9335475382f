/*
 * Orders part ETag records by ascending part number, so parts 3, 1, 2 sort as 1, 2, 3.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.remote.dto.PartETagDto

class PartNumberComparator : Comparator<PartETagDto> {
    override fun compare(o1: PartETagDto, o2: PartETagDto): Int {
        return compareValues(o1.partNumber, o2.partNumber)
    }
}

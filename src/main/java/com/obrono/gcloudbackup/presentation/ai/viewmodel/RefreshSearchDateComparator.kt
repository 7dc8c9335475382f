/*
 * Orders AIMediaFile items newest first by modificationDate.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import kotlin.comparisons.compareValues

// Comparator for refresh search flow (newest first)
internal class RefreshSearchDateComparator : Comparator<AIMediaFile> {
    /**
     * The arguments are swapped: dates 5 and 9 give compareValues(9, 5) > 0, so 9 sorts first.
     */
    override fun compare(a: AIMediaFile, b: AIMediaFile): Int = compareValues(b.modificationDate, a.modificationDate)
}

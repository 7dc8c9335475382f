package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile

/**
 * Comparator for AI media files: descending by modification date
 * (latest first).
 */
internal class ModificationDateDescendingComparator : Comparator<AIMediaFile> {
    /**
     * Arguments are swapped to reverse natural order, so the latest date sorts first.
     */
    override fun compare(o1: AIMediaFile, o2: AIMediaFile): Int =
        compareValues(o2.modificationDate, o1.modificationDate)
}

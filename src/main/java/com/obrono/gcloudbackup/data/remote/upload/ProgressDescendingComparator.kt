package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.presentation.service.model.PausedUploadInfo

/**
 * Comparator for sorting paused uploads by progress (descending).
 */
internal class ProgressDescendingComparator : Comparator<PausedUploadInfo> {
    override fun compare(o1: PausedUploadInfo, o2: PausedUploadInfo): Int {
        // Arguments are swapped so the higher progress sorts first; equal progress returns zero.
        return o2.progress.compareTo(o1.progress)
    }
}

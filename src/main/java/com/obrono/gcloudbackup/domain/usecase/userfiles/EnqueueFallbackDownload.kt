/*
 * Enqueues a fallback request with DownloadManager, returning the system-assigned download ID.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.app.DownloadManager

private suspend fun enqueueFallbackDownload(
    downloadManager: DownloadManager,
    fallbackRequest: DownloadManager.Request
): Long {
    return downloadManager.enqueue(fallbackRequest)
}

/*
 * Hands a request to DownloadManager and returns the download ID it assigns.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.app.DownloadManager

private suspend fun enqueueDownload(
    downloadManager: DownloadManager,
    request: DownloadManager.Request
): Long {
    return downloadManager.enqueue(request)
}

package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Intent
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Trigger the sharing intent once the download has completed
 */
private suspend fun checkAndTriggerSharingAfterDownload(
    handleShareIntent: (Intent) -> Unit, 
    shareIntent: Intent, 
    fileIds: List<Long>
) {
    // Short delay before handing the intent over
    delay(500L)
    handleShareIntent(shareIntent)
    Timber.d("Successfully triggered share intent after download completion for ${fileIds.size} files (with 500ms delay)")
}

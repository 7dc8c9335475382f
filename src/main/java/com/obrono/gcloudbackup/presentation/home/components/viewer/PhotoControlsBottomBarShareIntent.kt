/*
 * Opens the system share chooser for an already built intent once a photo's download has finished,
 * after clearing that photo's pending operation entry.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal fun showShareIntentAfterDownload(
    localFileOperations: MutableMap<Long, FileOperationState>,
    photo: PhotoModel,
    context: Context,
    shareIntent: Intent,
) {
    try {
        // The entry is cleared before the chooser is built, so it is gone even if starting the
        // activity throws. Removing an id that is not present does nothing.
        localFileOperations.remove(photo.id)

        val chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_via))
        context.startActivity(chooser)
    } catch (e: Exception) {
        Timber.e(e, "Error showing share intent after download: ${e.message}")
    }
}

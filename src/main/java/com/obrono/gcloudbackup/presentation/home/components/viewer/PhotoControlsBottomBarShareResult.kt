/*
 * Opens the share chooser for the outcome of a multi-file share and clears the photo's entry from
 * the shared operation map.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal fun showShareResult(
    localFileOperations: MutableMap<Long, FileOperationState>,
    photo: PhotoModel,
    context: Context,
    result: ShareMultipleFilesUseCase.ShareResult,
) {
    try {
        localFileOperations.remove(photo.id)

        // Only a ReadyToShare result yields a chooser. Any other subtype makes the cast throw
        // ClassCastException, which is caught below and logged. By then the photo's map entry has
        // already been removed.
        val chooser = Intent.createChooser(
            (result as ShareMultipleFilesUseCase.ShareResult.ReadyToShare).intent,
            context.getString(R.string.share_via)
        )
        context.startActivity(chooser)
    } catch (e: Exception) {
        Timber.e(e, "Error during share: ${e.message}")
    }
}

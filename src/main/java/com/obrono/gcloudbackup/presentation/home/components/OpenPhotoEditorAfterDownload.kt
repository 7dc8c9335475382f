/*
 * Delegates to launchPhotoEditorAfterDownload with the view model's getPhotoDetails as the lookup
 * function, and returns that call's Boolean result unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

suspend fun openPhotoEditorAfterDownload(
    fileId: Long,
    context: android.content.Context,
    viewModel: HomeTabViewModel
): Boolean {
    return launchPhotoEditorAfterDownload(
        fileId = fileId,
        context = context,
        getPhotoDetails = { id -> viewModel.getPhotoDetails(id) }
    )
}

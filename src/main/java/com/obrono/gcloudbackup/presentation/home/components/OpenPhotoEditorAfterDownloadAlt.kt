/*
 * Does the same delegation under another name: passes the file id, context and the view model's
 * getPhotoDetails to launchPhotoEditorAfterDownload and returns its Boolean.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

suspend fun openPhotoEditorAfterDownloadAlt(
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

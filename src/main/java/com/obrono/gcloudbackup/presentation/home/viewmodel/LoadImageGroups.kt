package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Build grouped collection containing only non-video media.
 */
internal suspend fun HomeTabViewModel.loadImageGroups(
    filesCopy: List<PhotoModel>
): Map<String, List<PhotoDateGroup>> {
    // Images
    val images = filesCopy.filter { !it.isVideo }
    // Anything not flagged isVideo counts as an image, so every item lands here or in Videos.
    return processPhotoGroups(images)
}

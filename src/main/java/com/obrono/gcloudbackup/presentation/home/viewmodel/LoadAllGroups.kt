package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Build the "All" collection (images + videos) as date groups.
 */
internal suspend fun HomeTabViewModel.loadAllGroups(
    filesCopy: List<PhotoModel>
): Map<String, List<PhotoDateGroup>> {
    // No filtering: every item, image or video, goes into processPhotoGroups.
    return processPhotoGroups(filesCopy)
}

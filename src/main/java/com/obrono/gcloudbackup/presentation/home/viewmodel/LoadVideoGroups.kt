package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Groups video items into date buckets for the Videos tab.
 */
internal suspend fun HomeTabViewModel.loadVideoGroups(
    filesCopy: List<PhotoModel>
): Map<String, List<PhotoDateGroup>> {
    // Videos
    val videos = filesCopy.filter { it.isVideo }
    // This is the complement of the Images filter, so each item appears in exactly one of the two.
    return processPhotoGroups(videos)
}

/*
 * Publishes the first batch of grouped photos to the view model's state, switches off the loading
 * flag and updates the partial-load state from the number of photos just shown.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal fun HomeTabViewModel.displayFirstBatch(
    firstBatchGroups: Map<String, List<PhotoDateGroup>>,
    firstBatch: List<PhotoModel>,
) {
    _photoGroups.value = firstBatchGroups
    _isLoading.value = false
    updatePartialStateFromRendered(firstBatch.size)
    Timber.d("HomeTabViewModel: Displayed first 150 photos, loading rest in background")
}

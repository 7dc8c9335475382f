/*
 * Handles the backend response for one favorite toggle, keeping the photo as it was before the
 * optimistic cache change. On an error it writes that original photo back through
 * updatePhotosInCachesBatch. Success, loading and idle are only logged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class UpdatePhotoFavoriteCollector(
    private val photo: PhotoModel,
    private val viewModel: HomeTabViewModel,
) : FlowCollector<RequestState<SetFavoriteResult>> {
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Success -> {
                Timber.d("HomeTabViewModel: Batch API successful for single photo ${photo.id}")
            }

            is RequestState.Error -> {
                Timber.e("HomeTabViewModel: Batch API failed for photo ${photo.id}: ${value.message}")
                // Revert cache change on failure
                viewModel.updatePhotosInCachesBatch(listOf(photo))
            }

            is RequestState.Loading -> {
                Timber.d("HomeTabViewModel: Loading...")
            }

            is RequestState.Idle -> {
                Timber.d("HomeTabViewModel: Idle")
            }
        }
    }
}

/*
 * Handles each state of a batch favorite request for a list of photos and reports the outcome
 * through the view model's error and toast messages. When the whole batch fails, it writes the
 * constructor's photos back into the view model's caches. On a partial failure, it writes back
 * only the photos whose ids failed, so the caches take those photos' values again.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * targetFavoriteState only picks the wording of the success toast and is not sent anywhere here.
 */
class PhotoFavoriteCollector(
    private val photos: List<PhotoModel>,
    private val viewModel: HomeTabViewModel,
    private val targetFavoriteState: Boolean,
) :
    FlowCollector<RequestState<SetFavoriteResult>> {
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Error -> {
                Timber.e("HomeTabViewModel: Batch API failed: ${value.message}")

                // The whole batch failed, so every photo in it is written back, not only some.
                viewModel.updatePhotosInCachesBatch(photos)

                val errorMessage = viewModel.context.getString(R.string.favorite_generic_error)

                viewModel._errorMessage.value = errorMessage
                Timber.e("Batch favorite operation failed but UI updates reverted")
            }

            // Idle needs no action.
            RequestState.Idle -> {
            }

            is RequestState.Loading -> {
                Timber.d("HomeTabViewModel: Loading...")
            }

            is RequestState.Success -> {
                val result = value.data

                // Check if there were any failures
                if (result.failedCount > 0) {
                    Timber.w("HomeTabViewModel: Batch API partial success - ${result.processedCount} succeeded, ${result.failedCount} failed")

                    val failedFileIds = result.failedFiles
                    // If failures are reported without ids, nothing is reverted, but the
                    // partial-failure message is still shown.
                    if (!failedFileIds.isNullOrEmpty()) {
                        val failedIdSet = failedFileIds.toSet()
                        val failedPhotos = photos.filter { it.id in failedIdSet }
                        Timber.d("Reverting optimistic updates for ${failedPhotos.size} failed files")
                        viewModel.updatePhotosInCachesBatch(failedPhotos)

                    }
                    // The message compares processedCount with the batch size, so 3 succeeded out
                    // of 5 photos sent gives the values 3 and 5.
                    val errorMessage =
                        viewModel.context.getString(
                            R.string.favorite_partial_failed,
                            result.processedCount,
                            photos.size,
                        )
                    viewModel._errorMessage.value = errorMessage
                    Timber.w("Partial failure details: $errorMessage")
                } else {
                    Timber.d("HomeTabViewModel: Batch API fully successful for ${result.processedCount} photos")
                    val message =
                        if (targetFavoriteState) {
                            // A processedCount of exactly 1 picks the singular string, and any
                            // other count, including 0, uses the plural string with the count.
                            if (result.processedCount == 1) {
                                viewModel.context.getString(R.string.favorite_single_added)
                            } else {
                                viewModel.context.getString(
                                    R.string.favorite_multiple_added,
                                    result.processedCount,
                                )
                            }
                        } else {
                            if (result.processedCount == 1) {
                                viewModel.context.getString(R.string.favorite_single_removed)
                            } else {
                                viewModel.context.getString(
                                    R.string.favorite_multiple_removed,
                                    result.processedCount,
                                )
                            }
                        }

                    // postValue hands the message over to be delivered on the main thread, unlike
                    // the direct value writes in the failure branches.
                    viewModel._toastMessage.postValue(message)
                }
            }
        }
    }
}

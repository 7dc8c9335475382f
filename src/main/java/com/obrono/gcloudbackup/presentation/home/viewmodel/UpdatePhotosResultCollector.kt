/*
 * Handles each state emitted by the favorite request. On error it writes all given photos back
 * into the view model's caches and records a full failure. On success it writes back only the
 * photos whose ids appear in failedFiles. Other states are ignored. Each handled state overwrites
 * the shared Ref, so the caller reads the latest outcome after collection ends.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class UpdatePhotosResultCollector(
    private val photos: List<PhotoModel>,
    private val viewModel: HomeTabViewModel,
    private val finalResult: Ref.ObjectRef<SetFavoriteResult?>
) : FlowCollector<RequestState<SetFavoriteResult>> {
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Error -> {
                viewModel.updatePhotosInCachesBatch(photos)
                finalResult.element = SetFavoriteResult(
                    success = false,
                    processedCount = 0,
                    failedCount = photos.size,
                    message = value.message
                )
            }
            is RequestState.Success -> {
                val data = value.data
                // Both a positive count and a non-empty id list are needed; for photos a, b, c
                // with failedFiles [b], only b is written back.
                if (data.failedCount > 0 && !data.failedFiles.isNullOrEmpty()) {
                    val failedIds = data.failedFiles.toSet()
                    val photosToRevert = photos.filter { it.id in failedIds }
                    Timber.d("Reverting optimistic updates for ${photosToRevert.size} failed files")
                    viewModel.updatePhotosInCachesBatch(photosToRevert)
                }
                finalResult.element = data
            }
            else -> Unit
        }
    }
}

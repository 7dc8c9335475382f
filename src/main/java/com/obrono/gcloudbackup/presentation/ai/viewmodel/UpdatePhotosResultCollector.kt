/*
 * Applies the outcome of a favorite update. On success it stores the result in the shared Ref,
 * sets isFavorite on the matching files in the view model's UI state and rebuilds the grouped
 * items. On error it stores a failed result that counts every photo, and any other state leaves
 * everything unchanged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Updates local state after favorite update completes
 */
internal class UpdatePhotosResultCollector(
    private val result: Ref.ObjectRef<SetFavoriteResult?>,
    private val targetFavoriteState: Boolean,
    private val viewModel: AISearchResultsViewModel,
    private val photos: List<PhotoModel>,
    private val fileIds: List<Long>
) : FlowCollector<RequestState<SetFavoriteResult>> {
    override suspend fun emit(state: RequestState<SetFavoriteResult>) {
        if (state is RequestState.Success) {
            result.element = state.data

            // Update local favorite state
            val newFavoriteValue = if (targetFavoriteState) 1 else 0
            // Files are matched by id, so files whose id is not in fileIds keep their value. A
            // targetFavoriteState of true writes 1, and false writes 0.
            val updatedFiles = viewModel._uiState.value.files.map { file ->
                if (fileIds.contains(file.id)) file.copy(isFavorite = newFavoriteValue)
                else file
            }
            viewModel._uiState.value = viewModel._uiState.value.copy(files = updatedFiles)

            // Update all grouped items
            viewModel.updateGroupedItems(updatedFiles)
        } else if (state is RequestState.Error) {
            // failedCount is taken from photos.size, not fileIds.size.
            result.element = SetFavoriteResult(
                success = false,
                processedCount = 0,
                failedCount = photos.size,
                message = state.message
            )
        }
    }
}

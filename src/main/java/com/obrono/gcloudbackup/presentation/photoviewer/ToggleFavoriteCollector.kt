/*
 * Receives the states of a favorite update for one photo and applies the outcome to the viewer. A
 * Success with no failed items sets the photo's isFavorite to 1 or 0 and records the change with
 * FavoriteChangeBroadcaster. A Success with failures, or an Error, shows a failure notification,
 * and every other state is ignored.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.FavoriteChangeBroadcaster
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * newFavoriteState is the value that was requested, not one read back from the result, so the
 * local photo copies what was asked for.
 */
class ToggleFavoriteCollector(
    private val viewModel: PhotoViewerViewModel,
    private val currentPhoto: PhotoModel,
    private val newFavoriteState: Boolean
) : FlowCollector<RequestState<SetFavoriteResult>> {
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Success -> {
                val result = value.data
                // Only a zero failedCount counts as success. For example, a failedCount of 1
                // leaves the photo unchanged and shows the notification.
                if (result.failedCount == 0) {
                    // Update the photo in the viewer
                    viewModel.updatePhotoInState(currentPhoto.id) { photo ->
                        photo.copy(isFavorite = if (newFavoriteState) 1 else 0)
                    }
                    Timber.d("Toggled favorite for photo ${currentPhoto.id} to $newFavoriteState")
                    // Record the favorite change
                    FavoriteChangeBroadcaster.recordChange(currentPhoto.id, if (newFavoriteState) 1 else 0)
                } else {
                    // The result's message is preferred; the generic single-favorite failure
                    // string is used only when it is null.
                    viewModel.showNotification(
                        result.message ?: viewModel.context.getString(R.string.favorite_single_failed),
                        isSuccess = false
                    )
                }
            }
            is RequestState.Error -> {
                Timber.e("Failed to toggle favorite: ${value.message}")
                viewModel.showNotification(
                    value.message ?: viewModel.context.getString(R.string.favorite_single_failed),
                    isSuccess = false
                )
            }
            else -> {}
        }
    }
}

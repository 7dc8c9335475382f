/*
 * Consumes the request states of a set-favorite call and writes the outcome into a shared
 * reference that the caller reads once collection ends. On error, it restores the album cache from
 * the given photos.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * photos is the state passed back to the view model when an optimistic update is rolled back.
 */
internal class FavoriteResultCollector(
    private val finalResult: Ref.ObjectRef<SetFavoriteResult?>,
    private val viewModel: AlbumDetailsViewModel,
    private val photos: List<PhotoModel>
):
    FlowCollector<RequestState<SetFavoriteResult>> {

    /**
     * Any other state is ignored and leaves the reference unchanged. A later success after an
     * error would overwrite the failure result.
     */
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Success -> {
                finalResult.element = value.data
                Timber.tag("AlbumDetailsViewModel").d("API call succeeded, optimistic update confirmed")
            }
            is RequestState.Error -> {
                // Rollback: revert optimistic update
                viewModel.updatePhotosInAlbumCache(photos)
                Timber.tag("AlbumDetailsViewModel").e("API call failed, reverted optimistic update")
                finalResult.element = SetFavoriteResult(
                    false, 0, photos.size, value.message
                )
            }
            else -> Unit
        }
    }
}

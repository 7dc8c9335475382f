/*
 * Turns album rows observed from the local database into the view model's album state, writing
 * straight into its fields. An empty list clears the stored list and publishes an empty state.
 * Otherwise cover files are fetched in one batch, each album is mapped with a video-cover flag,
 * and the stored list is passed through the current search filter.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState

import timber.log.Timber

internal class AlbumsLoadBlock(private val viewModel: AlbumsViewModel) {
    suspend operator fun invoke(albums: List<AlbumEntity>) {
        Timber.tag("AlbumsViewModel").d("Observed ${albums.size} albums from local database")
        if (albums.isEmpty()) {
            viewModel.fullAlbumsList = emptyList()
            // The refreshing flag is kept from an Empty or Success state so a running refresh
            // indicator stays up; any other state resets it to false.
            viewModel._uiState.value = AlbumsUiState.Empty(
                isRefreshing = when (val current = viewModel._uiState.value) {
                    is AlbumsUiState.Empty -> current.isRefreshing
                    is AlbumsUiState.Success -> current.isRefreshing
                    else -> false
                }
            )
            Timber.tag("AlbumsViewModel").d("No albums found")
            return
        }

        val coverFileIds = albums.mapNotNull { it.coverFileId }
        // One lookup covers every cover id, keyed by id; covers 5, null and 9 query only ids 5 and
        // 9.
        val coverFilesMap = if (coverFileIds.isNotEmpty()) {
            viewModel.albumsUseCase.getFilesByIds(coverFileIds).associateBy { it.id }
        } else {
            emptyMap()
        }

        val albumItems = albums.map { albumEntity ->
            val isCoverVideo = albumEntity.coverFileId?.let { coverId ->
                val coverFile = coverFilesMap[coverId]
                // A null cover id and a cover missing from the lookup both give false.
                coverFile?.fileType == AlbumConstants.FILE_TYPE_VIDEO
            } ?: false

            with(viewModel) { albumEntity.toAlbumItem(isCoverVideo) }
        }

        viewModel.fullAlbumsList = albumItems
        viewModel.applySearchFilter()
        Timber.tag("AlbumsViewModel")
            .d("Loaded ${albums.size} albums (bulk fetched ${coverFileIds.size} cover files)")
    }
}

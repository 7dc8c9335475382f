package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import timber.log.Timber

internal class AlbumItemsApplier(
    private val viewModel: AlbumDetailsViewModel,
    private val albumId: Long
) {
    suspend operator fun invoke(pair: Pair<List<AlbumFileItem>, Boolean>) {
        val (albumItems, syncSettled) = pair
        // An empty list is published too, while loading stays set until sync settles.
        viewModel._albumItems.value = albumItems
        Timber.tag("AlbumDetailsViewModel").d("Loaded ${albumItems.size} items for album $albumId (syncSettled=$syncSettled)")

        // Only stop loading when we have items to show OR when sync has finished and the album really has no items yet
        if (viewModel._isLoading.value && (albumItems.isNotEmpty() || syncSettled)) {
            // Runs once per load, since the check requires isLoading to still be set.
            viewModel._isLoading.value = false
            Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Cleared isLoading (items=${albumItems.size}, settled=$syncSettled)")
        }
    }
}

package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.model.AlbumFileItem

/**
 * Updates the grouped items state in the view model
 */
internal class GroupedItemsUpdater(private val viewModel: AlbumDetailsViewModel) {

    /**
     * Passes the list straight through and suspends until the view model's update returns.
     */
    suspend operator fun invoke(items: List<AlbumFileItem>) {
        viewModel.updateGroupedItems(items)
    }
}

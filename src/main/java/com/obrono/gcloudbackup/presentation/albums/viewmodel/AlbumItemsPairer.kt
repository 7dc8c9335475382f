/*
 * Bundles album items and the sync-settled flag into one pair, passing both through unchanged.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.domain.model.AlbumFileItem

internal class AlbumItemsPairer() {
    suspend operator fun invoke(albumItems: List<AlbumFileItem>, syncSettled: Boolean): Pair<List<AlbumFileItem>, Boolean> {
        return Pair(albumItems, syncSettled)
    }
}

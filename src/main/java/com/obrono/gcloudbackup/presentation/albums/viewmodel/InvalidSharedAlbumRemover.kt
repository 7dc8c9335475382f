/*
 * Deletes the opened shared album record for the given token and logs the outcome; any Exception
 * is caught and logged rather than rethrown to the caller.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import timber.log.Timber

internal class InvalidSharedAlbumRemover(
    private val viewModel: AlbumDetailsViewModel,
    private val token: String
) {
    suspend fun run() {
        try {
            viewModel.removeOpenedSharedItemUseCase(token)
            Timber.tag("AlbumDetailsViewModel").d("Deleted invalid opened shared album")
        } catch (e: Exception) {
            Timber.tag("AlbumDetailsViewModel").e(e, "Failed to delete invalid opened shared album")
        }
    }
}

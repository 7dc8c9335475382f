/*
 * Defines the mutually exclusive states the albums screen can show.
 */
package com.obrono.gcloudbackup.presentation.albums.model

// ---- UI States ----
sealed class AlbumsUiState {
    object WaitingForSync : AlbumsUiState()
    object Loading : AlbumsUiState()
    data class Error(val message: String, val exception: Throwable? = null) : AlbumsUiState()
    /**
     * Empty and Success both carry isRefreshing, so a refresh indicator can appear without leaving
     * the current content state.
     */
    data class Empty(val message: String = "No albums yet", val isRefreshing: Boolean = false) : AlbumsUiState()
    data class Success(
        val albums: List<AlbumItem> = emptyList(),
        val isRefreshing: Boolean = false,
        val searchQuery: String = "",
        val totalAlbumsCount: Int = 0
    ) : AlbumsUiState()
}

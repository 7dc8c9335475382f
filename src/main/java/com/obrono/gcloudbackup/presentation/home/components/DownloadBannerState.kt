package com.obrono.gcloudbackup.presentation.home.components

/**
 * State for the download status banner
 */
sealed class DownloadBannerState {
    /**
     * Banner is hidden
     */
    object Hidden : DownloadBannerState()

    /**
     * Preparing download operation
     */
    data class Preparing(
        val count: Int,
        val progress: Float = 0f
    ) : DownloadBannerState()

    /**
     * Download in progress
     */
    data class Downloading(
        val count: Int,
        val isRestore: Boolean
    ) : DownloadBannerState()

    /**
     * Download completed successfully
     */
    data class Success(
        val count: Int,
        val isRestore: Boolean,
        val autoHide: Boolean = true
    ) : DownloadBannerState()

    /**
     * Download failed
     */
    data class Error(
        val message: String,
        val isRestore: Boolean,
        val autoHide: Boolean = true
    ) : DownloadBannerState()
}

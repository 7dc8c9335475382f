package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel

/**
 * Represents how the Shared Files screen was opened:
 * - [ByLinkId] — by a shared link record ID
 * - [ByToken]  — by a share token
 */
sealed class SharedFilesAccessMode {

    /** Opened for a specific link record ID with its number of files. */
    data class ByLinkId(
        val linkId: Long,
        val filesCount: Int,
    ) : SharedFilesAccessMode()

    /**
     * Opened via a share token.
     */
    data class ByToken(val token: String) : SharedFilesAccessMode()
}

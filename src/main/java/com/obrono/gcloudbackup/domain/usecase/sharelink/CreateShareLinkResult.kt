/*
 * Outcome of creating a share link: a URL with file count, an error message, or loading.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

sealed class CreateShareLinkResult {
    data class Success(
        val shareUrl: String,
        val filesCount: Int
    ) : CreateShareLinkResult()

    data class Error(val message: String) : CreateShareLinkResult()
    data object Loading : CreateShareLinkResult()
}

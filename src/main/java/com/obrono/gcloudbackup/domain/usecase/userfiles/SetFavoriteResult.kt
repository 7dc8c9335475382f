/*
 * Favorite-update outcome: processed and failed counts, optional message and failed file ids.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

data class SetFavoriteResult(
    val success: Boolean,
    val processedCount: Int,
    val failedCount: Int = 0,
    val message: String? = null,
    val failedFiles: List<Long>? = null
)

/*
 * Reports an album share outcome: flags, optional token, message and creation time.
 */
package com.obrono.gcloudbackup.domain.repository

data class ShareResult(
    val success: Boolean,
    val isShared: Boolean,
    val shareToken: String? = null,
    val albumName: String,
    val message: String,
    val createdAt: Long? = null
)

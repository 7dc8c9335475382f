/*
 * Reports AI context caching, expiry time and optional face/label counts.
 */
package com.obrono.gcloudbackup.domain.repository

data class AIContextResult(
    val cached: Boolean,
    val expiresIn: Int?,
    val facesCount: Int?,
    val labelsCount: Int?
)

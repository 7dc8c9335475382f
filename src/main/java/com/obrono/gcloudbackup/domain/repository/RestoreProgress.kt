/*
 * Holds a restore's progress value, its RestoreStatus and an optional error message.
 */
package com.obrono.gcloudbackup.domain.repository

data class RestoreProgress(
    val progress: Int,
    val status: RestoreStatus,
    val error: String? = null
)

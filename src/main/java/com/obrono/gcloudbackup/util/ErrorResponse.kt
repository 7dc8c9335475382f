package com.obrono.gcloudbackup.util

/**
 * Data class for an API error response with a message and an optional error code.
 */
internal data class ErrorResponse(
    val message: String,
    val errorCode: Int? = null
)

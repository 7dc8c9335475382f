package com.obrono.gcloudbackup.data.remote.dto

/**
 * Outcome kind of a requested operation: done, done with a message for the user, or failed.
 */
enum class ResultOperation {
    Success,
    Info,
    Error
}

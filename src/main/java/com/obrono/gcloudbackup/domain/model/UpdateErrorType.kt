/*
 * Error categories wrapped by UpdateCheckResult.UpdateError.
 */
package com.obrono.gcloudbackup.domain.model

enum class UpdateErrorType {
    NetworkError,
    PlayStoreNotAvailable,
    Unknown
}

package com.obrono.gcloudbackup.presentation.components

/**
 * Outcome of a sign-out started from the account error overlay.
 */
sealed class SignOutResult {
    data object Success : SignOutResult()
    data class Error(val message: String) : SignOutResult()
}

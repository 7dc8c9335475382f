/*
 * Outcome of handling a Google Sign-In result: either the account's name, email and authorization
 * code, or an ErrorInfo.
 */
package com.obrono.gcloudbackup.presentation.auth.signin

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Result of Google Sign-In operation
 */
sealed class GoogleSignInResult {
    data class Success(
        val displayName: String,
        val email: String,
        val authCode: String,
    ) : GoogleSignInResult()

    data class Error(val errorInfo: ErrorInfo) : GoogleSignInResult()
}

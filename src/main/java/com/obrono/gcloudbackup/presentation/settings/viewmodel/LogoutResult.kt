/*
 * Result of a logout: a success singleton, or an error that carries a message.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

sealed class LogoutResult {
    data object Success : LogoutResult()
    data class Error(val message: String) : LogoutResult()
}

/*
 * Loading screen states: in progress, error with message, or no connection.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.model

sealed class LoadingState {
    object Loading : LoadingState()
    data class Error(val message: String) : LoadingState()
    object NoConnection : LoadingState()
}

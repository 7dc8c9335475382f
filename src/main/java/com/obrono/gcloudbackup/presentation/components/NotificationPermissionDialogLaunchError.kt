/*
 * Starts a coroutine in the given scope that shows the error snackbar and then clears showError,
 * so code outside a suspend context can trigger it.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun NotificationPermissionErrorSnackbar(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    errorMessage: String,
    showError: MutableState<Boolean>
) {
    scope.launch {
        NotificationPermissionDialogShowError(snackbarHostState, errorMessage, showError)
    }
}

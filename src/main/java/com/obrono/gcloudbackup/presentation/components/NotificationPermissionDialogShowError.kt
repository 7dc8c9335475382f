/*
 * Shows errorMessage in a snackbar; because showSnackbar suspends until the snackbar is dismissed,
 * showError becomes false only afterwards.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun NotificationPermissionDialogShowError(
    snackbarHostState: SnackbarHostState,
    errorMessage: String,
    showError: MutableState<Boolean>
) {
    snackbarHostState.showSnackbar(errorMessage)
    showError.value = false
}

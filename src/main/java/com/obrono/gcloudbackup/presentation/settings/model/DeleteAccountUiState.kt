package com.obrono.gcloudbackup.presentation.settings.model

import android.content.Intent

/**
 * Defaults give the opening screen: nothing authenticating or deleting, checkbox unchecked, no dialog or
 * error, loginMethod and selectedReason null, and feedbackText empty.
 */
data class DeleteAccountUiState(
    val isAuthenticating: Boolean = false,
    val isCheckboxChecked: Boolean = false,
    val errorMessage: String? = null,
    val showPasswordDialog: Boolean = false,
    val passwordError: String? = null,
    val isDeleting: Boolean = false,
    val loginMethod: Int? = null,
    val selectedReason: String? = null,
    val feedbackText: String = "",
    val googleSignInIntent: Intent? = null,
    val reauthInProgress: Boolean = false,    // Google: Re-authenticating
    val appleReauthRequested: Boolean = false,    // Apple: Trigger to launch Apple Sign In
    val appleOAuthState: String? = null        // Apple: OAuth state
)

/*
 * Holds an immutable snapshot of sign-in screen state, whose defaults describe an idle screen with
 * no error, no pending sign-in intent and an empty referral code.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.viewmodel

import android.content.Intent
import com.obrono.gcloudbackup.presentation.components.ReferralCodeValidationState
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * As a data class, it is updated through copy(), and equality compares every field.
 */
data class LoginUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: ErrorInfo? = null,
    val signInIntent: Intent? = null,
    val launchAppleSignIn: Boolean = false,
    val appleOAuthState: String? = null,
    val referralCodeValidationState: ReferralCodeValidationState = ReferralCodeValidationState.EMPTY
)

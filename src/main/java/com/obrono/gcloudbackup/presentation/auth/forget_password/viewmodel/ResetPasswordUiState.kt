/*
 * Immutable snapshot of a password reset form: its inputs, a loading flag, validity flags and a
 * success flag.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

import androidx.annotation.StringRes

/**
 * Errors come in pairs of a raw message and a string resource id, kept for the whole form and for
 * the code; the password has only a resource id.
 */
data class ResetPasswordUiState(
    val email: String = "",
    val otp: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    @StringRes val errorMessageResId: Int? = null,
    val otpErrorMessage: String? = null,
    @StringRes val otpErrorMessageResId: Int? = null,
    @StringRes val passwordErrorMessageResId: Int? = null,
    val isOtpValid: Boolean = false,
    val isPasswordValid: Boolean = false,
    val doPasswordsMatch: Boolean = false,
    val isPasswordResetSuccess: Boolean = false
)

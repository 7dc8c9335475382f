/*
 * Holds the reset form's code and two password fields; isPasswordValid and doPasswordsMatch start
 * false, so an untouched form counts as invalid.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

data class NewPasswordUiState(
    val email: String = "",
    val verificationCode: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorMessageResId: Int? = null,
    val isPasswordValid: Boolean = false,
    val doPasswordsMatch: Boolean = false,
    val isPasswordResetSuccess: Boolean = false
)

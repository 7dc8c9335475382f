/*
 * Holds the forgot-password screen state as an immutable value that is replaced through copy;
 * isEmailValid defaults to true, so an untouched form counts as valid.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

data class ForgetPasswordUiState(
    val email: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorMessageResId: Int? = null,
    val emailErrorMessage: String? = null,
    val emailErrorMessageResId: Int? = null,
    val isEmailValid: Boolean = true,
    val isVerificationCodeSent: Boolean = false
)

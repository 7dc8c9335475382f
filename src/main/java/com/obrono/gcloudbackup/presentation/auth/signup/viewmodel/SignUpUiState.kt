/*
 * Immutable sign-up screen state whose defaults give an idle, error-free SIGNUP stage; an error
 * can be plain text or a resource id.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.viewmodel

data class SignUpUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorMessageResId: Int? = null,
    val isCodeSent: Boolean = false,
    val isRegistered: Boolean = false,
    val signUpStage: SignUpStage = SignUpStage.SIGNUP
)

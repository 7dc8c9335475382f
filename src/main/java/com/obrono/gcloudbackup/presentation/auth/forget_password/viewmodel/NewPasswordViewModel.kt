/*
 * Holds the screen state for choosing a new password once a verification code is known, and
 * submits it through ResetPasswordUseCase. The screen passes in the email and code through
 * initialize. Each password edit stores the text, clears any error and recomputes the validity
 * flags from the current state. resetPassword runs only when both flags are true; it sets loading,
 * sends all four values, and ends with either the success flag or an error.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.auth.ResetPasswordUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NewPasswordViewModel @Inject constructor(
    private val resetPasswordUseCase: ResetPasswordUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(NewPasswordUiState())
    val uiState: StateFlow<NewPasswordUiState> = _uiState.asStateFlow()

    /**
     * Call this before resetPassword, because the submitted email and code come only from the
     * state set here.
     */
    fun initialize(email: String, verificationCode: String) {
        _uiState.update {
            it.copy(
                email = email,
                verificationCode = verificationCode
            )
        }
    }

    fun updateNewPassword(password: String) {
        _uiState.update { it.copy(newPassword = password, errorMessage = null, errorMessageResId = null) }
        // This must run after the update above, because validatePasswords reads the new text back
        // from _uiState.value.
        validatePasswords()
    }

    fun updateConfirmPassword(password: String) {
        _uiState.update { it.copy(confirmPassword = password, errorMessage = null, errorMessageResId = null) }
        validatePasswords()
    }

    fun resetPassword() {
        // Stops submission until the password is long enough and the confirmation matches, so an
        // invalid form never reaches the use case.
        if (!_uiState.value.isPasswordValid || !_uiState.value.doPasswordsMatch) return

        _uiState.update { it.copy(isLoading = true, errorMessage = null, errorMessageResId = null) }
        viewModelScope.launch {
            // These are read inside the coroutine after loading is set, so they hold the state at
            // the moment the coroutine runs.
            val emailVal = _uiState.value.email
            val codeVal = _uiState.value.verificationCode
            val newPassVal = _uiState.value.newPassword
            val confirmPassVal = _uiState.value.confirmPassword

            when (val state = resetPasswordUseCase(emailVal, codeVal, newPassVal, confirmPassVal)) {
                is RequestState.Success -> {
                    _uiState.update { it.copy(isLoading = false, isPasswordResetSuccess = true) }
                }
                is RequestState.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = state.message,
                            errorMessageResId = if(state.message == null) R.string.error_reset_password_failed else null
                        )
                    }
                }
                is RequestState.Loading, is RequestState.Idle -> {}
            }
        }
    }

    private fun validatePasswords() {
        val newPassVal = _uiState.value.newPassword
        val confirmPassVal = _uiState.value.confirmPassword

        // For example, "abc12" has length 5 and fails, while "abc123" passes; spaces count toward
        // the length.
        val isPasswordValid = newPassVal.isNotBlank() && newPassVal.length >= 6
        // An empty confirmation never matches, even when the new password is also empty.
        val doPasswordsMatch = confirmPassVal.isNotBlank() && newPassVal == confirmPassVal

        _uiState.update {
            it.copy(
                isPasswordValid = isPasswordValid,
                doPasswordsMatch = doPasswordsMatch
            )
        }
    }

    /**
     * Clears only the error fields and leaves the inputs and validity flags as they are.
     */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null, errorMessageResId = null) }
    }
}

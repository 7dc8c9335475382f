/*
 * Holds the state of a password-reset form that uses a one-time code, and submits that form
 * through ResetPasswordUseCase. Each field update copies the single ResetPasswordUiState and
 * clears all errors. The password fields also rerun validatePasswords, so the validity flags
 * follow the latest input. Call initialize first, because the stored email is sent as the user
 * name. resetPassword checks the flags, sets loading and calls the use case in viewModelScope. It
 * then sends any error either to the code field or to the general message.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.auth.ResetPasswordUseCase
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ResetPasswordViewModel @Inject constructor(
    private val resetPasswordUseCase: ResetPasswordUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(ResetPasswordUiState())
    val uiState: StateFlow<ResetPasswordUiState> = _uiState.asStateFlow()

    fun initialize(email: String) {
        _uiState.update { it.copy(email = email) }
    }

    fun updateOtp(otp: String) {
        // A code is valid only at exactly six characters, so "12345" leaves isOtpValid false and
        // resetPassword stops before making a request.
        _uiState.update { it.copy(
            otp = otp,
            isOtpValid = otp.length == 6, // Basic validation
            errorMessage = null,
            errorMessageResId = null,
            passwordErrorMessageResId = null,
            otpErrorMessageResId = null
        ) }
    }

    fun updateNewPassword(password: String) {
        _uiState.update { it.copy(
            newPassword = password,
            errorMessage = null,
            errorMessageResId = null,
            passwordErrorMessageResId = null,
            otpErrorMessageResId = null
        ) }
        // Runs after the update, so it reads the new password from _uiState.value.
        validatePasswords()
    }

    fun updateConfirmPassword(password: String) {
        _uiState.update { it.copy(
            confirmPassword = password,
            errorMessage = null,
            errorMessageResId = null,
            passwordErrorMessageResId = null,
            otpErrorMessageResId = null
        ) }
        validatePasswords()
    }

    fun resetPassword() {
        // Client-side validation
        if (!_uiState.value.isOtpValid) {
            // The code check comes first, so a bad code together with mismatched passwords shows
            // only the code error.
            _uiState.update { it.copy(errorMessageResId = R.string.error_invalid_verification_code) }
            return
        }

        if (!_uiState.value.isPasswordValid || !_uiState.value.doPasswordsMatch) {
            _uiState.update { it.copy(errorMessageResId = R.string.error_passwords_invalid_or_mismatch) }
            return
        }

        // Clears old errors before the request, and isLoading stays true until a Success or Error
        // result resets it.
        _uiState.update { it.copy(isLoading = true, errorMessage = null, errorMessageResId = null) }

        viewModelScope.launch {
            val result = resetPasswordUseCase(
                userName = _uiState.value.email,
                otp = _uiState.value.otp,
                newPassword = _uiState.value.newPassword,
                confirmNewPassword = _uiState.value.confirmPassword
            )

            when (result) {
                is RequestState.Success -> {
                    _uiState.update { it.copy(isLoading = false, isPasswordResetSuccess = true) }
                }

                is RequestState.Error -> {
                    // Counts as a code error if the message contains any of three markers, the
                    // last matched without regard to case, or if the error type is
                    // INVALID_VERIFICATION_CODE.
                    val isInvalidCodeError = result.message?.contains("Invalid Verification Code") == true ||
                                             result.message?.contains("1031") == true ||
                                             result.message?.contains("verification code", ignoreCase = true) == true ||
                                             result.errorInfo?.type == ErrorType.INVALID_VERIFICATION_CODE

                    // A code error goes only to otpErrorMessageResId, falling back to
                    // R.string.error_verification_code. Other errors keep the raw message, and
                    // R.string.error_reset_password_failed is used only when both the errorInfo
                    // resource and the message are null.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = if (isInvalidCodeError) null else result.message,
                            errorMessageResId = if (isInvalidCodeError) null else result.errorInfo?.messageResId 
                                ?: if (result.message == null) R.string.error_reset_password_failed else null,
                            passwordErrorMessageResId = null,
                            otpErrorMessageResId = if (isInvalidCodeError) result.errorInfo?.messageResId ?: R.string.error_verification_code else null
                        )
                    }
                }

                is RequestState.Loading, is RequestState.Idle -> {}
            }
        }
    }

    private fun validatePasswords() {
        val password = _uiState.value.newPassword
        val confirmPassword = _uiState.value.confirmPassword

        // The password needs at least six characters and must not be blank. A match needs a
        // non-blank confirmation equal to the password, so two empty fields do not match.
        val isValid = password.isNotBlank() && password.length >= 6
        val match = confirmPassword.isNotBlank() && password == confirmPassword

        _uiState.update {
            it.copy(
                isPasswordValid = isValid,
                doPasswordsMatch = match
            )
        }
    }

    /**
     * Unlike the field updates, this leaves the inputs and validity flags unchanged.
     */
    fun clearError() {
        _uiState.update { it.copy(
            errorMessageResId = null,
            errorMessage = null,
            passwordErrorMessageResId = null,
            otpErrorMessageResId = null
        ) }
    }
}

/*
 * Drives the forgot-password screen by replacing the whole ForgetPasswordUiState in one
 * MutableStateFlow, which the UI reads through the read-only uiState. updateEmail stores the input
 * and revalidates it. sendVerificationCode validates first and only then calls the injected use
 * case on viewModelScope. The RequestState it returns decides whether the code counts as sent or
 * which error fields are filled. clearError wipes every message but keeps the email and its
 * validity flag.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.auth.ForgetPasswordUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ForgetPasswordViewModel @Inject constructor(
    private val forgetPasswordUseCase: ForgetPasswordUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(ForgetPasswordUiState())
    val uiState: StateFlow<ForgetPasswordUiState> = _uiState.asStateFlow()

    /**
     * Clears every error so old messages go away as the user types; validateEmail must run after
     * this update because it reads the email from the stored state.
     */
    fun updateEmail(email: String) {
        _uiState.update {
            it.copy(
                email = email,
                errorMessage = null,
                errorMessageResId = null,
                emailErrorMessage = null,
                emailErrorMessageResId = null
            )
        }
        validateEmail()
    }

    fun sendVerificationCode() {
        // An invalid email stops here with isLoading still false and no request sent, and
        // validateEmail has already set isEmailValid to false.
        if (!validateEmail()) return
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null,
                errorMessageResId = null,
                emailErrorMessage = null,
                emailErrorMessageResId = null
            )
        }

        viewModelScope.launch {
            val result = forgetPasswordUseCase(_uiState.value.email)
            when (result) {
                is RequestState.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isVerificationCodeSent = true
                        )
                    }
                }

                is RequestState.Error -> {
                    val errorInfo = result.errorInfo
                    // Error code 1002 is shown under the email field instead of as a general error
                    val isUserNotExistError = errorInfo?.errorCode == 1002
                    // For example, an error whose errorCode is 1002 fills emailErrorMessage and
                    // emailErrorMessageResId and leaves the general errorMessage fields null; any
                    // other code, or a null errorInfo, does the reverse.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = if (isUserNotExistError) null else result.message,
                            errorMessageResId = if (isUserNotExistError) null else errorInfo?.messageResId,
                            emailErrorMessage = if (isUserNotExistError) result.message else null,
                            emailErrorMessageResId = if (isUserNotExistError) errorInfo?.messageResId else null
                        )
                    }
                }

                is RequestState.Loading, is RequestState.Idle -> Unit
            }
        }
    }

    private fun validateEmail(): Boolean {
        val email = _uiState.value.email
        // Rechecks the email on every call and writes the result into isEmailValid, so callers get
        // both the Boolean and an updated state.
        val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.isNotBlank()
        _uiState.update { it.copy(isEmailValid = isValid) }
        return isValid
    }

    fun clearError() {
        _uiState.update {
            it.copy(
                errorMessage = null,
                errorMessageResId = null,
                emailErrorMessage = null,
                emailErrorMessageResId = null
            )
        }
    }
}

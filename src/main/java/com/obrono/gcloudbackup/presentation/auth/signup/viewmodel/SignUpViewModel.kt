/*
 * Runs a two-step email sign-up: it first asks for a verification code for the entered email, then
 * checks the code the user submits and registers the user with that same code. Progress and errors
 * go out through one StateFlow of SignUpUiState, which moves to the VERIFICATION stage once a code
 * is sent. Name, email, password and an optional referral code are kept in private fields between
 * calls. So startSignUpProcess must run before submitVerificationCode, and a referral code must be
 * set before submission to be included. Referral checks report through a callback, not through the
 * state flow.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.repository.LoginMethod
import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.GenerateVerificationCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.RegisterUserUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.ValidateVerificationCodeUseCase
import com.obrono.gcloudbackup.presentation.components.ReferralCodeValidationState
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class SignUpViewModel @Inject constructor(
    private val generateVerificationCodeUseCase: GenerateVerificationCodeUseCase,
    private val validateVerificationCodeUseCase: ValidateVerificationCodeUseCase,
    private val registerUserUseCase: RegisterUserUseCase,
    private val checkReferralCodeUseCase: CheckReferralCodeUseCase
) : ViewModel() {

    /**
     * Every change goes through update with copy, so any field that a call does not name keeps its
     * previous value.
     */
    private val _uiState = MutableStateFlow(SignUpUiState())
    val uiState: StateFlow<SignUpUiState> = _uiState.asStateFlow()


    /**
     * These are filled by startSignUpProcess and read by submitVerificationCode; they live only as
     * long as this ViewModel and are reset by clearCachedData.
     */
    private var userName: String = ""
    private var userEmail: String = ""
    private var userPassword: String = ""
    private var verificationCode: String = ""
    /**
     * Null means registration is sent without a referral code; it is set by a successful
     * validateReferralCode or by setReferralCode.
     */
    private var referralCode: String? = null

    fun startSignUpProcess(name: String, email: String, password: String) {
        Timber.d("Starting signup process for email: $email")
        // The values are cached before the request, so they stay stored even when sending the code
        // fails.
        userName = name
        userEmail = email
        userPassword = password


        // Only the text error is cleared here; errorMessageResId keeps its earlier value until
        // clearError runs or a new error overwrites it.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            // A RequestState other than Success or Error reaches the empty else branch, which
            // leaves isLoading set to true.
            when (val result = generateVerificationCodeUseCase(email = email)) {
                is RequestState.Success -> {
                    Timber.d("Verification code sent successfully")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isCodeSent = true,
                            signUpStage = SignUpStage.VERIFICATION
                        )
                    }
                }

                is RequestState.Error -> {
                    Timber.e("Failed to send verification code: ${result.message}")
                    // signUpStage is not changed on failure, so the screen stays on its current
                    // stage.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message,
                            errorMessageResId = result.errorInfo?.messageResId
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Only the stage flags are reset; the cached name, email and password stay until
     * startSignUpProcess overwrites them.
     */
    fun changeEmail() {
        _uiState.update {
            it.copy(
                isCodeSent = false,
                signUpStage = SignUpStage.SIGNUP
            )
        }
    }

    fun submitVerificationCode(code: String) {
        verificationCode = code

        // If startSignUpProcess never ran, or clearCachedData emptied the fields, only a resource
        // error is set, and isLoading is left as it was.
        if (userEmail.isBlank() || userPassword.isBlank() || userName.isBlank()) {
            _uiState.update {
                it.copy(errorMessageResId = R.string.error_user_info_not_available)
            }
            return
        }


        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            // Validation and registration run one after the other in one coroutine; registration
            // starts only when validation returns Success.
            val validationResult = validateVerificationCodeUseCase(email = userEmail, otp = code)

            when (validationResult) {
                is RequestState.Success -> {
                    Timber.d("Verification code validated successfully")

                    // Registration runs only after validation succeeds and sends the same OTP
                    // again. loginId stays empty for the EMAIL login method.
                    val registrationResult = registerUserUseCase(
                        name = userName,
                        email = userEmail,
                        password = userPassword,
                        loginId = "",
                        otp = code,
                        loginMethod = LoginMethod.EMAIL,
                        referralCode = referralCode
                    )

                    when (registrationResult) {
                        is RequestState.Success -> {
                            Timber.d("User registered successfully")
                            // isRegistered is the only success signal here; signUpStage is not
                            // changed.
                            _uiState.update { it.copy(isLoading = false, isRegistered = true) }
                        }

                        is RequestState.Error -> {
                            Timber.e("Registration failed: ${registrationResult.message}")
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    errorMessage = registrationResult.message,
                                    errorMessageResId = registrationResult.errorInfo?.messageResId
                                )
                            }
                        }

                        else -> {}
                    }
                }

                is RequestState.Error -> {
                    // When validation fails, registration is never attempted, and the user can
                    // submit another code with the same cached details.
                    Timber.e("Verification code validation failed: ${validationResult.message}")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = validationResult.message,
                            errorMessageResId = validationResult.errorInfo?.messageResId
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Both the text and the resource error are cleared, so neither can still be shown afterwards.
     */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null, errorMessageResId = null) }
    }

    /**
     * The resource id is dropped, so only this text message is set.
     */
    fun setErrorMessage(message: String) {
        _uiState.update { it.copy(errorMessage = message, errorMessageResId = null) }
    }

    /**
     * The callback receives LOADING first and then exactly one final state, both from the
     * viewModelScope coroutine.
     */
    fun validateReferralCode(code: String, onValidationResult: (ReferralCodeValidationState) -> Unit) {
        viewModelScope.launch {
            onValidationResult(ReferralCodeValidationState.LOADING)
            val result = checkReferralCodeUseCase(code)
            if (result is RequestState.Success) {
                // Only a successful check stores the code; a failed check leaves any earlier
                // referralCode in place.
                referralCode = code
                onValidationResult(ReferralCodeValidationState.VALID)
            } else if (result is RequestState.Error) {
                // The first matching branch wins: typed errors are checked before message text.
                // For example, an error of type NO_INTERNET whose message contains "Duplicate
                // entry" maps to NO_INTERNET, not USED_CODE.
                val mappedErrorState = when {
                    // Map network and rate-limit errors from ErrorInfo first
                    result.errorInfo?.type == ErrorType.NO_INTERNET -> ReferralCodeValidationState.NO_INTERNET
                    result.errorInfo?.type == ErrorType.TOO_MANY_REQUESTS -> ReferralCodeValidationState.RATE_LIMITED
                    result.errorInfo?.type == ErrorType.RATE_LIMITED -> ReferralCodeValidationState.RATE_LIMITED
                    
                    // Check for used codes in error message
                    result.message?.contains("Duplicate entry", ignoreCase = true) == true -> ReferralCodeValidationState.USED_CODE
                    result.message?.contains("already been used", ignoreCase = true) == true -> ReferralCodeValidationState.USED_CODE
                    
                    // Default to invalid code for other errors
                    else -> ReferralCodeValidationState.INVALID
                }
                onValidationResult(mappedErrorState)
            } else {
                // Any RequestState other than Success or Error is reported as SERVER_ERROR.
                onValidationResult(ReferralCodeValidationState.SERVER_ERROR)
            }
        }
    }

    /**
     * The code is stored without a server check; passing null removes the referral from
     * registration.
     */
    fun setReferralCode(code: String?) {
        referralCode = code
    }

    /**
     * These return the values startSignUpProcess last stored, or empty strings before its first
     * call or after clearCachedData.
     */
    fun getCachedEmail(): String = userEmail

    fun getCachedName(): String = userName

    fun getCachedPassword(): String = userPassword

    /**
     * All five cached fields are reset, but uiState is left unchanged.
     */
    fun clearCachedData() {
        userName = ""
        userEmail = ""
        userPassword = ""
        verificationCode = ""
        referralCode = null
    }
}

/*
 * Drives a login screen through one observable state: password login, Google and Apple social
 * sign-in, referral-code checking and building a log-sharing Intent. Every action validates
 * locally, then writes loading, success or error flags into a single MutableStateFlow of
 * LoginUiState. Slow work runs in viewModelScope coroutines. The Apple flow is split across calls:
 * initiateAppleSignIn raises a launch flag and stores a random state value,
 * onAppleLauncherConsumed lowers the flag, and handleAppleCallback checks that value before
 * handleAppleSignInResult calls the backend. A referral code stored by validateReferralCode or
 * setReferralCode is read when either social sign-in call is made.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.viewmodel

import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SocialLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInManager
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInResult
import com.obrono.gcloudbackup.presentation.components.ReferralCodeValidationState
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Dependencies arrive through constructor injection; the network check is used only by the two
 * social entry points, and password login goes straight to the use case.
 */
class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
    private val googleSignInManager: GoogleSignInManager,
    private val socialLoginUseCase: SocialLoginUseCase,
    private val checkReferralCodeUseCase: CheckReferralCodeUseCase,
    private val sendLogFileUseCase: SendLogFileUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : ViewModel() {

    /**
     * All UI-facing results go through this single flow; every write uses update with copy, so
     * fields a method does not mention keep their values.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * This is kept outside the UI state and read at the moment a social login call is made.
     * Clearing it or changing it later has no effect on a request already sent.
     */
    private var validatedReferralCode: String? = null

    /**
     * Both checks run synchronously, so a bad input sets an error without ever showing the loading
     * flag.
     */
    fun login(email: String, password: String) {
        if (!validateInputs(email, password)) return

        // Clearing the old error here means a failure shown earlier does not linger while the new
        // request runs.
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            // Loading and Idle results leave the state as it is, so isLoading stays true if the
            // use case ever returns one of them.
            when (val result = loginUseCase(email, password)) {
                is RequestState.Success -> {
                    _uiState.update {
                        it.copy(isLoading = false, isSuccess = true)
                    }
                }
                is RequestState.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = result.errorInfo ?: ErrorInfo(
                                type = ErrorType.UNKNOWN_ERROR,
                                message = result.message
                            )
                        )
                    }
                }
                is RequestState.Loading -> {
                }
                is RequestState.Idle -> {
                }
            }
        }
    }

    /**
     * The empty check runs first. A whitespace-only email such as " " is not empty, so it passes
     * that check and then fails the pattern check with the invalid-address message instead.
     */
    private fun validateInputs(email: String, password: String): Boolean {
        if (email.isEmpty() || password.isEmpty()) {
            _uiState.update {
                it.copy(
                    error = ErrorInfo(
                        type = ErrorType.INVALID_EMAIL,
                        message = "Email and password are required",
                        messageResId = R.string.error_email_password_required
                    )
                )
            }
            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _uiState.update {
                it.copy(
                    error = ErrorInfo(
                        type = ErrorType.INVALID_EMAIL,
                        message = "Please enter a valid email address",
                        messageResId = R.string.error_invalid_email
                    )
                )
            }
            return false
        }

        return true
    }

    /**
     * Only the error is reset; loading, success and any pending sign-in fields keep their values.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
    
    /**
     * Initiates the Google Sign In process by getting the sign-in intent.
     */
    fun initiateGoogleSignIn() {
        Timber.d("initiateGoogleSignIn: Starting Google Sign In process")
        // When offline, the method returns before any manager call and forces isLoading to false,
        // so a spinner left over from an earlier attempt is cleared.
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            Timber.d("initiateGoogleSignIn: No internet connection")
            _uiState.update { it.copy(
                isLoading = false,
                error = ErrorInfo(
                    type = ErrorType.NO_INTERNET,
                    message = "No internet connection available",
                    messageResId = R.string.no_internet_connection_available
                )
            ) }
            return
        }
        
        // The error is cleared before the call, so a failure shown earlier does not stay visible
        // alongside the new attempt.
        _uiState.update { it.copy(isLoading = true, error = null) }
        
        try {
            Timber.d("initiateGoogleSignIn: Getting sign in intent from GoogleSignInManager")
            // This is called synchronously on the caller's thread, so the try block covers
            // everything the manager throws while building the Intent.
            val signInIntent = googleSignInManager.signIn()
            Timber.d("initiateGoogleSignIn: Received sign in intent successfully")
            // The Intent is not returned to the caller; it is exposed only through
            // uiState.signInIntent.
            _uiState.update { it.copy(isLoading = false, signInIntent = signInIntent) }
            Timber.d("initiateGoogleSignIn: Updated UI state with sign in intent")
        } catch (e: Exception) {
            Timber.e(e, "initiateGoogleSignIn: Failed to get sign in intent")
            // messageResId is set only when the exception has no message. A thrown message is
            // shown as text, while a message-less failure falls back to the string resource.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = e.message ?: "Google Sign In failed",
                        messageResId = if (e.message == null) R.string.error_google_signin_failed else null
                    )
                )
            }
        }
    }

    /**
     * Initiates Sign in with Apple via a Custom Tab.
     * This VM only sets the launch flag and a fresh OAuth state value.
     */
    fun initiateAppleSignIn() {
        // Unlike the Google path, the offline branch here leaves isLoading unchanged and sets only
        // the error.
        Timber.d("initiateAppleSignIn: Starting Apple Sign In process (Custom Tab flow)")
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            Timber.d("initiateAppleSignIn: No internet connection")
            _uiState.update {
                it.copy(
                    error = ErrorInfo(
                        type = ErrorType.NO_INTERNET,
                        message = "No internet connection available",
                        messageResId = R.string.no_internet_connection_available
                    )
                )
            }
            return
        }

        // Generate CSRF guard value and store it for verification on callback.
        val newState = UUID.randomUUID().toString()
        // Each call overwrites appleOAuthState, so after two taps only the second value can pass
        // the check in handleAppleCallback. isLoading is not set here because no request starts
        // until the callback arrives.
        _uiState.update {
            it.copy(
                error = null,
                launchAppleSignIn = true,
                appleOAuthState = newState
            )
        }
    }

    /**
     * Resets the [launchAppleSignIn] trigger flag once it has been consumed.
     */
    fun onAppleLauncherConsumed() {
        // If this is not called, launchAppleSignIn stays true in the state.
        _uiState.update { it.copy(launchAppleSignIn = false) }
    }

    /**
     * Processes the Apple OAuth callback URI.
     *
     * Verifies the CSRF `state`, extracts firstName/lastName out of the `user`
     * JSON payload and then hands the code off to [handleAppleSignInResult].
     * Any error param is routed through [onAppleSignInError].
     */
    fun handleAppleCallback(uri: Uri) {
        // clearQuery removes the query string before logging, so code, state and user values do
        // not appear in this line.
        Timber.d("handleAppleCallback: ${uri.buildUpon().clearQuery().build()}")
        // Both a missing and a blank error parameter become null. Any non-blank value, such as
        // error=x, ends the flow with that text as the message.
        val errorParam = uri.getQueryParameter("error").orEmpty().ifBlank { null }
        if (errorParam != null) {
            Timber.e("handleAppleCallback: error param = $errorParam")
            onAppleSignInError(errorParam)
            return
        }

        // A missing code and a blank code are treated the same way and end the flow with the fixed
        // "missing_code" message.
        val code = uri.getQueryParameter("code").orEmpty()
        if (code.isBlank()) {
            Timber.e("handleAppleCallback: missing code param")
            onAppleSignInError("missing_code")
            return
        }

        // CSRF check — the callback must carry the state issued for this attempt.
        val receivedState = uri.getQueryParameter("state")
        // The expected value is read from the current state, so it must have been set by
        // initiateAppleSignIn in this ViewModel instance.
        val expected = _uiState.value.appleOAuthState
        // All three conditions must pass. If nothing was issued (expected is null), even a
        // non-blank received state is rejected, and so is any value that differs, for example
        // "abc" against "abd".
        if (expected.isNullOrBlank() || receivedState.isNullOrBlank() || receivedState != expected) {
            Timber.e("handleAppleCallback: state mismatch — expected=$expected got=$receivedState")
            onAppleSignInError("state_mismatch")
            return
        }

        // firstName/lastName come through as a single JSON value:
        //   user={"name":{"firstName":"...","lastName":"..."}}
        // Both fields may be blank when it is absent.
        var firstName = ""
        var lastName = ""
        // An absent or blank user parameter skips parsing, so both names stay empty strings.
        val userRaw = uri.getQueryParameter("user").orEmpty().ifBlank { null }
        if (userRaw != null) {
            runCatching {
                // optJSONObject returns null when there is no "name" object, and optString returns
                // "" for a missing key. So {"name":{"firstName":"Ann"}} gives firstName "Ann" and
                // lastName "". Malformed JSON is caught by runCatching and both names stay empty.
                val nameObj = JSONObject(userRaw).optJSONObject("name")
                firstName = nameObj?.optString("firstName").orEmpty()
                lastName = nameObj?.optString("lastName").orEmpty()
            }.onFailure { t ->
                Timber.w(t, "handleAppleCallback: user JSON parse failed (value=$userRaw)")
            }
        }

        Timber.d("handleAppleCallback: dispatching code.len=${code.length} firstName='$firstName' lastName='$lastName'")
        // Clear state once consumed so it can't be replayed by a later callback.
        _uiState.update { it.copy(appleOAuthState = null) }
        handleAppleSignInResult(code, firstName, lastName)
    }

    /**
     * Handle Apple Sign In result by calling the social authentication endpoint.
     * Mirrors [handleGoogleSignInResult]: sets isLoading, calls the use case,
     * sets isSuccess (or error). Called by [handleAppleCallback] after the CSRF
     * state + query parsing has completed.
     */
    fun handleAppleSignInResult(authCode: String, firstName: String, lastName: String) {
        // The error field is not cleared here; the success branch sets only isLoading and
        // isSuccess.
        _uiState.update { it.copy(isLoading = true) }

        viewModelScope.launch {
            // "apple-id" selects the provider. The names from the callback are passed only on this
            // path, and the Google call omits them.
            when (val result = socialLoginUseCase("apple-id", authCode, validatedReferralCode, firstName, lastName)) {
                is RequestState.Success -> {
                    Timber.d("Apple social auth successful - isNew: ${result.data.isNew}")
                    _uiState.update {
                        it.copy(isLoading = false, isSuccess = true)
                    }
                }
                is RequestState.Error -> {
                    Timber.e("Apple social auth failed: ${result.message}")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = result.errorInfo ?: ErrorInfo(
                                type = ErrorType.UNKNOWN_ERROR,
                                message = result.message,
                                messageResId = R.string.error_apple_signin_failed
                            )
                        )
                    }
                }
                else -> {
                    // Loading — already set above
                }
            }
        }
    }

    /**
     * Handle Apple Sign In errors
     */
    fun onAppleSignInError(message: String) {
        Timber.e("Apple Sign In error: $message")
        // Every Apple failure, whether an error parameter, a missing code or a state mismatch,
        // ends here with UNKNOWN_ERROR plus the Apple string resource, and isLoading is forced to
        // false.
        _uiState.update {
            it.copy(
                isLoading = false,
                error = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = message,
                    messageResId = R.string.error_apple_signin_failed
                )
            )
        }
    }

    /**
     * Handles the Google Sign In result from the activity result launcher.
     * 
     * This function processes the sign-in result and calls the social authentication endpoint.
     */
    fun handleGoogleSignInResult(data: Intent?) {
        // The loading flag is set inside the coroutine, so it is written together with the result
        // handling, on the same coroutine.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // A Success from the manager only supplies an auth code; the user is not signed in
            // until the backend call below succeeds.
            when (val signInResult = googleSignInManager.handleSignInResult(data)) {
                is GoogleSignInResult.Success -> {
                    Timber.d("Google Sign In successful - calling social auth endpoint")
                    
                    // Call social authentication endpoint - the backend will determine if this 
                    // is a new registration or existing user authentication
                    when (val socialAuthResult = socialLoginUseCase("google-oauth2", signInResult.authCode, validatedReferralCode)) {
                        is RequestState.Success -> {
                            // The isNew flag and the email are only logged. New and returning
                            // users get the same isSuccess outcome.
                            val authResponse = socialAuthResult.data
                            Timber.d("Social auth successful - isNew: ${authResponse.isNew}, email: ${authResponse.user.email}")
                            
                            // Both registration and authentication are handled the same way
                            _uiState.update {
                                it.copy(isLoading = false, isSuccess = true)
                            }
                        }
                        is RequestState.Error -> {
                            Timber.e("Social auth failed: ${socialAuthResult.message}")
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    error = socialAuthResult.errorInfo ?: ErrorInfo(
                                        type = ErrorType.UNKNOWN_ERROR,
                                        message = socialAuthResult.message
                                    )
                                )
                            }
                        }
                        else -> {
                            // Loading and Idle leave the state unchanged
                        }
                    }
                }
                is GoogleSignInResult.Error -> {
                    Timber.e("Google Sign In failed: ${signInResult.errorInfo}")
                    // The manager's errorInfo is stored as it is, with no fallback message built
                    // here.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = signInResult.errorInfo
                        )
                    }
                }
            }
        }
    }

    /**
     * Validates a referral code by calling the backend API
     */
    fun validateReferralCode(referralCode: String) {
        // If input is empty, reset to EMPTY state
        if (referralCode.isBlank()) {
            // A blank input never reaches the backend. It also leaves any code stored earlier in
            // place, unlike clearReferralCodeValidation.
            _uiState.update { it.copy(referralCodeValidationState = ReferralCodeValidationState.EMPTY) }
            return
        }

        // Set loading state
        _uiState.update { it.copy(referralCodeValidationState = ReferralCodeValidationState.LOADING) }

        // Each call starts its own coroutine. The state and the stored code are written by
        // whichever result comes back.
        viewModelScope.launch {
            try {
                val result = checkReferralCodeUseCase(referralCode)
                when (result) {
                    is RequestState.Success -> {
                        // Store the validated referral code
                        validatedReferralCode = referralCode
                        // The code is saved exactly as it was typed, with no trimming, and that
                        // exact string is sent with the next social login.
                        _uiState.update { 
                            it.copy(referralCodeValidationState = ReferralCodeValidationState.VALID) 
                        }
                    }
                    is RequestState.Error -> {
                        // Clear stored referral code on error
                        validatedReferralCode = null
                        
                        // Map different error types to appropriate validation states
                        val validationState = when {
                            // The typed error checks come before the message checks. A NO_INTERNET
                            // error therefore maps to NO_INTERNET even if its message also
                            // contains "Invalid".
                            result.errorInfo?.type == ErrorType.NO_INTERNET -> ReferralCodeValidationState.NO_INTERNET
                            result.errorInfo?.type == ErrorType.TOO_MANY_REQUESTS -> ReferralCodeValidationState.RATE_LIMITED
                            result.errorInfo?.type == ErrorType.RATE_LIMITED -> ReferralCodeValidationState.RATE_LIMITED
                            // Message checks are case-insensitive substring matches tried in
                            // order. For example, "invalid: Duplicate entry" gives USED_CODE
                            // because the duplicate check comes before the "Invalid" check.
                            result.message.orEmpty().contains("cannot be empty", ignoreCase = true) -> ReferralCodeValidationState.EMPTY
                            result.message.orEmpty().contains("at least 3 characters", ignoreCase = true) -> ReferralCodeValidationState.INVALID
                            result.message.orEmpty().contains("Duplicate entry", ignoreCase = true) -> ReferralCodeValidationState.USED_CODE
                            // This is the last match before the fallback. Any other message, or a
                            // null one (orEmpty turns it into ""), maps to SERVER_ERROR.
                            result.message.orEmpty().contains("Invalid", ignoreCase = true) -> ReferralCodeValidationState.INVALID
                            else -> ReferralCodeValidationState.SERVER_ERROR
                        }
                        _uiState.update { 
                            it.copy(referralCodeValidationState = validationState) 
                        }
                    }
                    is RequestState.Loading, is RequestState.Idle -> {
                        // Reset to EMPTY state
                        _uiState.update { 
                            // A Loading or Idle result leaves the stored code unchanged; only the
                            // shown state drops to EMPTY.
                            it.copy(referralCodeValidationState = ReferralCodeValidationState.EMPTY) 
                        }
                    }
                }
            } catch (e: Exception) {
                // A thrown exception also leaves the stored code unchanged, while the shown state
                // becomes SERVER_ERROR.
                Timber.e(e, "Error validating referral code")
                _uiState.update { 
                    it.copy(referralCodeValidationState = ReferralCodeValidationState.SERVER_ERROR) 
                }
            }
        }
    }

    /**
     * Clears the referral code validation state and stored referral code
     */
    fun clearReferralCodeValidation() {
        // Clearing the stored code means the next social login is sent with a null referral code.
        validatedReferralCode = null
        _uiState.update { 
            it.copy(referralCodeValidationState = ReferralCodeValidationState.EMPTY) 
        }
    }

    /**
     * Sets the validated referral code for use in social authentication
     */
    fun setReferralCode(code: String?) {
        // This bypasses the backend check and the validation state, so whatever is passed,
        // including null, is sent with the next social login.
        validatedReferralCode = code
    }

    /**
     * Builds the log file share Intent via [SendLogFileUseCase].
     * Returns null if building it failed.
     */
    fun sendLogs(): Intent? = try {
        // Any exception from the use case turns into a null result, so callers must handle null.
        sendLogFileUseCase()
    } catch (e: Exception) {
        null
    }
}

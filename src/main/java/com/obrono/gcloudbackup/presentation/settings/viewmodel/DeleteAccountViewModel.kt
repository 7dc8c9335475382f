/*
 * Drives the account-deletion screen. It holds one DeleteAccountUiState flow that the UI observes,
 * and it confirms the user's identity before calling the delete use case. On creation it loads the
 * user's login method and email. The delete button then branches on the login method to a password
 * dialog, a Google sign-in intent or an Apple OAuth launch flag. Each identity check ends in the
 * same private deleteAccount step, which signs the user out after a successful delete. The Google
 * and Apple paths delete only when the re-authenticated email, once normalized, equals the loaded
 * email, and the Apple path also requires the returned state to equal the nonce it issued.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.repository.LoginMethod
import com.obrono.gcloudbackup.domain.usecase.auth.DeleteAccountUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.auth.SocialLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInManager
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInResult
import com.obrono.gcloudbackup.presentation.settings.model.DeleteAccountUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * The application Context is used only to resolve error strings. The UI must hand back results it
 * gets itself: the Google sign-in result Intent goes to handleGoogleReauthResult and the Apple
 * deep-link Uri goes to handleAppleReauthResult.
 */
@Suppress("TooManyFunctions")
@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val deleteAccountUseCase: DeleteAccountUseCase,
    private val loginUseCase: LoginUseCase,
    private val signOutUseCase: SignOutUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val googleSignInManager: GoogleSignInManager,
    private val socialLoginUseCase: SocialLoginUseCase
) : ViewModel() {


    /**
     * Single source of screen state. Every update reads the current value and writes a copy, so
     * any field not named in a copy call keeps its previous value.
     */
    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    /**
     * Read-only view for the UI; state changes happen only through this class's methods.
     */
    val uiState: StateFlow<DeleteAccountUiState> = _uiState

    // Store the logged-in user's email for validation
    private val _userEmail = MutableStateFlow("")
    /**
     * Stays empty until loadUserInfo succeeds. Both re-auth result handlers refuse to delete while
     * it is blank, and the password path never reads it.
     */
    val userEmail: StateFlow<String> = _userEmail

    init {
        // Started from init so that loginMethod is usually set before the user presses delete. If
        // it has not arrived, onDeleteAccountClicked takes its null branch and shows an error
        // instead of deleting.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        viewModelScope.launch {
            try {
                val result = getUserInfoUseCase()

                when (result) {
                    is RequestState.Success -> {
                        // A missing link anywhere in the response chain leaves loginMethod null,
                        // which later blocks deletion.
                        val loginMethod = result.data.data?.user?.loginMethod
                        // Falls back to an empty string when the user is absent or
                        // getFirstNonEmptyEmail gives null; the re-auth handlers treat that as
                        // unverifiable.
                        val email = result.data.data?.user?.getFirstNonEmptyEmail() ?: ""

                        // Update login method in UI state
                        _uiState.value = _uiState.value.copy(loginMethod = loginMethod)

                        // Store email for validation
                        _userEmail.value = email

                        Timber.d("User login method: $loginMethod, loaded email: $email")
                    }
                    is RequestState.Error -> {
                        Timber.e("Failed to load user info: ${result.message}")
                        // Don't block the delete flow; _userEmail stays blank so Google
                        // re-auth (if triggered) will fail safely with an explicit error.
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Exceptions are only logged. loginMethod stays null and userEmail stays empty, so
                // pressing delete reports an error.
                Timber.e(e, "Error loading user info")
            }
        }
    }

    fun onCheckboxChanged(checked: Boolean) {
        _uiState.value = _uiState.value.copy(isCheckboxChecked = checked)
    }

    /**
     * The selected reason and the feedback are read when deleteAccount runs, not when they are
     * set.
     */
    fun onReasonSelected(reason: String) {
        _uiState.value = _uiState.value.copy(selectedReason = reason)
    }

    fun onFeedbackChanged(text: String) {
        _uiState.value = _uiState.value.copy(feedbackText = text)
    }

    /**
     * Entry point for the delete button. The login method loaded at init chooses which identity
     * check runs, and no branch deletes directly.
     */
    fun onDeleteAccountClicked() {
        val loginMethod = _uiState.value.loginMethod

        // loginMethod is matched against each LoginMethod constant's value, so any value the
        // listed constants do not cover falls to the else branch.
        when (loginMethod) {
            LoginMethod.EMAIL.value -> {
                // Show password dialog for email login
                _uiState.value = _uiState.value.copy(showPasswordDialog = true)
            }
            LoginMethod.GOOGLE.value -> {
                // Start Google re-authentication
                startGoogleReauth()
            }
            LoginMethod.APPLE_ID.value -> {
                // Start Apple re-authentication
                startAppleReauth()
            }
            null -> {
                // User session validation (loadUserInfo) may have failed or not
                // completed yet — deleting without verification is unsafe.
                Timber.e("Login method is null - user session may be corrupted")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_delete_verify_login_method)
                )
            }
            else -> {
                // Fail safely rather than silently deleting with no auth.
                Timber.e("Unsupported login method: $loginMethod")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_delete_unsupported_login_method)
                )
            }
        }
    }

    /**
     * Called from the password dialog. The email comes from the caller, not from userEmail, and a
     * successful login serves only as proof of the password before deleting.
     */
    fun authenticateEmailPassword(email: String, password: String) {
        viewModelScope.launch {
            // Marks the dialog busy and clears the previous password error before the call, so a
            // stale message is not shown during a new attempt.
            _uiState.value = _uiState.value.copy(
                isAuthenticating = true,
                passwordError = null
            )

            try {
                val result = loginUseCase(email, password, "0")

                when (result) {
                    is RequestState.Success -> {
                        Timber.d("Password authentication successful")
                        // The dialog is closed first. deleteAccount then starts its own coroutine
                        // with the same password, so this coroutine ends while deletion is still
                        // running.
                        _uiState.value = _uiState.value.copy(
                            isAuthenticating = false,
                            showPasswordDialog = false
                        )
                        // Proceed with account deletion
                        deleteAccount(password)
                    }
                    is RequestState.Error -> {
                        Timber.e("Password authentication failed: ${result.message}")
                        // A failed login keeps the dialog open and shows the server's message, or
                        // the incorrect-password string when there is none.
                        _uiState.value = _uiState.value.copy(
                            isAuthenticating = false,
                            passwordError = result.message ?: context.getString(R.string.error_incorrect_password)
                        )
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during password authentication")
                _uiState.value = _uiState.value.copy(
                    isAuthenticating = false,
                    passwordError = context.getString(R.string.error_authentication_failed)
                )
            }
        }
    }

    /**
     * Shared final step for all three identity checks. The password path passes the typed
     * password, while the Google and Apple paths pass null.
     */
    private fun deleteAccount(password: String?) {
        viewModelScope.launch {
            // Clears any earlier error and raises isDeleting, which stays true until
            // performCompleteLogout or a failure branch lowers it.
            _uiState.value = _uiState.value.copy(
                errorMessage = null,
                isDeleting = true
            )

            try {
                // Blank feedback is sent as null, so text made only of whitespace counts as no
                // feedback; the reason is sent exactly as stored.
                val result = deleteAccountUseCase(
                    password = password,
                    reason = _uiState.value.selectedReason,
                    feedback = _uiState.value.feedbackText.ifBlank { null }
                )

                when (result) {
                    is RequestState.Success -> {
                        Timber.d("Account deleted successfully")
                        // Runs in this same coroutine and only after the delete returns Success,
                        // so sign-out never happens when the deletion fails.
                        performCompleteLogout()
                    }
                    is RequestState.Error -> {
                        Timber.e("Account deletion failed: ${result.message}")
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.message ?: context.getString(R.string.error_delete_account_failed),
                            isDeleting = false
                        )
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during account deletion")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_delete_account_failed),
                    isDeleting = false
                )
            }
        }
    }

    /**
     * Both branches lower isDeleting, so a failing sign-out still ends the loading state; the
     * completed deletion is not reported as failed.
     */
    private suspend fun performCompleteLogout() {
        try {
            signOutUseCase()
            Timber.d("Complete logout successful after account deletion")
            _uiState.value = _uiState.value.copy(isDeleting = false)
        } catch (e: Exception) {
            Timber.e(e, "Error during logout after account deletion")
            // Reset the loading flag so the user is not stuck in a blocked state.
            _uiState.value = _uiState.value.copy(isDeleting = false)
        }
    }

    /**
     * Clearing passwordError here means that reopening the dialog starts without the previous
     * failure message.
     */
    fun dismissPasswordDialog() {
        _uiState.value = _uiState.value.copy(
            showPasswordDialog = false,
            passwordError = null
        )
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * reauthInProgress is set before the coroutine starts, so progress shows at once. The intent
     * reaches the UI later through uiState rather than as a return value.
     */
    fun startGoogleReauth() {
        _uiState.value = _uiState.value.copy(reauthInProgress = true)

        viewModelScope.launch {
            try {
                Timber.d("Starting Google re-authentication for account deletion")
                // Sign out first to force account selection
                googleSignInManager.signOut()
                val intent = googleSignInManager.signIn()
                Timber.d("Got Google Sign In intent")
                // The UI is expected to launch this intent and pass its result to
                // handleGoogleReauthResult. That handler and clearGoogleSignInIntent both set it
                // back to null.
                _uiState.value = _uiState.value.copy(googleSignInIntent = intent)
            } catch (e: Exception) {
                Timber.e(e, "Error starting Google re-authentication")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_google_signin_failed),
                    reauthInProgress = false
                )
            }
        }
    }

    /**
     * Normalize email for comparison
     * - Trims and converts to lowercase
     * - Removes dots from Gmail usernames (Gmail ignores dots)
     */
    private fun normalizeEmail(email: String): String {
        val trimmed = email.trim()
        val lowercased = trimmed.lowercase()

        // Handle Gmail dot-stripping
        return if (lowercased.endsWith("@gmail.com")) {
            val parts = lowercased.split("@")
            // An address with more than one @ splits into three or more parts and is returned only
            // trimmed and lowercased.
            if (parts.size == 2) {
                val username = parts[0].replace(".", "") // Remove dots
                "$username@gmail.com"
            } else {
                lowercased
            }
        } else {
            lowercased
        }
    }

    /**
     * Receives the Intent that comes back from the Google sign-in launch. data may be null and is
     * passed unchanged to handleSignInResult, whose result decides between deletion and an error.
     */
    fun handleGoogleReauthResult(data: Intent?) {
        viewModelScope.launch {
            try {
                Timber.d("Handling Google re-authentication result")
                val result = googleSignInManager.handleSignInResult(data)

                when (result) {
                    is GoogleSignInResult.Success -> {
                        Timber.d("Google re-authentication successful - Email: ${result.email}")

                        // Do not trust an empty logged-in email
                        val loggedInEmail = _userEmail.value
                        // Checked before comparing, because an empty stored email could otherwise
                        // equal an empty re-auth email after normalization and let deletion
                        // proceed without a real match.
                        if (loggedInEmail.isBlank()) {
                            Timber.e("Cannot validate re-authentication: logged-in email is empty or not loaded")
                            _uiState.value = _uiState.value.copy(
                                errorMessage = context.getString(R.string.error_delete_verify_account_failed),
                                googleSignInIntent = null,
                                reauthInProgress = false
                            )
                            return@launch
                        }

                        // Normalize emails for comparison
                        val reAuthEmailNormalized = normalizeEmail(result.email)
                        val loggedInEmailNormalized = normalizeEmail(loggedInEmail)

                        Timber.d("Email comparison - Logged in: '$loggedInEmail' (normalized: '$loggedInEmailNormalized'), Re-auth: '${result.email}' (normalized: '$reAuthEmailNormalized')")

                        // Validate the re-authenticated email matches the logged-in user's email
                        if (reAuthEmailNormalized == loggedInEmailNormalized) {
                            Timber.d("Re-authenticated email matches logged-in user - proceeding with deletion")
                            _uiState.value = _uiState.value.copy(
                                googleSignInIntent = null,
                                reauthInProgress = false
                            )
                            // Passes no password; the email match above is the only verification
                            // on this path.
                            deleteAccount(password = null)
                        } else {
                            Timber.e("Re-authenticated email (${result.email}) does not match logged-in user ($loggedInEmail)")
                            Timber.e("Normalized comparison failed: '$reAuthEmailNormalized' != '$loggedInEmailNormalized'")
                            _uiState.value = _uiState.value.copy(
                                errorMessage = context.getString(R.string.error_delete_wrong_google_account, loggedInEmail),
                                googleSignInIntent = null,
                                reauthInProgress = false
                            )
                        }
                    }
                    is GoogleSignInResult.Error -> {
                        // Prefers the provider's message and falls back to the generic Google
                        // failure string. Every outcome in this handler clears the intent and
                        // reauthInProgress.
                        Timber.e("Google re-authentication failed: ${result.errorInfo.message}")
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.errorInfo.message ?: context.getString(R.string.error_google_signin_failed),
                            googleSignInIntent = null,
                            reauthInProgress = false
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error handling Google re-authentication result")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_google_signin_failed),
                    googleSignInIntent = null,
                    reauthInProgress = false
                )
            }
        }
    }

    /**
     * Resets the same two fields the result handler clears, without deleting anything.
     */
    fun clearGoogleSignInIntent() {
        _uiState.value = _uiState.value.copy(
            googleSignInIntent = null,
            reauthInProgress = false
        )
    }

    /**
     * Initiate Apple re-authentication.
     *
     * Flags [DeleteAccountUiState.appleReauthRequested] so the UI launches the Apple sign-in,
     * and issues a fresh state nonce that is checked when the result comes back.
     */
    fun startAppleReauth() {
        Timber.d("Starting Apple re-authentication for account deletion")
        // Each attempt gets a random UUID as the expected state. Starting again replaces it, so a
        // result carrying an older attempt's state fails the check in handleAppleReauthResult.
        val state = UUID.randomUUID().toString()
        // errorMessage is cleared so that a previous failure is not shown during the new attempt.
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            appleReauthRequested = true,
            reauthInProgress = true,
            appleOAuthState = state
        )
    }

    /** Reset the Apple launcher flag once the UI has launched the Apple sign-in. */
    fun onAppleLauncherConsumed() {
        // Only the launch flag is reset. reauthInProgress and appleOAuthState stay set, so the
        // returning result can still be matched against the nonce.
        _uiState.value = _uiState.value.copy(appleReauthRequested = false)
    }

    /**
     * Complete Apple re-authentication by exchanging the OAuth code sent back by Apple.
     *
     * The result URI carries `code`, `state` and optionally `user` (JSON with the user's name)
     * or `error` query parameters.
     *
     * Email validation compares against [userEmail] — if we cannot confirm the match
     * (e.g. blank or different), we refuse to delete to avoid accidentally removing
     * the wrong account.
     */
    fun handleAppleReauthResult(uri: Uri) {
        viewModelScope.launch {
            try {
                Timber.d("Handling Apple re-authentication result: $uri")

                // 1. Surface Apple/OAuth-provider errors to the user without any backend call.
                val errorParam = uri.getQueryParameter("error")?.takeIf { it.isNotBlank() }
                // Checked before the code, so a provider error is reported even if a code is also
                // present.
                if (errorParam != null) {
                    Timber.e("Apple re-auth error param: $errorParam")
                    _uiState.value = _uiState.value.copy(
                        errorMessage = context.getString(R.string.error_apple_signin_failed),
                        reauthInProgress = false,
                        appleReauthRequested = false,
                        appleOAuthState = null
                    )
                    return@launch
                }

                // 2. Parse the OAuth deep-link parameters.
                val appleCode = uri.getQueryParameter("code").orEmpty()
                if (appleCode.isBlank()) {
                    Timber.e("Apple re-auth missing code param")
                    _uiState.value = _uiState.value.copy(
                        errorMessage = context.getString(R.string.error_apple_signin_failed),
                        reauthInProgress = false,
                        appleReauthRequested = false,
                        appleOAuthState = null
                    )
                    return@launch
                }

                // 3. State-nonce validation — reject deep links whose state doesn't match what we
                //    issued. Defends against OAuth CSRF / replay where a crafted deep link could
                //    otherwise trick us into performing a re-auth for the wrong account.
                val returnedState = uri.getQueryParameter("state")
                val expectedState = _uiState.value.appleOAuthState
                // Fails when no nonce is pending, for example after clearAppleReauthState or after
                // a previous result cleared it. A missing state parameter is null and never equals
                // a stored nonce.
                if (expectedState.isNullOrBlank() || returnedState != expectedState) {
                    Timber.e("Apple re-auth state mismatch — expected=$expectedState got=$returnedState")
                    _uiState.value = _uiState.value.copy(
                        errorMessage = context.getString(R.string.error_apple_signin_failed),
                        reauthInProgress = false,
                        appleReauthRequested = false,
                        appleOAuthState = null
                    )
                    return@launch
                }

                // 4. Parse the optional `user` JSON; names stay blank when it is absent.
                var firstName = ""
                var lastName = ""
                // runCatching keeps a malformed user value from ending the re-auth: the failure is
                // only logged and both names stay empty. optString gives an empty string for a
                // missing key, and a missing name object leaves both names empty.
                uri.getQueryParameter("user")?.takeIf { it.isNotBlank() }?.let { userJson ->
                    runCatching {
                        val obj = JSONObject(userJson)
                        val nameObj = obj.optJSONObject("name")
                        firstName = nameObj?.optString("firstName").orEmpty()
                        lastName = nameObj?.optString("lastName").orEmpty()
                    }.onFailure { e ->
                        Timber.w(e, "Apple re-auth: user JSON parse failed (value=$userJson)")
                    }
                }

                // 5. Exchange the code with the backend and read back the user.email for
                //    validation.
                val result = socialLoginUseCase(
                    provider = "apple-id",
                    authCode = appleCode,
                    firstName = firstName,
                    lastName = lastName
                )

                // From a successful exchange, only the returned user's email is used, and only to
                // compare with the stored email.
                when (result) {
                    is RequestState.Success -> {
                        // A null email becomes empty, which the non-blank check below treats as a
                        // mismatch.
                        val reAuthEmail = result.data.user.email.orEmpty()
                        val loggedInEmail = _userEmail.value
                        Timber.d("Apple re-auth success — reauthEmail='$reAuthEmail' loggedInEmail='$loggedInEmail'")

                        // Same guard as the Google path: with an empty stored email there is
                        // nothing to compare against, so deletion is refused.
                        if (loggedInEmail.isBlank()) {
                            // Don't trust an empty logged-in email — we cannot verify the match.
                            Timber.e("Cannot validate Apple re-auth: logged-in email is empty")
                            _uiState.value = _uiState.value.copy(
                                errorMessage = context.getString(R.string.error_delete_verify_account_failed),
                                reauthInProgress = false,
                                appleReauthRequested = false,
                                appleOAuthState = null
                            )
                            return@launch
                        }

                        if (reAuthEmail.isNotBlank() &&
                            normalizeEmail(reAuthEmail) == normalizeEmail(loggedInEmail)
                        ) {
                            Timber.d("Apple re-auth email matches logged-in user — proceeding with deletion")
                            // Clearing appleOAuthState before deletion means a repeat of this deep
                            // link fails the state check instead of reaching deleteAccount again.
                            _uiState.value = _uiState.value.copy(
                                reauthInProgress = false,
                                appleReauthRequested = false,
                                appleOAuthState = null
                            )
                            deleteAccount(password = null)
                        } else {
                            Timber.e("Apple re-auth email mismatch — reauth='$reAuthEmail' loggedIn='$loggedInEmail'")
                            // On a mismatch no deletion happens. The message names the stored
                            // email, and the nonce is cleared, so the user must start a new
                            // attempt.
                            _uiState.value = _uiState.value.copy(
                                errorMessage = context.getString(R.string.error_delete_wrong_google_account, loggedInEmail),
                                reauthInProgress = false,
                                appleReauthRequested = false,
                                appleOAuthState = null
                            )
                        }
                    }
                    is RequestState.Error -> {
                        Timber.e("Apple re-auth backend exchange failed: ${result.message}")
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.message ?: context.getString(R.string.error_apple_signin_failed),
                            reauthInProgress = false,
                            appleReauthRequested = false,
                            appleOAuthState = null
                        )
                    }
                    else -> { /* Loading/Idle — ignore */ }
                }
            } catch (e: Exception) {
                // Any exception, from URI parsing or from the backend call, ends the attempt with
                // the generic Apple error and clears the nonce.
                Timber.e(e, "Error during Apple re-authentication")
                _uiState.value = _uiState.value.copy(
                    errorMessage = context.getString(R.string.error_apple_signin_failed),
                    reauthInProgress = false,
                    appleReauthRequested = false,
                    appleOAuthState = null
                )
            }
        }
    }

    /** Reset all Apple re-auth UI state. */
    fun clearAppleReauthState() {
        // Clearing appleOAuthState here means any result that arrives afterwards is rejected by
        // the state check.
        _uiState.value = _uiState.value.copy(
            reauthInProgress = false,
            appleReauthRequested = false,
            appleOAuthState = null
        )
    }
}

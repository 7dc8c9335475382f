/*
 * Renders the login form from state holders and callbacks that the caller creates and passes in,
 * and routes user events back to them. Inside an AnimatedVisibilityScope, the composable invoke
 * reads each holder through the read helpers and hands plain values plus bound handler references
 * to LoginFormSection. Each handler forwards an event to the view model, a state-writing helper or
 * a navigation callback. Google sign-in, email login, registration and forgot password also log an
 * analytics click first.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.obrono.gcloudbackup.presentation.auth.signin.viewmodel.LoginViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * The five error strings are plain values that only the login-click path uses, while the
 * MutableState fields are both read in invoke and passed to the handlers for updating.
 */
class LoginFormContent(
    private val email: MutableState<String>,
    private val viewModel: LoginViewModel,
    private val password: MutableState<String>,
    private val emailFocusRequester: FocusRequester,
    private val passwordFocusRequester: FocusRequester,
    private val view: View,
    private val onForgotPasswordClick: () -> Unit,
    private val onSignUpClick: (referralCode: String) -> Unit,
    private val redeemedReferralCode: MutableState<String>,
    private val errorEmailRequired: String,
    private val errorInvalidEmailFormat: String,
    private val errorPasswordRequired: String,
    private val errorPasswordTooShort: String,
    private val errorPasswordTooLong: String,
    private val formWidth: Modifier,
    private val emailError: MutableState<String>,
    private val isEmailValid: MutableState<Boolean>,
    private val passwordError: MutableState<String>,
    private val isPasswordValid: MutableState<Boolean>,
    private val passwordVisible: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val formAlpha: State<Float>,
    private val showRedeemCodeDialog: MutableState<Boolean>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The qualified this is needed because these locals shadow the fields of the same names;
        // from here on, the bare names mean the plain values read during this composition.
        val email = readEmail(this@LoginFormContent.email)
        val password = readPassword(this@LoginFormContent.password)
        val passwordVisible = readPasswordVisible(this@LoginFormContent.passwordVisible)
        val isLoading = readLoading(this@LoginFormContent.isLoading)
        val formAlpha = readFormAlpha(this@LoginFormContent.formAlpha)
        val redeemedReferralCode = readRedeemedReferralCode(this@LoginFormContent.redeemedReferralCode)

        // Handlers are bound references to this instance, so they act on the same holders that
        // invoke reads from rather than on the local snapshots.
        LoginFormSection(
            email = email,
            onEmailChange = ::onEmailInput,
            password = password,
            onPasswordChange = ::onPasswordInput,
            passwordVisible = passwordVisible,
            onPasswordVisibleChange = ::onPasswordVisibleToggle,
            isLoading = isLoading,
            formAlpha = formAlpha,
            emailFocusRequester = emailFocusRequester,
            passwordFocusRequester = passwordFocusRequester,
            onForgotPasswordClick = ::onForgotPasswordClicked,
            onSignUpClick = ::onRegisterClick,
            onLoginClick = ::onLoginClick,
            onGoogleSignInClick = ::onGoogleSignInClick,
            onAppleSignInClick = ::onAppleSignInClick,
            redeemedReferralCode = redeemedReferralCode,
            onReferralDialogClick = ::onReferralDialogClick,
            emailError = readEmailError(emailError),
            passwordError = readPasswordError(passwordError),
            isEmailValid = readEmailValid(isEmailValid),
            isPasswordValid = readPasswordValid(isPasswordValid),
            formWidth = formWidth
        )
    }

    private fun onEmailInput(value: String) {
        // Hands over the holders rather than their values, leaving any update of text, error and
        // validity to onEmailChanged.
        onEmailChanged(viewModel, email, emailError, isEmailValid, value)
    }

    private fun onPasswordInput(value: String) {
        onPasswordChanged(viewModel, password, passwordError, isPasswordValid, value)
    }

    private fun onPasswordVisibleToggle(visible: Boolean) {
        writePasswordVisible(passwordVisible, visible)
    }

    private fun onGoogleSignInClick() {
        AnalyticsHelper.logButtonClick(view.context, "Screen Login - action - login by google")
        viewModel.initiateGoogleSignIn()
    }

    private fun onAppleSignInClick() {
        // Unlike the Google path, no analytics click is logged before calling the view model.
        viewModel.initiateAppleSignIn()
    }

    private fun onLoginClick() {
        AnalyticsHelper.logButtonClick(view.context, "Screen Login - action - login by Email")
        // The email and password passed here are the field holders, not the strings read in
        // invoke, together with the four error and validity holders and every error text.
        logIn(
            viewModel = viewModel,
            email = email,
            errorEmailRequired = errorEmailRequired,
            errorInvalidEmailFormat = errorInvalidEmailFormat,
            password = password,
            errorPasswordRequired = errorPasswordRequired,
            errorPasswordTooShort = errorPasswordTooShort,
            errorPasswordTooLong = errorPasswordTooLong,
            onEmailErrorChanged = emailError,
            onEmailValidChanged = isEmailValid,
            onPasswordErrorChanged = passwordError,
            onPasswordValidChanged = isPasswordValid
        )
    }


    // Forwards the currently redeemed referral code, not the callback argument.
    private fun onRegisterClick(referralCode: String) {
        AnalyticsHelper.logButtonClick(view.context, "Screen Login - action - register")
        onSignUpClick(readRedeemedReferralCode(redeemedReferralCode))
    }

    private fun onForgotPasswordClicked() {
        AnalyticsHelper.logButtonClick(view.context, "Screen Login - action - forgot password")
        onForgotPasswordClick.invoke()
    }

    private fun onReferralDialogClick() {
        // Only sets the flag to true, and nothing in this class sets it back to false.
        writeShowRedeemCodeDialog(showRedeemCodeDialog, true)
    }

}

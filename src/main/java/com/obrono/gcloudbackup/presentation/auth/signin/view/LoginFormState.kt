package com.obrono.gcloudbackup.presentation.auth.signin.view

import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.auth.signin.viewmodel.LoginViewModel

/** Passwords are accepted from 6 to 30 characters. */
internal const val MIN_PASSWORD_LENGTH = 6
internal const val MAX_PASSWORD_LENGTH = 30

internal fun readEmail(state: State<String>): String = state.value
internal fun readPassword(state: State<String>): String = state.value
internal fun readPasswordVisible(state: State<Boolean>): Boolean = state.value
internal fun readLoading(state: State<Boolean>): Boolean = state.value
internal fun readFormAlpha(state: State<Float>): Float = state.value
internal fun readRedeemedReferralCode(state: State<String>): String = state.value
internal fun readEmailError(state: State<String>): String = state.value
internal fun readPasswordError(state: State<String>): String = state.value
internal fun readEmailValid(state: State<Boolean>): Boolean = state.value
internal fun readPasswordValid(state: State<Boolean>): Boolean = state.value

internal fun writePasswordVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

internal fun writeShowRedeemCodeDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/**
 * Typing in the email field clears its error and the last login error.
 */
internal fun onEmailChanged(
    viewModel: LoginViewModel,
    email: MutableState<String>,
    emailError: MutableState<String>,
    isEmailValid: MutableState<Boolean>,
    value: String
) {
    email.value = value
    emailError.value = ""
    isEmailValid.value = true
    viewModel.clearError()
}

/**
 * Typing in the password field clears its error and the last login error.
 */
internal fun onPasswordChanged(
    viewModel: LoginViewModel,
    password: MutableState<String>,
    passwordError: MutableState<String>,
    isPasswordValid: MutableState<Boolean>,
    value: String
) {
    password.value = value
    passwordError.value = ""
    isPasswordValid.value = true
    viewModel.clearError()
}

/**
 * Checks both fields and shows the first problem of each under it; only when both are fine is the
 * login sent.
 */
internal fun logIn(
    viewModel: LoginViewModel,
    email: State<String>,
    errorEmailRequired: String,
    errorInvalidEmailFormat: String,
    password: State<String>,
    errorPasswordRequired: String,
    errorPasswordTooShort: String,
    errorPasswordTooLong: String,
    onEmailErrorChanged: MutableState<String>,
    onEmailValidChanged: MutableState<Boolean>,
    onPasswordErrorChanged: MutableState<String>,
    onPasswordValidChanged: MutableState<Boolean>
) {
    val emailValue = email.value.trim()
    val passwordValue = password.value
    val emailError = when {
        emailValue.isEmpty() -> errorEmailRequired
        !Patterns.EMAIL_ADDRESS.matcher(emailValue).matches() -> errorInvalidEmailFormat
        else -> ""
    }
    val passwordError = when {
        passwordValue.isEmpty() -> errorPasswordRequired
        passwordValue.length < MIN_PASSWORD_LENGTH -> errorPasswordTooShort
        passwordValue.length > MAX_PASSWORD_LENGTH -> errorPasswordTooLong
        else -> ""
    }
    onEmailErrorChanged.value = emailError
    onEmailValidChanged.value = emailError.isEmpty()
    onPasswordErrorChanged.value = passwordError
    onPasswordValidChanged.value = passwordError.isEmpty()
    if (emailError.isNotEmpty() || passwordError.isNotEmpty()) return
    viewModel.login(emailValue, passwordValue)
}

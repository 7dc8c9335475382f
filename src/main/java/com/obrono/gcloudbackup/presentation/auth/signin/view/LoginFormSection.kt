package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.components.SocialLoginButton

/**
 * The login form: email, password, log in, forgot password, social sign-in, the referral code and
 * sign up. Each button reacts after a short press animation.
 */
@Composable
internal fun LoginFormSection(
    email: String,
    onEmailChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordVisible: Boolean,
    onPasswordVisibleChange: (Boolean) -> Unit,
    isLoading: Boolean,
    formAlpha: Float,
    emailFocusRequester: FocusRequester,
    passwordFocusRequester: FocusRequester,
    onForgotPasswordClick: () -> Unit,
    onSignUpClick: (String) -> Unit,
    onLoginClick: () -> Unit,
    onGoogleSignInClick: () -> Unit,
    onAppleSignInClick: () -> Unit,
    redeemedReferralCode: String,
    onReferralDialogClick: () -> Unit,
    emailError: String,
    passwordError: String,
    isEmailValid: Boolean,
    isPasswordValid: Boolean,
    formWidth: Modifier
) {
    val loginPressed = remember { mutableStateOf(false) }
    val signUpPressed = remember { mutableStateOf(false) }
    val googlePressed = remember { mutableStateOf(false) }
    val applePressed = remember { mutableStateOf(false) }
    LaunchedEffect(loginPressed.value) { if (loginPressed.value) releaseLoginButton(loginPressed, onLoginClick) }
    LaunchedEffect(signUpPressed.value) {
        if (signUpPressed.value) releaseSignUpButton(signUpPressed, onSignUpClick, redeemedReferralCode)
    }
    LaunchedEffect(googlePressed.value) { if (googlePressed.value) releaseGoogleSignInButton(googlePressed, onGoogleSignInClick) }
    LaunchedEffect(applePressed.value) { if (applePressed.value) releaseAppleSignInButton(applePressed, onAppleSignInClick) }

    Column(
        modifier = formWidth.alpha(formAlpha),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            label = { Text(stringResource(R.string.login_email_hint)) },
            isError = !isEmailValid,
            supportingText = if (emailError.isNotEmpty()) ({ Text(emailError) }) else null,
            singleLine = true,
            enabled = !isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { passwordFocusRequester.requestFocus() }),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(emailFocusRequester)
        )
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = { Text(stringResource(R.string.login_password_hint)) },
            isError = !isPasswordValid,
            supportingText = if (passwordError.isNotEmpty()) ({ Text(passwordError) }) else null,
            singleLine = true,
            enabled = !isLoading,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { loginPressed.value = true }),
            trailingIcon = {
                IconButton(
                    onClick = { onPasswordVisibleChange(!passwordVisible) },
                    content = { PasswordVisibilityIcon(passwordVisible, isPasswordValid, stringResource(R.string.cd_visibility_toggle))() }
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(passwordFocusRequester)
        )
        TextButton(onClick = onForgotPasswordClick, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.login_forgot_password))
        }
        Button(
            onClick = { loginPressed.value = true },
            enabled = !isLoading,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
        ) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text(stringResource(R.string.login_button))
            }
        }
        SocialLoginButton(text = stringResource(R.string.login_with_google), onClick = { googlePressed.value = true })
        SocialLoginButton(text = stringResource(R.string.login_with_apple), onClick = { applePressed.value = true }, dark = true)
        TextButton(onClick = onReferralDialogClick) {
            Text(
                if (redeemedReferralCode.isNotEmpty()) stringResource(R.string.login_referral_applied, redeemedReferralCode)
                else stringResource(R.string.login_redeem_code)
            )
        }
        TextButton(onClick = { signUpPressed.value = true }, enabled = !isLoading) {
            Text(stringResource(R.string.login_no_account))
        }
    }
}

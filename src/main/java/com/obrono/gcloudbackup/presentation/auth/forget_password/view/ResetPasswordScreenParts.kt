package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordUiState
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordViewModel

@Composable
internal fun ResetPasswordTopBarTitle() {
    Text(stringResource(R.string.reset_password_title))
}

@Composable
internal fun ResetPasswordNavigationIcon(onBackClick: () -> Unit) {
    BackButtonContent(onBackClick)()
}

@Composable
internal fun ResetPasswordDialogButtonText() {
    Text(stringResource(R.string.dialog_ok))
}

@Composable
internal fun ResetPasswordDialogTitle() {
    Text(stringResource(R.string.reset_password_error_title))
}

/**
 * The code from the email, the new password twice, and the reset button.
 */
@Composable
internal fun ResetPasswordScreenContent(
    email: String,
    viewModel: ResetPasswordViewModel,
    passwordFocusRequester: FocusRequester,
    confirmPasswordFocusRequester: FocusRequester,
    uiState: ResetPasswordUiState,
    paddingValues: PaddingValues
) {
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val otpError = uiState.otpErrorMessageResId?.let { stringResource(it) } ?: uiState.otpErrorMessage
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            stringResource(R.string.reset_password_subtitle, email),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        OutlinedTextField(
            value = uiState.otp,
            onValueChange = { viewModel.updateOtp(it.filter { c -> c.isDigit() }.take(6)) },
            label = { Text(stringResource(R.string.reset_password_code_hint)) },
            isError = otpError != null,
            supportingText = otpError?.let { { Text(it) } },
            singleLine = true,
            enabled = !uiState.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { passwordFocusRequester.requestFocus() }),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.newPassword,
            onValueChange = { viewModel.updateNewPassword(it) },
            label = { Text(stringResource(R.string.new_password_hint)) },
            leadingIcon = { PasswordIconContent(uiStateHolder)() },
            isError = !uiState.isPasswordValid && uiState.newPassword.isNotEmpty(),
            supportingText = if (!uiState.isPasswordValid && uiState.newPassword.isNotEmpty()) {
                { Text(stringResource(R.string.error_password_too_short)) }
            } else null,
            singleLine = true,
            enabled = !uiState.isLoading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { confirmPasswordFocusRequester.requestFocus() }),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(passwordFocusRequester)
        )
        OutlinedTextField(
            value = uiState.confirmPassword,
            onValueChange = { viewModel.updateConfirmPassword(it) },
            label = { Text(stringResource(R.string.signup_confirm_password_hint)) },
            leadingIcon = { ConfirmPasswordIconContent(uiStateHolder)() },
            isError = !uiState.doPasswordsMatch && uiState.confirmPassword.isNotEmpty(),
            supportingText = if (!uiState.doPasswordsMatch && uiState.confirmPassword.isNotEmpty()) {
                { Text(stringResource(R.string.error_passwords_do_not_match)) }
            } else null,
            singleLine = true,
            enabled = !uiState.isLoading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { viewModel.resetPassword() }),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(confirmPasswordFocusRequester)
        )
        val buttonContent = ResetPasswordButtonContent(uiStateHolder)
        Button(
            onClick = { viewModel.resetPassword() },
            enabled = !uiState.isLoading,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
        ) {
            with(buttonContent) { invoke() }
        }
    }
}

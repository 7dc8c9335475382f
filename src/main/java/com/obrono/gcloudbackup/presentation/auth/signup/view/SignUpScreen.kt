package com.obrono.gcloudbackup.presentation.auth.signup.view

import android.util.Patterns
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2

private const val MIN_PASSWORD_LENGTH = 6
private const val MAX_PASSWORD_LENGTH = 30

/**
 * Name, email and password (twice). When all are valid a verification code is sent to the email;
 * the view model then moves on to the verification stage.
 */
@Composable
fun SignUpScreen(
    onBackClick: () -> Unit,
    onSignUpSuccess: () -> Unit,
    viewModel: SignUpViewModel,
    referralCode: String? = null
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    BackHandler(onBack = onBackClick)

    var name by remember { mutableStateOf(viewModel.getCachedName()) }
    var email by remember { mutableStateOf(viewModel.getCachedEmail()) }
    var password by remember { mutableStateOf(viewModel.getCachedPassword()) }
    var confirmPassword by remember { mutableStateOf(viewModel.getCachedPassword()) }
    var passwordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }
    var nameError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var confirmError by remember { mutableStateOf<String?>(null) }
    val signUpButtonPressed = remember { mutableStateOf(false) }
    var focusedField by remember { mutableStateOf(0) }

    val errNameRequired = stringResource(R.string.error_name_required)
    val errEmailRequired = stringResource(R.string.error_email_required)
    val errEmailFormat = stringResource(R.string.error_invalid_email_format)
    val errPasswordRequired = stringResource(R.string.error_password_required)
    val errPasswordShort = stringResource(R.string.error_password_too_short)
    val errPasswordLong = stringResource(R.string.error_password_too_long)
    val errMismatch = stringResource(R.string.error_passwords_do_not_match)

    LaunchedEffect(focusedField) {
        when (focusedField) {
            1 -> ScrollFormToEnd1(scrollState)
            2 -> ScrollFormToEnd2(scrollState)
            3 -> ScrollFormToEnd3(scrollState)
        }
    }
    LaunchedEffect(signUpButtonPressed.value) {
        if (signUpButtonPressed.value) {
            SignUpAfterDelay(
                context = context,
                onSignUpClick = { viewModel.startSignUpProcess(name.trim(), email.trim(), password) },
                signUpButtonPressed = signUpButtonPressed
            )
        }
    }

    fun validate(): Boolean {
        val trimmedEmail = email.trim()
        nameError = if (name.isBlank()) errNameRequired else null
        emailError = when {
            trimmedEmail.isEmpty() -> errEmailRequired
            !Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches() -> errEmailFormat
            else -> null
        }
        passwordError = when {
            password.isEmpty() -> errPasswordRequired
            password.length < MIN_PASSWORD_LENGTH -> errPasswordShort
            password.length > MAX_PASSWORD_LENGTH -> errPasswordLong
            else -> null
        }
        confirmError = if (confirmPassword != password) errMismatch else null
        return listOf(nameError, emailError, passwordError, confirmError).all { it == null }
    }

    val serverError = uiState.errorMessageResId?.let { stringResource(it) } ?: uiState.errorMessage

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(scrollState)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Spacer(Modifier.height(40.dp))
            Icon(getNewGcloudLogo2(), contentDescription = stringResource(R.string.cd_logo), tint = Color.Unspecified)
            Text(stringResource(R.string.signup_title), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            val fieldModifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 480.dp)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it; nameError = null },
                label = { Text(stringResource(R.string.signup_name_hint)) },
                isError = nameError != null,
                supportingText = nameError?.let { { Text(it) } },
                singleLine = true,
                modifier = fieldModifier
            )
            OutlinedTextField(
                value = email,
                onValueChange = { email = it; emailError = null },
                label = { Text(stringResource(R.string.login_email_hint)) },
                isError = emailError != null,
                supportingText = emailError?.let { { Text(it) } },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = fieldModifier.onFocusChanged { if (it.isFocused) focusedField = 1 }
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; passwordError = null },
                label = { Text(stringResource(R.string.login_password_hint)) },
                isError = passwordError != null,
                supportingText = passwordError?.let { { Text(it) } },
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        PasswordVisibilityToggleIcon(passwordVisible, passwordError == null)
                    }
                },
                modifier = fieldModifier.onFocusChanged { if (it.isFocused) focusedField = 2 }
            )
            OutlinedTextField(
                value = confirmPassword,
                onValueChange = { confirmPassword = it; confirmError = null },
                label = { Text(stringResource(R.string.signup_confirm_password_hint)) },
                isError = confirmError != null,
                supportingText = confirmError?.let { { Text(it) } },
                singleLine = true,
                visualTransformation = if (confirmPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = {
                    IconButton(onClick = { confirmPasswordVisible = !confirmPasswordVisible }) {
                        ConfirmPasswordVisibilityToggleIcon(confirmPasswordVisible, confirmError == null)
                    }
                },
                modifier = fieldModifier.onFocusChanged { if (it.isFocused) focusedField = 3 }
            )
            if (serverError != null) {
                Text(serverError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            Button(
                onClick = { if (validate()) signUpButtonPressed.value = true },
                enabled = !uiState.isLoading,
                shape = RoundedCornerShape(16.dp),
                modifier = fieldModifier.height(52.dp)
            ) {
                if (uiState.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text(stringResource(R.string.signup_button))
                }
            }
        }
        IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
        }
    }
}

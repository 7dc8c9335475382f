package com.obrono.gcloudbackup.presentation.auth.signup.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel
import com.obrono.gcloudbackup.presentation.theme.GradientColors

/** Shortest code the server accepts. */
private const val MIN_OTP_LENGTH = 4

@Composable
internal fun ClearErrorIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onErrorContainer
    )
}

/**
 * The code field, the verify button and the way back to change the email. Verify is enabled once
 * the code is long enough and nothing is loading.
 */
@Composable
internal fun VerificationCardContent(
    gradientColors: GradientColors,
    viewModel: SignUpViewModel,
    otpFocusRequester: FocusRequester,
    context: Context,
    otpCode: String,
    onOtpCodeChange: (String) -> Unit,
    isVerified: Boolean
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val canSubmit = otpCode.length >= MIN_OTP_LENGTH && !uiState.value.isLoading && !isVerified
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        OutlinedTextField(
            value = otpCode,
            onValueChange = { value ->
                onOtpCodeChange(value.filter { it.isDigit() })
                if (uiState.value.errorMessage != null || uiState.value.errorMessageResId != null) {
                    viewModel.clearError()
                }
            },
            leadingIcon = { VerificationIcon(gradientColors)() },
            singleLine = true,
            enabled = !uiState.value.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(otpFocusRequester)
        )
        Button(
            onClick = { viewModel.submitVerificationCode(otpCode) },
            enabled = canSubmit,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            content = { VerificationButtonContent(uiState)(this) }
        )
        TextButton(
            onClick = { viewModel.changeEmail() },
            enabled = !uiState.value.isLoading,
            content = { VerificationChangeEmailContent(gradientColors)(this) }
        )
    }
}

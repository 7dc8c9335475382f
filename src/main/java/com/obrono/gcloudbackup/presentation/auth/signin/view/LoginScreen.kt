package com.obrono.gcloudbackup.presentation.auth.signin.view

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.signin.AppleSignInLauncher
import com.obrono.gcloudbackup.presentation.auth.signin.viewmodel.LoginViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.RedeemCodeDialog
import com.obrono.gcloudbackup.presentation.components.ReferralCodeValidationState
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2

/**
 * Sign in with email and password, Google or Apple. A referral code redeemed here is handed on to
 * sign up.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onSignUp: (String) -> Unit,
    onForgotPassword: () -> Unit,
    onLanguageSelection: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val view = LocalView.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    val isEmailValid = remember { mutableStateOf(true) }
    val isPasswordValid = remember { mutableStateOf(true) }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val redeemedReferralCode = remember { mutableStateOf("") }
    val pendingReferralCode = remember { mutableStateOf("") }
    val showRedeemCodeDialog = remember { mutableStateOf(false) }
    val formVisible = remember { mutableStateOf(false) }
    val emailFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }
    val formAlpha = animateFloatAsState(if (formVisible.value) 1f else 0f, tween(600), label = "formAlpha")

    isLoading.value = uiState.isLoading
    LaunchedEffect(Unit) { formVisible.value = true }
    LaunchedEffect(uiState.isSuccess) { if (uiState.isSuccess) onLoginSuccess() }

    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.handleGoogleSignInResult(result.data)
    }
    LaunchedEffect(uiState.signInIntent) {
        uiState.signInIntent?.let { googleLauncher.launch(it) }
    }
    LaunchedEffect(uiState.launchAppleSignIn) {
        val state = uiState.appleOAuthState
        if (uiState.launchAppleSignIn && state != null) {
            AppleSignInLauncher.launch(context, state)
            viewModel.onAppleLauncherConsumed()
        }
    }
    val appleCallback by MainActivity.pendingAppleCallbackUri.collectAsStateWithLifecycle()
    LaunchedEffect(appleCallback) {
        appleCallback?.let {
            MainActivity.pendingAppleCallbackUri.value = null
            viewModel.handleAppleCallback(it)
        }
    }
    LaunchedEffect(uiState.referralCodeValidationState) {
        if (uiState.referralCodeValidationState == ReferralCodeValidationState.VALID && showRedeemCodeDialog.value) {
            redeemedReferralCode.value = pendingReferralCode.value
            showRedeemCodeDialog.value = false
        }
    }

    val form = LoginFormContent(
        email = email,
        viewModel = viewModel,
        password = password,
        emailFocusRequester = emailFocusRequester,
        passwordFocusRequester = passwordFocusRequester,
        view = view,
        onForgotPasswordClick = onForgotPassword,
        onSignUpClick = onSignUp,
        redeemedReferralCode = redeemedReferralCode,
        errorEmailRequired = stringResource(R.string.error_email_required),
        errorInvalidEmailFormat = stringResource(R.string.error_invalid_email_format),
        errorPasswordRequired = stringResource(R.string.error_password_required),
        errorPasswordTooShort = stringResource(R.string.error_password_too_short),
        errorPasswordTooLong = stringResource(R.string.error_password_too_long),
        formWidth = Modifier
            .fillMaxWidth()
            .widthIn(max = 480.dp),
        emailError = emailError,
        isEmailValid = isEmailValid,
        passwordError = passwordError,
        isPasswordValid = isPasswordValid,
        passwordVisible = passwordVisible,
        isLoading = isLoading,
        formAlpha = formAlpha,
        showRedeemCodeDialog = showRedeemCodeDialog
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(48.dp))
            Icon(getNewGcloudLogo2(), contentDescription = stringResource(R.string.cd_logo), tint = Color.Unspecified)
            Text(
                stringResource(R.string.login_title),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 24.dp)
            )
            AnimatedVisibility(visible = formVisible.value, enter = fadeIn(tween(600))) {
                with(form) { invoke() }
            }
        }
        IconButton(onClick = onLanguageSelection, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
            Icon(Icons.Default.Language, contentDescription = stringResource(R.string.settings_app_language))
        }
        AnimatedErrorMessage(
            errorMessage = uiState.error,
            onDismiss = { viewModel.clearError() },
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }

    RedeemCodeDialog(
        isVisible = showRedeemCodeDialog.value,
        onDismiss = {
            showRedeemCodeDialog.value = false
            viewModel.clearReferralCodeValidation()
        },
        onRedeemCode = { code ->
            pendingReferralCode.value = code
            viewModel.validateReferralCode(code)
        },
        onCodeChange = { viewModel.clearReferralCodeValidation() },
        state = uiState.referralCodeValidationState
    )
}

/*
 * Shows the reset-password screen for a given email, with a Hilt-provided ResetPasswordViewModel
 * behind a top bar, a content composable and an error dialog. The view model's uiState flow is
 * collected with lifecycle awareness and drives everything. The content receives the state, a
 * success flag triggers delayed navigation, and an error message opens a dialog. initialize(email)
 * runs on first composition and again whenever email changes.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.view

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResetPasswordScreen(
    email: String,
    onBackClick: () -> Unit,
    onPasswordResetSuccess: () -> Unit,
    viewModel: ResetPasswordViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Keyed on Unit, so the screen view is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Reset Password")
    }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Both requesters are remembered so the same instances survive recomposition and can be handed
    // to the content to move focus between the two password fields.
    val passwordFocusRequester = remember { FocusRequester() }
    val confirmPasswordFocusRequester = remember { FocusRequester() }

    LaunchedEffect(email) {
        viewModel.initialize(email)
    }

    // Keyed on the flag, so the effect restarts when it changes; if it turns false during the 1000
    // ms wait, the coroutine is cancelled and onPasswordResetSuccess is not called.
    LaunchedEffect(uiState.isPasswordResetSuccess) {
        if (uiState.isPasswordResetSuccess) {
            // Short pause before leaving the screen
            delay(1000)
            onPasswordResetSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ResetPasswordTopBarTitle() },
                navigationIcon = { ResetPasswordNavigationIcon(onBackClick) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { paddingValues ->

        ResetPasswordScreenContent(
            email = email,
            viewModel = viewModel,
            passwordFocusRequester = passwordFocusRequester,
            confirmPasswordFocusRequester = confirmPasswordFocusRequester,
            uiState = uiState,
            paddingValues = paddingValues
        )
    }

    (uiState.errorMessageResId?.let { stringResource(it) } ?: uiState.errorMessage)?.let { errorMessage ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) {
                    // The button and an outside dismissal both call clearError, and that is what
                    // hides the dialog. The dialog shows while the state holds either a resource
                    // id or a raw message, and the resource id wins when both are set.
                    ResetPasswordDialogButtonText()
                }
            },
            title = { ResetPasswordDialogTitle() },
            text = { Text(text = errorMessage) }
        )
    }

    LaunchedEffect(Unit) {
    }
}

/*
 * Renders the account deletion screen and drives its re-authentication flows from a view model's
 * state. The screen collects uiState and userEmail, shows a reason dropdown, optional feedback, a
 * confirmation checkbox and a delete button, and passes each edit to the view model.
 * Re-authentication is driven by state fields: a non-null googleSignInIntent starts an
 * activity-result launcher, an Apple request opens a Custom Tab whose callback URI arrives through
 * MainActivity.pendingAppleCallbackUri, and showPasswordDialog brings up a password dialog. While
 * isDeleting is true a spinner replaces the form, and a change from true to false with no error
 * navigates to login with the back stack cleared.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.repository.LoginMethod
import com.obrono.gcloudbackup.presentation.auth.signin.AppleSignInLauncher
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.settings.components.PasswordConfirmationDialog
import com.obrono.gcloudbackup.presentation.settings.viewmodel.DeleteAccountViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * Holds almost no logic of its own: the view model owns form values and flags, and this composable
 * turns state changes into side effects (launches, navigation, notifications) through keyed
 * LaunchedEffects that rerun only when their keys change.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DeleteAccountScreen(
    navController: NavController,
    viewModel: DeleteAccountViewModel = hiltViewModel()
) {
    // Collection follows the lifecycle, so no state updates are delivered while the screen is
    // below STARTED. The effects below then see the latest value once it resumes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept separate from uiState because it is only read by the password dialog, both for display
    // and as the email passed to authenticateEmailPassword.
    val userEmail by viewModel.userEmail.collectAsStateWithLifecycle()
    // Needed for the analytics call and for opening the Apple Custom Tab. Both take an Android
    // Context rather than an Activity.
    val context = LocalContext.current

    // Keyed on Unit, so the screen view is logged once each time this screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Delete Account")
    }

    // Registered during composition so it outlives recompositions. The callback runs when the
    // Google sign-in activity returns, whether the user finished or backed out.
    val googleLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Timber.d("Google re-auth launcher: Received result - resultCode: ${result.resultCode}")

        // Any result code other than RESULT_OK, including the user pressing Back, is handled as no
        // sign-in.
        if (result.resultCode == Activity.RESULT_OK) {
            Timber.d("Google re-auth launcher: Result OK, handling sign in result")
            // result.data is the returned Intent and may be null. The view model receives it
            // unchanged.
            viewModel.handleGoogleReauthResult(result.data)
        } else {
            Timber.d("Google re-auth launcher: Result not OK or cancelled")
            // Tells the view model the launched intent is finished with. The effect below reruns
            // only when googleSignInIntent changes, so a new sign-in attempt has to come from a
            // fresh value.
            viewModel.clearGoogleSignInIntent()
        }
    }

    // Launches once per distinct googleSignInIntent value. A null value does nothing, so setting
    // the field is how the view model asks for Google re-authentication.
    LaunchedEffect(uiState.googleSignInIntent) {
        uiState.googleSignInIntent?.let { intent ->
            try {
                Timber.d("LaunchedEffect: Launching Google Sign In for re-authentication")
                // Hands the Intent to the launcher registered above, whose callback then routes
                // the result back to the view model.
                googleLauncher.launch(intent)
            } catch (e: Exception) {
                Timber.e(e, "LaunchedEffect: Error launching Google Sign In")
                // If launching throws, for example because no activity can handle the intent, the
                // request is cleared so the screen does not stay stuck waiting for a result.
                viewModel.clearGoogleSignInIntent()
            }
        }
    }

    // Custom Tab launcher for Apple Sign-In re-authentication.
    LaunchedEffect(uiState.appleReauthRequested, uiState.appleOAuthState) {
        // Copied into a local so the null check and the launch use one value instead of reading
        // the state field twice.
        val state = uiState.appleOAuthState
        // Both conditions must hold: a request flag alone, without an OAuth state value, launches
        // nothing.
        if (uiState.appleReauthRequested && state != null) {
            try {
                Timber.d("DeleteAccountScreen: launching Apple Custom Tab for re-auth, state=$state")
                // Opens the browser tab with this state value. The result comes back later as a
                // callback URI published by MainActivity, not through this call.
                AppleSignInLauncher.launch(context, state)
                // Reported right after launching so the view model can mark the request as used.
                // The effect reruns whenever either key changes.
                viewModel.onAppleLauncherConsumed()
            } catch (e: Exception) {
                Timber.e(e, "DeleteAccountScreen: Error launching Apple Custom Tab")
                // A failed launch clears the Apple re-auth fields instead of leaving the request
                // pending.
                viewModel.clearAppleReauthState()
            }
        }
    }

    // Process-wide holder written by MainActivity when the Apple callback deep link arrives. This
    // screen reads it and, when it takes the URI, writes null back.
    val pendingAppleUri by MainActivity.pendingAppleCallbackUri.collectAsStateWithLifecycle()
    // Keyed on both values, so a callback URI that arrives before reauthInProgress turns true is
    // still picked up once it does.
    LaunchedEffect(pendingAppleUri, uiState.reauthInProgress) {
        // Nothing to do until a callback URI is present.
        val uri = pendingAppleUri ?: return@LaunchedEffect
        // A URI that arrives while no re-auth is running is left in place rather than consumed, so
        // it can still be handled when reauthInProgress turns true.
        if (!uiState.reauthInProgress) return@LaunchedEffect
        // Only consumed when the account's login method matches the Apple value. For any other
        // method the URI stays in the holder untouched.
        if (uiState.loginMethod != LoginMethod.APPLE_ID.value) return@LaunchedEffect
        Timber.d("DeleteAccountScreen: consuming pendingAppleCallbackUri=$uri")
        // Cleared before handing it on, so the same URI cannot be processed twice when this effect
        // reruns for another key change.
        MainActivity.pendingAppleCallbackUri.value = null
        // The view model finishes Apple re-authentication from the callback URI.
        viewModel.handleAppleReauthResult(uri)
    }

    // Local visibility flag, separate from errorMessage, so the overlay can be hidden by its
    // dismiss action while the view model clears the message.
    var showErrorNotification by remember { mutableStateOf(false) }

    // Runs only when errorMessage changes. A new non-null message shows the overlay, but the same
    // text set again does not re-trigger it, because the key has not changed.
    LaunchedEffect(uiState.errorMessage) {
        if (uiState.errorMessage != null) {
            showErrorNotification = true
        }
    }

    // Navigate to login when deletion completes successfully
    var wasDeletingPreviously by remember { mutableStateOf(false) }
    // Detects the end of a deletion by comparing the previous and current isDeleting. For example,
    // false→true only records true; true→false with errorMessage null then navigates, while
    // true→false with an error stays on this screen.
    LaunchedEffect(uiState.isDeleting) {
        // If deletion was in progress and now it's complete without error, navigate to login
        if (wasDeletingPreviously && !uiState.isDeleting && uiState.errorMessage == null) {
            // Login is reached only after a successful deletion, which leaves no signed-in account
            // to return to.
            navController.navigate(Screen.Login) {
                // Pops everything, including the start destination, so Back from the login screen
                // cannot reopen settings or this screen.
                popUpTo(0) { inclusive = true }
            }
        }
        // Updated after the check, so the comparison above always uses the value from the previous
        // run.
        wasDeletingPreviously = uiState.isDeleting
    }

    // Wrap the main content in a Box to allow overlays
    Box(modifier = Modifier.fillMaxSize()) {
        // The top bar's actions are disabled while deleting, so the user cannot leave mid-deletion
        // from the bar.
        Scaffold(
            topBar = {
                BackTopAppBar(
                    titleRes = R.string.delete_account_screen_title,
                    navController = navController,
                    topBarActionsEnabled = !uiState.isDeleting
                )
            }
        ) { paddingValues ->
            when {
                // Show deleting state
                uiState.isDeleting -> {
                    // Replaces the whole form while deleting, so none of the inputs or the delete
                    // button can be used during the request.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(paddingValues),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(48.dp),
                                color = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(R.string.delete_account_deleting),
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Show normal content
                else -> {
                    // Padding order matters: the scaffold insets are applied before scrolling and
                    // the 24dp content padding after it, so the content scrolls inside the insets.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color = MaterialTheme.colorScheme.background)
                            .padding(paddingValues)
                            .verticalScroll(rememberScrollState())
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Warning Icon and Title
                        Spacer(modifier = Modifier.height(32.dp))

                        Icon(
                            Icons.Default.Warning,
                            contentDescription = "Warning",
                            modifier = Modifier.size(80.dp),
                            tint = MaterialTheme.colorScheme.error
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        Text(
                            text = stringResource(R.string.delete_account_title),
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        // Multi-line warning text
                        Text(
                            text = stringResource(R.string.delete_account_warning_text),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onBackground,
                            textAlign = TextAlign.Start,
                            lineHeight = 24.sp
                        )

                        Spacer(modifier = Modifier.height(32.dp))

                        // Remembered inside this branch, so the menu state is dropped whenever the
                        // spinner branch replaces the form and starts closed when the form
                        // returns.
                        var isSelectedReasonExpanded by remember { mutableStateOf(false) }

                        // Create reasons list using string resources
                        val reasonsList = listOf(
                            stringResource(R.string.delete_account_reason_not_using),
                            stringResource(R.string.delete_account_reason_technical),
                            stringResource(R.string.delete_account_reason_usability),
                            stringResource(R.string.delete_account_reason_expensive),
                            stringResource(R.string.delete_account_reason_better_option),
                            stringResource(R.string.delete_account_reason_missing_features),
                            stringResource(R.string.delete_account_reason_other)
                        )

                        // Dropdown selection for reason
                        ExposedDropdownMenuBox(
                            expanded = isSelectedReasonExpanded,
                            onExpandedChange = {
                                isSelectedReasonExpanded = !isSelectedReasonExpanded &&
                                        !uiState.isDeleting &&
                                        !uiState.reauthInProgress
                            })
                        {
                            // Read-only anchor showing the chosen reason; the menu lists the reasons.
                            OutlinedTextField(
                                value = uiState.selectedReason.orEmpty(),
                                onValueChange = {},
                                readOnly = true,
                                enabled = !uiState.isDeleting && !uiState.reauthInProgress,
                                label = { Text(stringResource(R.string.delete_account_reason_label)) },
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isSelectedReasonExpanded) },
                                modifier = Modifier
                                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                                    .fillMaxWidth()
                            )
                            // Closing on dismiss (tap outside or Back) only resets the local flag
                            // and leaves the chosen reason unchanged.
                            ExposedDropdownMenu(
                                expanded = isSelectedReasonExpanded,
                                onDismissRequest = { isSelectedReasonExpanded = false }
                            ) {
                                // The displayed localized string itself is sent as the reason, so
                                // the stored value is in the device's language rather than a fixed
                                // code.
                                reasonsList.forEach {
                                    // Selecting an item both records the reason and collapses the
                                    // menu, and the anchor field then shows
                                    // uiState.selectedReason.
                                    DropdownMenuItem(
                                        text = { Text(it) },
                                        onClick = {
                                            viewModel.onReasonSelected(it)
                                            isSelectedReasonExpanded = false
                                        }
                                    )
                                }
                            }
                        }

                        // The feedback field below truncates input with take. For example, pasting
                        // 620 characters keeps the first 500 and the counter reads 500/500.
                        Spacer(modifier = Modifier.height(24.dp))

                        // Feedback is cut to this many characters
                        val maxFeedbackLength = 500

                        // Optional feedback section
                        OutlinedTextField(
                            value = uiState.feedbackText,
                            onValueChange = { viewModel.onFeedbackChanged(it.take(maxFeedbackLength)) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !uiState.isDeleting && !uiState.reauthInProgress,
                            textStyle = MaterialTheme.typography.bodyMedium,
                            label = { Text("Feedback (optional)") },
                            placeholder = { Text("Tell us more about your experience") },
                            supportingText = { Text("${uiState.feedbackText.length}/$maxFeedbackLength") },
                            maxLines = 5,
                            minLines = 3,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                            ),
                        )

                        // The confirmation row below feeds isCheckboxChecked, which together with
                        // a non-blank reason gates the delete button.
                        Spacer(modifier = Modifier.height(24.dp))

                        // Checkbox with confirmation text
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checked state lives in the view model, not in local state, so it
                            // stays the same after recomposition.
                            Checkbox(
                                checked = uiState.isCheckboxChecked,
                                onCheckedChange = { viewModel.onCheckboxChanged(it) }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(R.string.delete_account_checkbox_text),
                                color = MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }

                        // The button below is enabled only when the box is ticked, the reason is
                        // non-blank and no authentication is running. For example, a chosen reason
                        // with the box unticked keeps it disabled. A click only calls
                        // onDeleteAccountClicked; the screen then reacts to whichever re-auth
                        // state the view model sets.
                        Spacer(modifier = Modifier.height(32.dp))

                        // Delete Account Button
                        Button(
                            onClick = { viewModel.onDeleteAccountClicked() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp),
                            enabled = uiState.isCheckboxChecked &&
                                    !uiState.selectedReason.isNullOrBlank() &&
                                    !uiState.isAuthenticating,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                                contentColor = MaterialTheme.colorScheme.onError,
                                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        ) {
                            Text(stringResource(R.string.delete_account_title))
                        }
                    }
                }
            }
        }

        // Password confirmation dialog
        if (uiState.showPasswordDialog) {
            // Shown for password-based re-authentication. The email comes from the userEmail flow,
            // and isLoading reflects isAuthenticating so the dialog can show progress and the
            // delete button stays disabled.
            PasswordConfirmationDialog(
                email = userEmail,
                errorMessage = uiState.passwordError,
                isLoading = uiState.isAuthenticating,
                onConfirm = { password ->
                    viewModel.authenticateEmailPassword(userEmail, password)
                },
                onDismiss = { viewModel.dismissPasswordDialog() }
            )
        }

        // Error notification overlay
        if (showErrorNotification && uiState.errorMessage != null) {
            // Aligned inside the outer Box so it overlays the Scaffold at the top. Dismissing
            // hides it locally and asks the view model to clear the message, so the same error
            // does not immediately reappear.
            SlideInNotification(
                message = uiState.errorMessage!!,
                isVisible = showErrorNotification,
                onDismiss = {
                    showErrorNotification = false
                    viewModel.clearError()
                },
                icon = Icons.Default.Warning,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

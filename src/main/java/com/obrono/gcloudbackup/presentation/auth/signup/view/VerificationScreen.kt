/*
 * Renders the sign-up verification step, where the user types the code sent to their email, and
 * moves on once the view model reports the account as registered. State flows one way:
 * SignUpViewModel.uiState is collected here and feeds the success effect, the error banner and the
 * code card. The typed code lives in local state and is handed to VerificationCardContent along
 * with a setter. Window bar colors are matched to the theme gradient after each composition, and
 * focus is moved into the code field shortly after the screen first appears.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.activity.compose.BackHandler
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.presentation.theme.gradientColors
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import timber.log.Timber

/**
 * Both callbacks default to no-ops, so a caller that omits them gets a screen that neither leaves
 * nor advances; only the view model is required.
 */
@Composable
fun VerificationScreen(
    onBack: () -> Unit = {},
    onVerificationSuccess: () -> Unit = {},
    viewModel: SignUpViewModel
) {
    val context = LocalContext.current

    // Keyed on Unit, so the screen view is logged once each time this composable enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Verification")
    }

    // Reading uiState.value in the body subscribes this whole composable to every state change,
    // and collection pauses while the lifecycle is below STARTED.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // System back logs an analytics click before calling onBack; the on-screen arrow further down
    // calls onBack without logging.
    BackHandler {
        AnalyticsHelper.logButtonClick(context, "Screen Verification - action - Back")
        onBack()
    }
    // Held with remember rather than rememberSaveable, so typed digits survive recomposition but
    // are lost when the activity is recreated, for example on rotation.
    var otpCode by remember { mutableStateOf("") }
    val isVerificationRequested = uiState.value.isRegistered
    val otpFocusRequester = remember { FocusRequester() }

    // The effect restarts whenever isRegistered changes and calls onVerificationSuccess only when
    // it is true: a change from false to true fires it once, and a state that is already true on
    // first composition fires it immediately.
    LaunchedEffect(isVerificationRequested) {
        if (uiState.value.isRegistered) {
            onVerificationSuccess()
        }
    }

    val gradientColors = MaterialTheme.gradientColors

    // A resource id takes priority over raw text, so if both are set only the localized resource
    // is shown; the banner stays hidden only while both are null.
    val errorMessage = uiState.value.errorMessageResId?.let { stringResource(it) }
        ?: uiState.value.errorMessage

    val view = LocalView.current
    // A luminance below 0.5 counts as dark; this flag only drives the navigation bar icon
    // contrast.
    val isBackgroundDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // The cast to Activity below throws unless the view's context is an Activity, so edit-mode
    // previews skip the window changes.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful recomposition, so the bar colors are reapplied
        // each time and follow theme changes.
        SideEffect {
            val window = (view.context as Activity).window
            // --- Status Bar Handling ---
            val primaryGradientColor =
                gradientColors.primary.first() // Use your defined gradient start color
            window.statusBarColor = primaryGradientColor.toArgb()
            // A light status bar appearance means dark icons. For example, a white gradient start
            // has luminance 1.0, which gives true and dark icons on the light bar.
            val isStatusBarLight =
                primaryGradientColor.luminance() > 0.5f // Check if status bar color is light
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                isStatusBarLight

            // A transparent navigation bar lets the gradient show through, so its icon contrast
            // follows the screen background rather than the gradient color.
            window.navigationBarColor =
                Color.Transparent.toArgb()

            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars =
                !isBackgroundDark
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(gradientColors.primary)),
        contentAlignment = Alignment.Center
    ) {
        // Only the enter animation is set, so the exit uses the AnimatedVisibility default; zIndex
        // 10 places the banner above the back button at 5.
        AnimatedVisibility(
            visible = errorMessage != null,
            enter = fadeIn() + slideInVertically(),
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
                .zIndex(10f)
        ) {
            // --- The actual content of your banner (nested Box) ---
            Box(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = stringResource(R.string.error_icon_desc),
                        tint = MaterialTheme.colorScheme.error
                    )
                    // errorMessage is still nullable here even though the banner is visible only
                    // when it is set; the empty fallback keeps the call well typed.
                    Text(
                        text = errorMessage ?: "", // Error message text
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.weight(1f))
                    // Clearing the error in the view model is the only way to dismiss the banner
                    // here; it hides once neither message remains in the state.
                    IconButton(
                        onClick = { viewModel.clearError() },
                        modifier = Modifier.size(24.dp)
                    ) {
                        ClearErrorIcon()
                    }
                }
            }
        }

        // zIndex 5 keeps the arrow above the scrolling column, which is declared later and would
        // otherwise draw on top.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
                .zIndex(5f)
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back),
                tint = gradientColors.textPrimary
            )
        }

        // imePadding comes before verticalScroll, so the keyboard shrinks the scroll viewport and
        // the code field can be scrolled above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .imePadding()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // This top gap keeps the logo and title from starting underneath the back arrow, which
            // is overlaid at the top start.
            Spacer(modifier = Modifier.height(56.dp))

            Box(
                modifier = Modifier.padding(vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = getNewGcloudLogo2(),
                    contentDescription = stringResource(R.string.cd_logo),
                    modifier = Modifier
                        .height(64.dp),
                    tint = Color.Unspecified
                )
            }
            Text(
                text = stringResource(R.string.verification_title),
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = gradientColors.textPrimary,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center,

                )
            // getCachedEmail is called on every recomposition, and its result is inserted into the
            // subtitle format string.
            Text(
                text = stringResource(
                    R.string.verification_subtitle,
                    viewModel.getCachedEmail()
                ),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = gradientColors.textSecondary,
                    fontWeight = FontWeight.Normal
                ),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(32.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = gradientColors.cardBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // This screen owns the code value and the child reports edits through
                // onOtpCodeChange. isVerified receives the same isRegistered flag that triggers
                // navigation.
                VerificationCardContent(
                    gradientColors = gradientColors,
                    viewModel = viewModel,
                    otpFocusRequester = otpFocusRequester,
                    context = context,
                    otpCode = otpCode,
                    onOtpCodeChange = { otpCode = it },
                    isVerified = uiState.value.isRegistered
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = stringResource(R.string.verification_instruction),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = gradientColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
    }

    // Request focus on the OTP field shortly after the screen appears
    LaunchedEffect(Unit) {
        // The 150 ms delay gives the code field time to be composed and attach otpFocusRequester
        // before focus is requested.
        try {
            delay(150)
            if (isActive) {
                otpFocusRequester.requestFocus()
            }
        } catch (e: IllegalStateException) {
            // A focus request on a requester not yet attached throws IllegalStateException. It is
            // logged at debug level and ignored, so the screen still works without auto-focus.
            Timber.d("Focus request failed: ${e.message}")
        }
    }
}

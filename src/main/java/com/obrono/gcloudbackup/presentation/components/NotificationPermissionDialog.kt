/*
 * Shows a full-screen dialog asking the user to allow notifications, with a dimmed backdrop and a
 * card whose parts fade and slide in one after another. A timed coroutine sets five visibility
 * flags in order. Each flag drives animated alpha, scale or offset values, which go either to the
 * card's graphics layer or to NotificationPermissionCardContent. The card content also gets the
 * caller's callbacks and the shared checkbox and error states. Setting the error flag launches
 * NotificationPermissionErrorSnackbar, which reports through the SnackbarHost drawn over the card.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Back press dismisses through onNotNowClicked, so it counts the same as choosing not now, while
 * taps outside the card do nothing.
 */
@Composable
fun NotificationPermissionDialog(
    onDismiss: () -> Unit,
    onPermissionGranted: () -> Unit = {},
    onNotNowClicked: () -> Unit = {},
    onDontShowAgainClicked: () -> Unit = {},
    showFromHomeScreen: Boolean = false
) {
    val context = LocalContext.current
    // Every remembered state here lives only while the dialog is in composition, so each new
    // showing restarts the animation from hidden and the checkbox from unchecked.
    val snackbarHostState = remember { SnackbarHostState() }
    // Written by the card content; turning it true launches the snackbar effect below.
    val showError = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val isCheckboxChecked = remember { mutableStateOf(false) } // State for checkbox
    val errorMessage = "Failed to request notification permission"

    // Log screen view once on composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once when the dialog enters composition and not on
        // recomposition.
        AnalyticsHelper.logScreenView(
            context,
            "Dialog Notification Permission"
        )
    }
    
    // Log initial checkbox state
    LaunchedEffect("logging") {
        // The constant key makes this run once per entry, like the analytics effect above.
        Timber.d("NotificationPermissionDialog: Dialog created/shown - initial checkbox state: ${isCheckboxChecked.value}")
    }

    // These five flags start false, so the first frame draws every part at its hidden target;
    // setting one true animates its values toward the shown state.
    val dialogVisible = remember { mutableStateOf(false) }
    val backdropVisible = remember { mutableStateOf(false) }
    val titleVisible = remember { mutableStateOf(false) }
    val contentVisible = remember { mutableStateOf(false) }
    val buttonsVisible = remember { mutableStateOf(false) }

    val backdropAlpha by animateFloatAsState(
        targetValue = if (backdropVisible.value) 0.6f else 0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)
    )

    // Starts at 70 percent size and springs to full size; the bouncy damping lets it briefly
    // overshoot 1, and the 0.001 threshold sets how close it must get before the animation ends.
    val dialogScale by animateFloatAsState(
        targetValue = if (dialogVisible.value) 1f else 0.7f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMediumLow,
            visibilityThreshold = 0.001f
        )
    )

    val dialogAlpha by animateFloatAsState(
        targetValue = if (dialogVisible.value) 1f else 0f,
        animationSpec = tween(durationMillis = 350, easing = FastOutSlowInEasing)
    )

    // Title starts 50 units down and slides to 0 with no bounce; content and buttons use the same
    // spring from 30 and 40.
    val titleOffset by animateIntAsState(
        targetValue = if (titleVisible.value) 0 else 50,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )

    val titleAlpha by animateFloatAsState(
        targetValue = if (titleVisible.value) 1f else 0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)
    )

    val contentOffset by animateIntAsState(
        targetValue = if (contentVisible.value) 0 else 30,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )

    val contentAlpha by animateFloatAsState(
        targetValue = if (contentVisible.value) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
    )

    val buttonsOffset by animateIntAsState(
        targetValue = if (buttonsVisible.value) 0 else 40,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )

    val buttonsAlpha by animateFloatAsState(
        targetValue = if (buttonsVisible.value) 1f else 0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)
    )

    // Staggered entrance: backdrop, dialog, title, content, then buttons
    LaunchedEffect(Unit) {
        // Cumulative start times are backdrop 0 ms, card 50, title 200, content 300 and buttons
        // 450. Each step only changes a target, so the animations overlap instead of waiting for
        // one another.
        backdropVisible.value = true
        delay(50)
        dialogVisible.value = true
        delay(150)
        titleVisible.value = true
        delay(100)
        contentVisible.value = true
        delay(150)
        buttonsVisible.value = true
    }

    // Turning off the platform default width lets the Box fill the whole window, so the backdrop
    // covers the screen and the card takes 90 percent of its width.
    Dialog(
        onDismissRequest = onNotNowClicked,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = backdropAlpha)),
            contentAlignment = Alignment.Center
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .wrapContentHeight()
                    .graphicsLayer {
                        scaleX = dialogScale
                        scaleY = dialogScale
                        alpha = dialogAlpha
                    },
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
            ) {
                NotificationPermissionCardContent(
                    titleAlpha = titleAlpha,
                    titleOffset = titleOffset,
                    contentAlpha = contentAlpha,
                    contentOffset = contentOffset,
                    buttonsAlpha = buttonsAlpha,
                    buttonsOffset = buttonsOffset,
                    showFromHomeScreen = showFromHomeScreen,
                    isCheckboxChecked = isCheckboxChecked,
                    context = context,
                    onPermissionGranted = onPermissionGranted,
                    onDontShowAgainClicked = onDontShowAgainClicked,
                    onNotNowClicked = onNotNowClicked,
                    showError = showError
                )
            }

            // The effect exists only while the flag is true. If the flag returns to false, the
            // effect leaves composition and its coroutine is cancelled, and a later true launches
            // a fresh one.
            if (showError.value) {
                LaunchedEffect(showError.value) {
                    NotificationPermissionErrorSnackbar(
                        scope = scope,
                        snackbarHostState = snackbarHostState,
                        errorMessage = errorMessage,
                        showError = showError
                    )
                }
            }

            // Placed after the card in the Box, so the snackbar draws above it at the bottom
            // center.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            )
        }
    }
}

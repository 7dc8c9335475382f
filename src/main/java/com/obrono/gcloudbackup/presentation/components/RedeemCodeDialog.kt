/*
 * Shows a dismissible dialog for entering a redeem code, and returns early while hidden, so no
 * state, effects or window exist then. While visible it holds the typed text, a focus requester
 * and a pressed flag. It passes these, with the validation state and callbacks, to
 * RedeemCodeDialogContent inside the Dialog. Side effects log a screen view, focus the field after
 * a delay, and clear the pressed flag so the button scale springs back.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.obrono.gcloudbackup.util.AnalyticsHelper

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import timber.log.Timber

@Composable
fun RedeemCodeDialog(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onRedeemCode: (String) -> Unit,
    onCodeChange: (String) -> Unit = {},
    state: ReferralCodeValidationState = ReferralCodeValidationState.EMPTY,
    modifier: Modifier = Modifier
) {
    // Because the remembered values below leave composition on this return, the typed text starts
    // empty again each time the dialog reopens.
    if (!isVisible) return
    
    // Local state for input text
    var inputText by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    
    // Get context for analytics
    val context = LocalContext.current
    
    // Log dialog view
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the dialog enters composition, so each showing
        // logs one view.
        AnalyticsHelper.logScreenView(context, "Dialog Redeem Code")
    }
    
    // Button press animation
    val isButtonPressed = remember { mutableStateOf(false) }
    // The scale targets 0.95 while pressed and 1.0 otherwise; a damping ratio of 0.5 lets it
    // overshoot slightly on the way back.
    val buttonScale = animateFloatAsState(
        targetValue = if (isButtonPressed.value) 0.95f else 1.0f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = Spring.StiffnessHigh
        ),
        label = "buttonScale"
    )
    
    val properties = DialogProperties(
        dismissOnBackPress = true,
        dismissOnClickOutside = true
    )
    
    Dialog(
        onDismissRequest = onDismiss,
        properties = properties
    ) {
        RedeemCodeDialogContent(
            focusRequester = focusRequester,
            context = context,
            onDismiss = onDismiss,
            modifier = modifier,
            inputText = inputText,
            onInputTextChange = { inputText = it },
            isButtonPressed = isButtonPressed,
            buttonScale = buttonScale,
            onCodeChange = onCodeChange,
            state = state,
            onRedeemCode = onRedeemCode
        )
    }
    
    // Handle auto-focus after dialog is visible
    LaunchedEffect(isVisible) {
        if (isVisible) {
            // requestFocus throws IllegalStateException when the requester is not yet attached to
            // a focusable node, which the catch below logs instead of crashing.
            try {
                // Short delay before requesting focus
                delay(150)
                // Check if coroutine is still active before requesting focus
                if (isActive) {
                    focusRequester.requestFocus()
                }
            } catch (e: IllegalStateException) {
                // Focus request failed safely
                Timber.d("Focus request failed in dialog: ${e.message}")
            }
        }
    }
    
    // Reset the button press state after a short delay
    LaunchedEffect(isButtonPressed.value) {
        // Keyed on the flag's value, this effect restarts on each change. A press waits 150 ms and
        // resets the flag, and the relaunch with false does nothing.
        if (isButtonPressed.value) {
            delay(150)
            isButtonPressed.value = false
        }
    }
}

/*
 * Shows a modal dialog about app hibernation and plays a staged entrance: a dimmed backdrop, then
 * a scaling card, then the title, body and buttons fading and sliding in. Five visibility flags
 * drive every animated value, and one launched effect flips them on a fixed timeline. The
 * resulting alpha and offset values go to AppHibernationDialogCardContent together with the
 * checkbox state and the caller's callbacks. The card content raises an error flag through
 * onShowErrorChange, and that flag shows a snackbar inside the dialog window.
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Most callbacks default to no-ops, so callers pass only the ones they need. showFromHomeScreen is
 * not read here; it goes unchanged to the card content.
 */
@Composable
fun AppHibernationDialog(
    onDismiss: () -> Unit,
    onPermissionGranted: () -> Unit = {},
    onNotNowClicked: () -> Unit = {},
    onDontShowAgainClicked: () -> Unit = {},
    showFromHomeScreen: Boolean = false
) {
    val context = LocalContext.current
    // Remembered so the same host survives recomposition. The error effect and the SnackbarHost
    // share it.
    val snackbarHostState = remember { SnackbarHostState() }
    var showError by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the snackbar coroutine.
    val permissionDeniedMessage = stringResource(R.string.app_hibernation_error_message)
    
    // Track "Don't show this again" checkbox state
    var isCheckboxChecked by remember { mutableStateOf(false) }
    
    // Report the screen view to analytics
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time the dialog enters composition, not on every
        // recomposition.
        AnalyticsHelper.logScreenView(context, "Dialog App Hibernation")
    }
    
    // Log the initial checkbox state for debugging
    LaunchedEffect("logging") {
        // The constant key means this runs once, so it records only the checkbox value at first
        // composition, which is false.
        Timber.d("AppHibernationDialog: Dialog created/shown - initial checkbox state: $isCheckboxChecked")
    }
    
    // Animation states - for entrance animations
    var dialogVisible by remember { mutableStateOf(false) }
    // All flags start false, so the first frame renders every element in its hidden target state
    // and each animation then runs toward its shown state.
    var backdropVisible by remember { mutableStateOf(false) }
    var titleVisible by remember { mutableStateOf(false) }
    var contentVisible by remember { mutableStateOf(false) }
    var buttonsVisible by remember { mutableStateOf(false) }
    
    // Backdrop dim animation
    val backdropAlpha by animateFloatAsState(
        targetValue = if (backdropVisible) 0.6f else 0f,
        animationSpec = tween(400, easing = FastOutSlowInEasing)
    )
    
    // Dialog scale and alpha animation
    val dialogScale by animateFloatAsState(
        targetValue = if (dialogVisible) 1f else 0.7f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMediumLow,
            visibilityThreshold = 0.001f
        )
    )
    
    // Alpha uses a 350 ms tween while scale uses a bouncy spring, so the card can finish fading in
    // before its scale settles at 1.
    val dialogAlpha by animateFloatAsState(
        targetValue = if (dialogVisible) 1f else 0f,
        animationSpec = tween(350, easing = FastOutSlowInEasing)
    )
    
    // Staggered title animation
    val titleOffset by animateIntAsState(
        targetValue = if (titleVisible) 0 else 50,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )
    
    // Title, content and buttons pair a spring offset (50, 30 and 40 down to 0) with a tween
    // alpha, so each piece slides and fades at the same time.
    val titleAlpha by animateFloatAsState(
        targetValue = if (titleVisible) 1f else 0f,
        animationSpec = tween(400, easing = FastOutSlowInEasing)
    )
    
    // Staggered content animation
    val contentOffset by animateIntAsState(
        targetValue = if (contentVisible) 0 else 30,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )
    
    val contentAlpha by animateFloatAsState(
        targetValue = if (contentVisible) 1f else 0f,
        animationSpec = tween(500, easing = FastOutSlowInEasing)
    )
    
    // Staggered buttons animation
    val buttonsOffset by animateIntAsState(
        targetValue = if (buttonsVisible) 0 else 40,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )
    
    val buttonsAlpha by animateFloatAsState(
        targetValue = if (buttonsVisible) 1f else 0f,
        animationSpec = tween(400, easing = FastOutSlowInEasing)
    )
    
    // Trigger animations when dialog appears
    LaunchedEffect(Unit) {
        // Backdrop
        backdropVisible = true
        // Cumulative timeline: backdrop at 0 ms, card at 50 ms, title at 200 ms, content at 300
        // ms, buttons at 450 ms. Each later stage starts while the earlier ones are still
        // animating.
        kotlinx.coroutines.delay(50)
        
        // Dialog
        dialogVisible = true
        kotlinx.coroutines.delay(150)
        
        // Title
        titleVisible = true
        kotlinx.coroutines.delay(100)
        
        // Content
        contentVisible = true
        kotlinx.coroutines.delay(150)
        
        // Buttons
        buttonsVisible = true
    }
    
    // Dialog to show the message - a back press is treated as "Not Now", outside taps are ignored
    Dialog(
        onDismissRequest = onNotNowClicked,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        // Animated dimmed backdrop overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = backdropAlpha)),
            contentAlignment = Alignment.Center
        ) {
            // The 0.9 width fraction is needed because usePlatformDefaultWidth is false, so the
            // dialog window no longer caps the card width.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .wrapContentHeight()
                    .graphicsLayer {
                        // graphicsLayer scales and fades only the drawn output, around the card's
                        // centre by default, so the bouncing scale never changes the measured
                        // layout.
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
                // Checkbox state is hoisted here. The change lambda writes back into
                // isCheckboxChecked, and the card content reads the new value on the next
                // recomposition.
                AppHibernationDialogCardContent(
                    titleAlpha = titleAlpha,
                    titleOffset = titleOffset,
                    contentAlpha = contentAlpha,
                    contentOffset = contentOffset,
                    buttonsAlpha = buttonsAlpha,
                    buttonsOffset = buttonsOffset,
                    showFromHomeScreen = showFromHomeScreen,
                    isCheckboxChecked = isCheckboxChecked,
                    onCheckboxCheckedChange = { isCheckboxChecked = it },
                    context = context,
                    onPermissionGranted = onPermissionGranted,
                    onDontShowAgainClicked = onDontShowAgainClicked,
                    onNotNowClicked = onNotNowClicked,
                    onShowErrorChange = { showError = it }
                )
            }
            
            // Error feedback with snackbar
            if (showError) {
                // showSnackbar suspends until the snackbar is dismissed, so it runs in the
                // remembered scope. Setting showError back to false removes this effect and
                // cancels its coroutine, but not the snackbar job. Because the flag is reset at
                // once, a later error can set it true again and show another snackbar.
                LaunchedEffect(showError) {
                    scope.launch {
                        snackbarHostState.showSnackbar(permissionDeniedMessage)
                    }
                    showError = false
                }
            }
            
            // The host sits inside the dialog's Box, so the snackbar draws in the dialog window
            // above the backdrop, aligned to the bottom with 16 dp padding.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            )
        }
    }
}

/*
 * Shows a dismissible error banner that fades and slides in from the top, taking its text from an
 * ErrorInfo's string resource id or else its raw message. Whether it shows is local state keyed on
 * the error value: a different errorMessage starts it visible again, while the close button hides
 * it and then tells the caller through onDismiss. A helper below keeps one AnimatedErrorState
 * instance across recompositions.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.ui.theme.ErrorRed
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Error banner that fades and slides in from the top while the error has a
 * non-blank message, and can be dismissed by the user.
 */
@Composable
fun AnimatedErrorMessage(
    errorMessage: ErrorInfo?,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    containerPadding: Dp = 24.dp
) {
    // Internal state management for error visibility
    val isVisible = remember(errorMessage) { mutableStateOf(errorMessage != null) }

    // Accessibility strings
    val iconContentDescription = stringResource(R.string.cd_error_icon)
    val dismissContentDescription = stringResource(R.string.cd_dismiss_error)

    // Reset visibility when error changes
    LaunchedEffect(errorMessage) {
        // remember(errorMessage) already builds fresh state when the error changes; this effect
        // sets the same value again once that composition commits, so a dismiss only lasts until a
        // different errorMessage arrives.
        isVisible.value = errorMessage != null
    }

    // Resolve the message - prioritize messageResId, fall back to message
    val displayText = errorMessage?.messageResId?.let { stringResource(it) }
        ?: errorMessage?.message
        ?: ""

    // Both checks must pass: an ErrorInfo with no resource id and a message of "  " resolves to
    // blank text and stays hidden even though isVisible is true, and a null error gives "" and
    // false.
    val shouldShow = isVisible.value && displayText.isNotBlank()

    // zIndex(10f) draws the banner above its siblings in the same parent; it enters with a 300 ms
    // fade plus a spring slide with damping 0.5 (a visible bounce) from 100 px above, and leaves
    // with 200 ms fade and slide back up.
    AnimatedVisibility(
        visible = shouldShow,
        modifier = modifier.zIndex(10f),
        enter = fadeIn(animationSpec = tween(300)) + slideInVertically(
            animationSpec = spring(
                dampingRatio = 0.5f
            ),
            initialOffsetY = { -100 }
        ),
        exit = fadeOut(animationSpec = tween(200)) + slideOutVertically(
            animationSpec = tween(200),
            targetOffsetY = { -100 }
        )
    ) {
        // The outer horizontal padding comes before clip and background so the red rounded card is
        // inset from the edges; the last 16 dp padding spaces the content inside the card.
        Box(
            modifier = Modifier
                .padding(horizontal = containerPadding)
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(ErrorRed.copy(alpha = 0.9f))
                .padding(16.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Error icon
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = iconContentDescription,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Black
                )

                // weight(1f) gives the text all remaining row width, so long messages wrap while
                // the close button keeps its place at the end.
                Text(
                    text = displayText,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )

                // Visibility is cleared before the callback runs, so the banner hides even when
                // onDismiss is null.
                IconButton(
                    onClick = {
                        isVisible.value = false
                        onDismiss?.invoke()
                    },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = dismissContentDescription,
                        tint = Color.Black
                    )
                }
            }
        }
    }
}

/**
 * Helper function to create and remember an AnimatedErrorState
 */
@Composable
fun rememberAnimatedErrorState(): AnimatedErrorState {
    // With no keys, the same instance is kept across recompositions and a new one is made only
    // when this call leaves and re-enters composition.
    return remember { AnimatedErrorState() }
}

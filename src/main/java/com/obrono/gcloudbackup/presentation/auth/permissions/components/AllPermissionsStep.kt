/*
 * Shows the permissions step of a setup wizard: a header, one card per permission and a
 * continue-or-skip button, revealed one after another. A LaunchedEffect sets remembered boolean
 * states in a fixed order. Those states drive the alpha tweens and the AnimatedVisibility enter
 * transitions. Card taps go straight out through onPermissionRequested. The button logs an
 * analytics event and then calls onContinueOrSkip, while isLoading and canContinue only change
 * whether it is enabled and how it looks.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionCardState
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionType
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay

@Composable
fun AllPermissionsStep(
    permissions: List<PermissionCardState>,
    isLoading: Boolean,
    canContinue: Boolean,
    currentStep: Int,
    onPermissionRequested: (PermissionType) -> Unit,
    onContinueOrSkip: () -> Unit
) {
    // Context for analytics and the permission cards
    val context = LocalContext.current

    // --- Animation State Management ---
    val showHeader = remember { mutableStateOf(false) }
    // The header, cards and button all start hidden, so the first frame shows none of them and the
    // effect below can reveal them in order.
    val showButton = remember { mutableStateOf(false) }

    // Create a list of mutable states to track visibility for each card
    val permissionAnimations = remember(permissions.size) {
        // Holds one visibility flag per card, matched to permissions by index. The list is rebuilt
        // only when the size changes, so a new list of the same size keeps the existing flags.
        permissions.map { mutableStateOf(false) }
    }

    // Effect to orchestrate the staggered animation sequence
    LaunchedEffect(permissions) {
        // The header shows at 0 ms, card i at 200 + 100·i ms, and the button 100 ms after the last
        // card. With three cards that is 200, 300 and 400 ms, then the button at 500 ms. A new
        // permissions list restarts the effect from the top.
        showHeader.value = true
        delay(100)

        for (index in permissions.indices) {
            delay(100)
            // Skips any index past the end of the flag list, because the flags are keyed on size
            // while this effect is keyed on the list itself.
            if (index < permissionAnimations.size) {
                permissionAnimations[index].value = true
            }
        }
        delay(100)
        showButton.value = true
    }

    // --- Animation Definitions ---

    // 1. Header Animation
    val headerAlpha by animateFloatAsState(
        targetValue = if (showHeader.value) 1f else 0f,
        animationSpec = tween(300),
        label = "header_alpha"
    )
    val headerScale by animateFloatAsState(
        targetValue = if (showHeader.value) 1f else 0.8f,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 300f),
        label = "header_scale"
    )

    // 2. Button Animation
    val buttonAlpha by animateFloatAsState(
        targetValue = if (showButton.value) 1f else 0f,
        animationSpec = tween(300),
        label = "button_alpha"
    )

    // --- Layout ---
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Header Section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(headerAlpha),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Shield,
                contentDescription = stringResource(id = R.string.condensed_wizard_permissions_title),
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(id = R.string.condensed_wizard_permissions_title),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The subtitle fades with the same headerAlpha as the row above, so both appear together.
        Text(
            text = stringResource(id = R.string.condensed_wizard_permissions_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.alpha(headerAlpha)
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Permission Cards
        permissions.forEachIndexed { index, state ->
            if (index < permissionAnimations.size) {
                // Reading the flag here makes this card recompose when the effect sets it to true.
                val visible = permissionAnimations[index].value

                // Nothing is shown while the flag is false. On reveal, the card slides in from one
                // full width to the right over 400 ms and fades up from 0 at the same time.
                AnimatedVisibility(
                    visible = visible,
                    enter = slideInHorizontally(
                        animationSpec = tween(
                            durationMillis = 400,
                            easing = FastOutSlowInEasing
                        ),
                        // it is the full width.
                        // Represents "Enter from Right"
                        initialOffsetX = { fullWidth -> fullWidth }
                    ) + fadeIn(
                        animationSpec = tween(400),
                        initialAlpha = 0f
                    )
                ) {
                    // Taps go straight to the caller through onPermissionRequested, and this step
                    // keeps no per-card state of its own.
                    PermissionCardItem(
                        state = state,
                        context = context,
                        onPermissionRequested = onPermissionRequested
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Continue/Skip Button
        AnimatedVisibility(
            visible = showButton.value,
            enter = slideInVertically(initialOffsetY = { it / 2 }) + fadeIn()
        ) {
            // The button slides up from half its own height as it fades in. The analytics name
            // follows canContinue at click time, and the event is logged before onContinueOrSkip
            // runs. The button is disabled while isLoading. Its color is primary when canContinue
            // is true and a fixed color otherwise.
            Button(
                onClick = {
                    val buttonName = if (canContinue) {
                        "Screen Permission Wizard - action - Next"
                    } else {
                        "Screen Permission Wizard - action - Skip"
                    }
                    AnalyticsHelper.logButtonClick(context, buttonName)
                    onContinueOrSkip()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (canContinue) MaterialTheme.colorScheme.primary else Color(0xFFD32F2F)
                )
            ) {
                // Both flags are passed on, so the button's content follows the same state as its
                // enabled flag and its color.
                AllPermissionsButtonContent(isLoading, canContinue)
            }
        }
        // Adds extra space below the button at the end of the scrolling column.
        Spacer(modifier = Modifier.height(40.dp))
    }
}

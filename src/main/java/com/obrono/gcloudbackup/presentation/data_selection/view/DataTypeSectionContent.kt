/*
 * Draws one selectable row for a data type: an icon badge, a title and subtitle, an optional red
 * permission warning, a tap area showing either a spinner or a rounded checkbox, and, below the
 * row, radio options that animate in and out. DataTypeSectionContent does not draw anything
 * itself; because of the `= @Composable {` body it returns a composable lambda that the caller
 * must invoke. Every tap on the checkbox area goes through handleCheckboxClick, which chooses
 * between the caller's click callback, a direct toggle and a permission request. No state is kept
 * here: checked, enabled, permission and selection values all come from the parameters and
 * uiState, so a change shows only when the caller recomposes with new values.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.ui.theme.ErrorRed
import timber.log.Timber

/**
 * Builds composable content for data type section with checkbox and optional radio options
 */
@Composable
internal fun DataTypeSectionContent(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    isEnabled: Boolean,
    showPermissionButton: Boolean,
    isPermissionChecking: Boolean,
    radioOptions: List<String>?,
    selectedRadioIndex: Int,
    onCheckboxClick: (() -> Unit)?,
    onCheckedChange: ((Boolean) -> Unit)?,
    onRequestPermission: (() -> Unit)?,
    onRadioChange: ((Int) -> Unit)?,
    uiState: DataSelectionUiState?,
    view: View
) = @Composable {
    // The outer column puts the header row above the radio options, so the options expand below
    // the full width of the row rather than beside the checkbox.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The 40dp badge background is primary at 10% alpha whether or not the row is enabled;
            // only the icon tint inside it reflects isEnabled.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // contentDescription reuses title, so accessibility services announce the same
                // text as the visible heading.
                Icon(
                    imageVector = icon,
                    contentDescription = title,
                    modifier = Modifier.size(20.dp),
                    tint = if (isEnabled) MaterialTheme.colorScheme.primary
                          else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Content column (takes up remaining space)
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // When disabled, the title, subtitle and icon all use onSurface at 60% alpha, so
                // the whole row dims the same way.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    color = if (isEnabled) MaterialTheme.colorScheme.onSurface
                           else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isEnabled) MaterialTheme.colorScheme.onSurfaceVariant
                           else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    modifier = Modifier.padding(top = 2.dp)
                )

                // Permission needed text (only for permission-related data types)
                if (showPermissionButton) {
                    // The call-log wording is chosen by comparing title with the literal "Call
                    // Logs" and needs a non-null uiState; any other title, or a null uiState, gets
                    // the generic permission message.
                    val permissionText = if (title == "Call Logs" && uiState != null) {
                        when {
                            // Example: call-log permission granted but contacts permission not
                            // granted gives the contacts-needed text.
                            uiState.callLogsPermissionGranted && !uiState.callLogsContactsPermissionGranted ->
                                stringResource(R.string.data_selection_contacts_permission_needed)
                            // This is the reverse case; every other combination, including neither
                            // permission granted, falls to the both-permissions text.
                            !uiState.callLogsPermissionGranted && uiState.callLogsContactsPermissionGranted ->
                                stringResource(R.string.data_selection_call_logs_permission_needed)
                            else ->
                                stringResource(R.string.data_selection_both_permissions_needed)
                        }
                    } else {
                        stringResource(R.string.data_selection_permission_needed)
                    }

                    // The warning is drawn 4dp below the subtitle in ErrorRed with medium weight,
                    // and only while showPermissionButton is true.
                    Text(
                        text = permissionText,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = ErrorRed,
                            fontWeight = FontWeight.Medium
                        ),
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }

            // Checkbox

            val checkboxClickHandler = remember(
                view, title, onCheckboxClick, isEnabled, onCheckedChange, checked, onRequestPermission
            ) {
                {
                    // The remember keys list every value passed on here, so the lambda is rebuilt
                    // whenever any of them changes; without them the handler would keep an old
                    // checked value and send the wrong toggle.
                    handleCheckboxClick(
                        view, title, onCheckboxClick, isEnabled,
                        onCheckedChange, checked, onRequestPermission
                    )
                }
            }

            // The Box owns the only click handler; RoundedCheckbox gets a null onCheckedChange, so
            // each tap is handled once. The Box stays clickable when isEnabled is false, which is
            // how a disabled row reaches the permission request.
            Box(
                modifier = Modifier.clickable(onClick = checkboxClickHandler),
                contentAlignment = Alignment.TopStart
            ) {
                // While a permission check runs, the spinner replaces the checkbox, but the
                // surrounding Box is still clickable, so taps still reach handleCheckboxClick.
                if (isPermissionChecking) {
                    // Show loading indicator during permission check
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Show checkbox
                    RoundedCheckbox(
                        checked = checked,
                        onCheckedChange = null, // Disable the checkbox's own click handling
                        enabled = isEnabled,
                        checkedColor = MaterialTheme.colorScheme.primary,
                        uncheckedColor = MaterialTheme.colorScheme.outline,
                        checkmarkColor = MaterialTheme.colorScheme.onPrimary,
                        disabledColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    )
                }
            }
        }

        // Radio options (when checked and has options)
        if (radioOptions != null && onRadioChange != null) {
            // This block is composed only when both radioOptions and onRadioChange are non-null;
            // visibility then follows checked, with a 150ms expand or shrink anchored at the top
            // and a 150ms linear fade running at the same time.
            AnimatedVisibility(
                visible = checked,
                enter = expandVertically(
                    animationSpec = tween(
                        durationMillis = 150,
                        easing = FastOutSlowInEasing
                    ),
                    expandFrom = Alignment.Top
                ) + fadeIn(
                    animationSpec = tween(
                        durationMillis = 150,
                        easing = LinearEasing
                    )
                ),
                exit = shrinkVertically(
                    animationSpec = tween(
                        durationMillis = 150,
                        easing = FastOutSlowInEasing
                    ),
                    shrinkTowards = Alignment.Top
                ) + fadeOut(
                    animationSpec = tween(
                        durationMillis = 150,
                        easing = LinearEasing
                    )
                )
            ) {
                // The options receive isEnabled and selectedRadioIndex unchanged, so a disabled
                // row shows its options disabled while it is checked.
                RadioOptionsContent(
                    radioOptions = radioOptions,
                    selectedIndex = selectedRadioIndex,
                    enabled = isEnabled,
                    onRadioChange = onRadioChange,
                    view = view
                )
            }
        }
    }
}

/**
 * Click handler for checkbox interactions
 */
private fun handleCheckboxClick(
    view: View,
    title: String,
    onCheckboxClick: (() -> Unit)?,
    isEnabled: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    checked: Boolean,
    onRequestPermission: (() -> Unit)?
) {
    // Add immediate click feedback
    view.performHapticFeedback(android.view.HapticFeedbackConstants.CONTEXT_CLICK)

    // Every tap is logged by title before the branch is chosen, so the logs show which row was
    // tapped even when a callback fails.
    Timber.d("DataTypeSection: Checkbox clicked - title: $title")

    // Branch priority: onCheckboxClick wins whenever it is set, even on a disabled row; otherwise
    // an enabled row toggles, and a disabled row asks for permission.
    when {
        // Any Exception thrown by onCheckboxClick is caught and logged, so a failing callback does
        // not propagate out of the click handler.
        onCheckboxClick != null -> {
            Timber.d("DataTypeSection: Using new checkbox click handler")
            // Use new checkbox click handler
            try {
                Timber.d("DataTypeSection: About to invoke onCheckboxClick for $title")
                onCheckboxClick.invoke()
                Timber.d("DataTypeSection: onCheckboxClick completed for $title")
            } catch (e: Exception) {
                Timber.e(e, "DataTypeSection: Exception in onCheckboxClick for $title")
            }
        }
        // Example: with no onCheckboxClick, isEnabled true and checked true, this calls
        // onCheckedChange(false). The !! means onCheckedChange must be non-null here, or the tap
        // throws a NullPointerException.
        isEnabled -> {
            Timber.d("DataTypeSection: Using fallback checkbox behavior")
            // Fallback: toggle the checked state directly
            onCheckedChange!!.invoke(!checked)
        }
        else -> {
            // Reached only when onCheckboxClick is null and the row is disabled; if
            // onRequestPermission is also null, the tap does nothing beyond the haptic feedback
            // and the logs.
            Timber.d("DataTypeSection: Requesting permission via checkbox click")
            // Request permission
            onRequestPermission?.invoke()
        }
    }
}

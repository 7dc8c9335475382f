/*
 * Shows a Material 3 time picker bound to the caller's TimePickerState, so whoever owns that state
 * reads the chosen hour and minute from it. Its colors come from the current theme's color scheme
 * on each composition.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable

/**
 * TimePicker and TimePickerState are experimental in Material 3, so calling them needs this
 * opt-in.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun TimePickerContent(timePickerState: TimePickerState) {
    val colorScheme = MaterialTheme.colorScheme
    // Selected parts use primary with onPrimary content, and unselected parts use surfaceVariant
    // with onSurface. The dial, period toggle and time fields share this pairing.
    val colors = TimePickerDefaults.colors(
        clockDialColor = colorScheme.surfaceVariant,
        clockDialSelectedContentColor = colorScheme.onPrimary,
        clockDialUnselectedContentColor = colorScheme.onSurface,
        selectorColor = colorScheme.primary,
        containerColor = colorScheme.surface,
        periodSelectorBorderColor = colorScheme.outline,
        periodSelectorSelectedContainerColor = colorScheme.primary,
        periodSelectorUnselectedContainerColor = colorScheme.surfaceVariant,
        periodSelectorSelectedContentColor = colorScheme.onPrimary,
        periodSelectorUnselectedContentColor = colorScheme.onSurface,
        timeSelectorSelectedContainerColor = colorScheme.primary,
        timeSelectorUnselectedContainerColor = colorScheme.surfaceVariant,
        timeSelectorSelectedContentColor = colorScheme.onPrimary,
        timeSelectorUnselectedContentColor = colorScheme.onSurface
    )
    // The vertical layout puts the time fields above the clock dial regardless of screen
    // orientation.
    TimePicker(
        state = timePickerState,
        colors = colors,
        layoutType = TimePickerLayoutType.Vertical
    )
}

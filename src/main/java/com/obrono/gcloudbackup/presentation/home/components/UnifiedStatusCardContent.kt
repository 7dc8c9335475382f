/*
 * Draws the header row of a status card in one of two layouts, picked by the Boolean passed on
 * each call. All values are fixed when the object is built. The only state shared with the caller
 * is localOptimisticSyncing, which a click sets while the effective state is Idle; that flag,
 * together with Idle, swaps the button icon to Sync. In normal mode, a click runs
 * buttonConfig.action, then logs on the IO dispatcher. The status column reads effectiveState and
 * the file counters to decide whether a progress line appears under the status text.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Content of the unified status card.
 * Displays different layouts based on selection mode.
 */

internal class UnifiedStatusCardContent(
    private val selectedCount: Int,
    private val onExitMultiSelect: () -> Unit,
    private val effectiveState: ProcessState,
    private val buttonConfig: ButtonConfig,
    private val localOptimisticSyncing: MutableState<Boolean>,
    private val isErrorState: Boolean,
    private val errorColors: ErrorStateColors,
    private val context: Context,
    private val syncRotationValue: Float,
    private val lastBackupTime: String?,
    private val currentFileNumber: Int,
    private val totalFiles: Int,
    private val fileProgress: Float,
    private val totalProgress: Float
) : @Composable AnimatedContentScope.(isMultiSelect: Boolean) -> Unit {
    /**
     * The functional supertype has a receiver, so the AnimatedContentScope arrives as the first
     * parameter. The body does not use it, so only isMultiSelect and the constructor values affect
     * the output.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, isMultiSelect: Boolean) {
        // Both layouts fill the width and use 12.dp horizontal padding, so switching between them
        // keeps the edges aligned. The count turns the error color once selectedCount reaches 200:
        // 200 shows error, 199 shows onSurface.
        if (isMultiSelect) {
            // MULTI-SELECT MODE: Show selection count and close button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selection count text
                Text(
                    text = stringResource(
                        R.string.multi_select_count,
                        LocaleFormatterUtil.formatSimpleNumber(selectedCount),
                        LocaleFormatterUtil.formatSimpleNumber(200)
                    ),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (selectedCount >= 200) {
                        // Show error color when at limit (200+ items selected)
                        MaterialTheme.colorScheme.error
                    } else {
                        // Default color when below limit
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontWeight = FontWeight.Medium
                )

                // Close button
                IconButton(
                    onClick = onExitMultiSelect,
                    modifier = Modifier.size(40.dp)
                ) {
                    // The close button is icon-only, so this fixed description is its only
                    // accessible label.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Exit selection mode",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        } else {
            // NORMAL MODE: Show square action button + status text
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Square action button
                // Check for RTL layout to mirror play icon
                val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

                // Show the sync icon while an optimistic sync is pending from Idle
                val displayIcon = if (localOptimisticSyncing.value && effectiveState is ProcessState.Idle) {
                    // For example, if the flag is true and the state is Idle, Sync is shown. Once
                    // the state leaves Idle, buttonConfig.icon is used again even if the flag is
                    // still true, because nothing here resets it.
                    Icons.Default.Sync
                } else {
                    // use icon configuration from state machine
                    buttonConfig.icon
                }

                // Mirror play icon for RTL (only if actual play icon, not spinner)
                val shouldMirror = (displayIcon == Icons.Default.PlayArrow) && isRtl

                // The Button paints only the rounded background. The Icon is a later child of the
                // Box, so it is drawn on top, and both are centered in the same 40.dp square.
                // rotationZ from syncRotationValue is applied to whichever icon is shown. Only
                // PlayArrow in a right-to-left layout is flipped, by scaleX = -1.
                Box(
                    modifier = Modifier.size(40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The enabled check is repeated inside onClick, so a click that slips through
                    // does nothing. The flag is written before buttonConfig.action(), so the Sync
                    // icon can appear on the next recomposition without waiting for effectiveState
                    // to change.
                    Button(
                        onClick = {
                            // Only change state if button is enabled
                            if (buttonConfig.enabled) {
                                // save optimistic state ONLY if we are transitioning from Idle to Syncing
                                if (effectiveState is ProcessState.Idle) {
                                    // The flag is set only from Idle. A click in any other state,
                                    // such as stopping an upload, leaves it unchanged.
                                    localOptimisticSyncing.value = true
                                }

                                // execute state machine action
                                buttonConfig.action()

                                // log user action
                                val actionName = when (buttonConfig.text) {
                                    "Backup Now" -> "Screen Home - action - Backup Now"
                                    "Stop" -> "Screen Home - action - Stop Backup"
                                    else -> "Screen Home - action - Backup Now"
                                }

                                // The log label comes from the button text: "Stop" maps to the
                                // stop label, and every other text, including unknown ones, maps
                                // to the backup label. Logging runs on the IO dispatcher, so the
                                // click handler returns without waiting for it.
                                CoroutineScope(Dispatchers.IO).launch {
                                    logHomeAction(context, actionName)
                                }
                            }
                        },
                        modifier = Modifier.size(40.dp),
                        enabled = buttonConfig.enabled,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (!buttonConfig.enabled) {
                                // Disabled state: use surfaceVariant (grey) for better distinction
                                MaterialTheme.colorScheme.surfaceVariant
                            } else if (isErrorState) {
                                // Colors are checked in order: disabled, then error, then primary.
                                // A disabled button in an error state is therefore grey.
                                // disabledContainerColor is also surfaceVariant, so the disabled
                                // look is the same either way.
                                errorColors.buttonColor  // Use state colors for errors
                            } else {
                                // primary pairs with the onPrimary icon tint chosen below.
                                MaterialTheme.colorScheme.primary
                            },
                            contentColor = Color.Transparent, // Hide default text color
                            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                            disabledContentColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // Button background and shape only - no content
                    }

                    // Manual Icon with better control
                    Icon(
                        imageVector = displayIcon,
                        contentDescription = buttonConfig.text,
                        tint = if (!buttonConfig.enabled) {
                            // Disabled state: use onSurfaceVariant for grey icon
                            MaterialTheme.colorScheme.onSurfaceVariant
                        } else if (isErrorState) {
                            // The tint order matches the container color order, so the icon always
                            // contrasts with its background. The Button's own content colors are
                            // transparent, so this Icon is the only visible glyph.
                            errorColors.buttonTextColor  // Use state colors
                        } else {
                            // onPrimary is meant to sit on the primary container used when the
                            // button is enabled and not in error.
                            MaterialTheme.colorScheme.onPrimary
                        },
                        modifier = Modifier
                            .size(20.dp)
                            .graphicsLayer {
                                // Spinner rotation for sync icon
                                rotationZ = syncRotationValue
                                // Mirror play icon only (not spinner)
                                scaleX = if (shouldMirror) -1f else 1f
                            }
                    )
                }

                // Status text with optional third line
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // First line: Status text
                    val statusText = getSimpleStatusText(
                        state = effectiveState,
                        lastBackupTime = lastBackupTime,
                        currentFileNumber = currentFileNumber,
                        totalFiles = totalFiles
                    )

                    // Show third line only during file upload with progress
                    val showThirdLine = effectiveState is ProcessState.Uploading && totalFiles > 0

                    // Use error-specific colors when in error state - with marquee scrolling
                    Text(
                        text = statusText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isErrorState) errorColors.textColor else MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.basicMarquee(
                            iterations = Int.MAX_VALUE  // Infinite looping
                        ),
                        maxLines = 1
                    )

                    // Third line: File progress - only during upload
                    if (showThirdLine) {
                        // This log is called during composition, so it is written every time this
                        // branch is composed with upload values. The progress line appears only
                        // while the state is Uploading and totalFiles is above zero. With zero
                        // files, only the single marquee status line is shown, and it scrolls
                        // without end when too long.
                        Timber.tag("UPLOAD_PROGRESS").d(
                            "UnifiedStatusCard DISPLAY: " +
                            "currentFileNumber=$currentFileNumber, " +
                            "totalFiles=$totalFiles, " +
                            "fileProgress=$fileProgress (${(fileProgress * 100).toInt()}%), " +
                            "totalProgress=$totalProgress"
                        )
                        // File progress as a percentage, shown with currentFileNumber/totalFiles
                        val progressPercentage = (fileProgress * 100).toInt()

                        // The percentage truncates toward zero and is not clamped. For example,
                        // fileProgress 0.456 on file 3 of 10 gives 45.6, which becomes 45, and the
                        // resource receives 45, 3 and 10, each passed through
                        // LocaleFormatterUtil.formatNumber. A fileProgress of 1.0 gives 100.
                        Text(
                            text = stringResource(
                                R.string.progress_percentage_files,
                                LocaleFormatterUtil.formatNumber(progressPercentage),
                                LocaleFormatterUtil.formatNumber(currentFileNumber),
                                LocaleFormatterUtil.formatNumber(totalFiles)
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = if (isErrorState) {
                                // 0.8 alpha keeps the progress line in the error hue but dimmer
                                // than the status line above it.
                                errorColors.textColor.copy(alpha = 0.8f)  // Slightly dimmed for hierarchy
                            } else {
                                // onSurfaceVariant is lower in emphasis than the onSurface status
                                // text, so the progress line reads as secondary.
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

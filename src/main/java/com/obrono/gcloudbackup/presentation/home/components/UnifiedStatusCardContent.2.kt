/*
 * Lays out the home status card as a full-height column: a flexible top area that animates between
 * the multi-select banner and the current process state, and a fixed 6dp strip below it that holds
 * the upload progress bar. All values arrive already computed from the caller. The top area nests
 * two AnimatedContent blocks. The outer one is keyed on the multi-select flag and the inner one on
 * effectiveState, so a state change only animates when multi-select is off. While effectiveState
 * is ProcessState.Uploading, the state content is made non-clickable and the progress strip fades
 * in.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pure functional composable that dispatches to Box + layers.
 * No remember here - receives all computed values from parent.
 */
@Composable
internal fun ColumnScope.UnifiedStatusCardContent(
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    onExitMultiSelect: () -> Unit,

    effectiveState: ProcessState,

    buttonConfig: ButtonConfig,
    localOptimisticSyncing: MutableState<Boolean>,
    isErrorState: Boolean,
    errorColors: ErrorStateColors,
    context: Context,

    syncRotationValue: Float,
    lastBackupTime: String,
    currentFileNumber: Int,
    totalFiles: Int,
    fileProgress: Float,
    totalProgress: Float,
    progressValue: State<Float>,
) {
    // Status content on top, progress bar strip below
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // weight(1f) lets Column measure the unweighted 6dp strip first and hand this Box the
        // remaining height, so a 120dp-tall card gives 114dp here. The status content therefore
        // stays centred above the strip whether or not the bar is showing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            
            // Offsets are in pixels and depend on the direction of the switch. On entering
            // multi-select (targetState true), the banner enters from 30px to the left while the
            // normal content leaves 30px to the right. Leaving multi-select mirrors this. Exit is
            // 200ms against a 300ms enter, so the old content is gone before the new one finishes
            // settling. Inside, the normal-mode content uses a full-width slide: the new state
            // enters from the right edge and the old one leaves past the left edge over 400ms.
            AnimatedContent(
                targetState = isMultiSelectMode,
                transitionSpec = {
                    // Enter animation - fade with a short horizontal slide
                    fadeIn(animationSpec = tween(300)) + slideInHorizontally(
                        animationSpec = tween(300),
                        initialOffsetX = { if (targetState) -30 else 30 }
                    ) togetherWith
                            // Exit animation - Smooth quick exit
                            fadeOut(animationSpec = tween(200)) + slideOutHorizontally(
                                animationSpec = tween(200),
                                targetOffsetX = { if (targetState) 30 else -30 }
                            )
                },
                label = "MultiSelectTransition",
                content = { isMultiSelect ->
                    if (isMultiSelect) {
                        // Multi-Select Mode Content
                        MultiSelectModeContent(
                            selectedCount = selectedCount,
                            onExitMultiSelect = onExitMultiSelect
                        )
                    } else {
                        // Normal Mode Content with Box (State-based)
                        // Key by effectiveState so AnimatedContent knows when state changes
                        AnimatedContent(
                            targetState = effectiveState,
                            transitionSpec = {
                                // Smooth slide-in/out with fade for state transitions
                                slideInHorizontally(
                                    animationSpec = tween(400),
                                    initialOffsetX = { fullWidth -> fullWidth }
                                ).plus(fadeIn(animationSpec = tween(400))) togetherWith
                                        slideOutHorizontally(
                                            animationSpec = tween(400),
                                            targetOffsetX = { fullWidth -> -fullWidth }
                                        ).plus(fadeOut(animationSpec = tween(400)))
                            },
                            label = "StatusCardContentTransition",
                            modifier = Modifier
                                .then(if (effectiveState is ProcessState.Uploading)
                                    Modifier.disableClickable else Modifier)
                        ) { state ->
                            StatusCardIconTextBox(
                                effectiveState = state,
                                buttonConfig = buttonConfig,
                                localOptimisticSyncing = localOptimisticSyncing,
                                isErrorState = isErrorState,
                                errorColors = errorColors,
                                context = context,
                                syncRotationValue = syncRotationValue,
                                lastBackupTime = lastBackupTime,
                                currentFileNumber = currentFileNumber,
                                totalFiles = totalFiles,
                                fileProgress = fileProgress,
                                totalProgress = totalProgress
                            )
                        }
                    }
                }
            )
        }
        // Bottom Progress Bar (only shown during upload)
        // Always wrapped in Box with fixed height so it never pushes the main Box upward
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .padding(horizontal = 12.dp, vertical = 0.dp)
                .padding(bottom = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Visibility follows the same Uploading check that disables clicks above, so the bar
            // appears exactly while the card cannot be tapped. The surrounding Box keeps its
            // height whether or not this is visible, so fading the bar never shifts the content
            // above. With height(6dp) applied before the padding, the bar is drawn in a 4dp-tall
            // area inset 12dp on each side.
            AnimatedVisibility(
                visible = effectiveState is ProcessState.Uploading,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(animationSpec = tween(300)),
                exit = fadeOut(animationSpec = tween(200))
            ) {
                // The State object itself is passed rather than its value, so this function never
                // reads the progress and progress updates are not read in this scope.
                UploadingProgressBar(targetProgressState = progressValue)
            }
        }
    }
}

/*
 * Draws a download or restore status banner in three layouts from a single DownloadBannerState: a
 * floating card, a full-width strip and a compact pill. Each public composable starts an
 * auto-dismiss timer keyed on the state. It wraps its content in an AnimatedVisibility that is
 * shown whenever the state is not Hidden, and passes the content the last non-Hidden state it saw.
 * The private content composables turn that state into colours, an icon and a localized message,
 * chosen by count and by restore versus download, then lay out the icon, text, an optional
 * progress bar and a spinner. Visibility follows only the state passed in, so onDismiss just
 * notifies the caller when a timer runs out.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.LocaleFormatterUtil.formatSimpleNumber

/**
 * Download progress banner that slides up from the bottom of the screen
 *
 * Features:
 * - States: Downloading, Preparing, Success, Error and Hidden
 * - Auto-hide after 5 seconds for success and error states that request it
 * - Slide up/down animation with fade in/out
 * - Card styling with shadow and rounded corners, drawn above other content
 */
@Composable
fun DownloadProgressBanner(
    state: DownloadBannerState,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Auto-hide success and error states after delay
    LaunchedEffect(state) {
        // The effect is keyed on state, so a new state cancels any pending delay and starts over.
        // onDismiss fires only if one Success or Error state stays in place for the full 5000 ms.
        // Downloading, Preparing and Hidden start no timer and stay until the caller changes the
        // state.
        when (state) {
            is DownloadBannerState.Success -> {
                // With autoHide false, the success banner stays until the caller replaces the
                // state.
                if (state.autoHide) {
                    kotlinx.coroutines.delay(5000)
                    onDismiss()
                }
            }
            is DownloadBannerState.Error -> {
                // Error follows the same autoHide rule and delay as Success.
                if (state.autoHide) {
                    kotlinx.coroutines.delay(5000)
                    onDismiss()
                }
            }
            else -> {}
        }
    }

    // Density is read once during composition so the offset lambdas can turn dp into pixels; at
    // density 3, for example, 80.dp rounds to 240 px.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // A positive Y offset makes the banner rise from 80dp below its resting place while fading in,
    // and sink back the same distance on exit. zIndex(10f) draws it above siblings with a lower
    // zIndex in the same parent.
    AnimatedVisibility(
        visible = state !is DownloadBannerState.Hidden,
        enter = slideInVertically(
            initialOffsetY = { with(density) { 80.dp.roundToPx() } }
        ) + fadeIn(),
        exit = slideOutVertically(
            targetOffsetY = { with(density) { 80.dp.roundToPx() } }
        ) + fadeOut(),
        modifier = modifier
            .fillMaxWidth()
            .zIndex(10f)
    ) {
        // A one-slot array holds the last non-Hidden state across recompositions. Writing to it
        // does not trigger recomposition, and it is read in the same pass. The array is remembered
        // inside the animated content, so it is dropped once the exit finishes and is seeded again
        // on the next appearance.
        val lastVisible = remember { arrayOf(state) }
        // Only non-Hidden states are stored, so the slot never holds Hidden while this content is
        // composed.
        if (state !is DownloadBannerState.Hidden) lastVisible[0] = state
        // During the exit animation, state is already Hidden, but the slot still holds, say,
        // Success. The banner slides out showing its last message instead of going blank, because
        // BannerContent draws nothing for Hidden.
        BannerContent(state = lastVisible[0])
    }
}

/**
 * Maps the state to a BannerStyle and draws a card. In-progress states use the primary colours,
 * Success uses a fixed green with white content, and Error uses the theme's error colours.
 */
@Composable
private fun BannerContent(state: DownloadBannerState) {
    // Hidden renders nothing here.
    if (state is DownloadBannerState.Hidden) return

    val style = when (state) {
        is DownloadBannerState.Downloading -> {
            // Restore and download use separate string families. A count of exactly 1 picks the
            // single string with no number. Any other count, including 0, picks the plural string
            // with the count passed through formatSimpleNumber.
            val text = if (state.isRestore) {
                when {
                    state.count == 1 -> stringResource(R.string.restore_single_in_progress)
                    else -> stringResource(R.string.restore_multiple_in_progress, formatSimpleNumber(state.count))
                }
            } else {
                when {
                    state.count == 1 -> stringResource(R.string.download_single_in_progress)
                    else -> stringResource(R.string.download_multiple_in_progress, formatSimpleNumber(state.count))
                }
            }
            BannerStyle(
                backgroundColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                icon = Icons.Default.Download,
                text = text
            )
        }
        is DownloadBannerState.Preparing -> {
            // The fraction is scaled and truncated, not rounded: 0.456 gives 45.6, then 45, and
            // 0.999 gives 99. 100 appears only once progress reaches 1.0.
            val percentage = (state.progress * 100).toInt()
            val formattedPercentage = formatSimpleNumber(percentage)
            val formattedCount = formatSimpleNumber(state.count)
            // The single-share string takes only the percentage. The multiple-share string takes
            // the count first and the percentage second, so the argument order must match the
            // resource's placeholders.
            val text = when {
                state.count == 1 -> stringResource(
                    R.string.banner_preparing_single_share,
                    formattedPercentage
                )
                else -> stringResource(
                    R.string.banner_preparing_multiple_share,
                    formattedCount,
                    formattedPercentage
                )
            }
            BannerStyle(
                backgroundColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                icon = Icons.Default.Download,
                text = text
            )
        }
        is DownloadBannerState.Success -> {
            // Success text follows the same count and restore rules as the in-progress text above.
            val text = if (state.isRestore) {
                when {
                    state.count == 1 -> stringResource(R.string.restore_single_success)
                    else -> stringResource(R.string.restore_multiple_success, formatSimpleNumber(state.count))
                }
            } else {
                when {
                    state.count == 1 -> stringResource(R.string.download_single_success)
                    else -> stringResource(R.string.download_multiple_success, formatSimpleNumber(state.count))
                }
            }
            BannerStyle(
                backgroundColor = Color(0xFF4CAF50), // Green
                contentColor = Color.White,
                icon = Icons.Default.CheckCircle,
                text = text
            )
        }
        is DownloadBannerState.Error -> {
            // The error message is shown as given, with no resource lookup, and no count is
            // involved.
            BannerStyle(
                backgroundColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError,
                icon = Icons.Default.Error,
                text = state.message
            )
        }
        is DownloadBannerState.Hidden -> return
    }

    // The shadow comes only from the modifier, with clip off and the card's own elevation at 0, so
    // one shadow is drawn. Its 8dp corners match the card shape. Padding is applied before shadow,
    // so the shadow outlines the card inset by the 16dp side margin.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(8.dp),
                clip = false
            ),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = style.backgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Row layout: fixed 24dp icon, a weighted text column, and an optional 20dp spinner,
        // spaced 12dp apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Icon
            Icon(
                imageVector = style.icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = style.contentColor
            )

            // Message and Progress
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start  // Align content to the left
            ) {
                // Message text uses the style's content colour, so it contrasts with whichever
                // background was chosen above.
                Text(
                    text = style.text,
                    style = MaterialTheme.typography.bodyMedium,
                    color = style.contentColor,
                    fontWeight = FontWeight.Medium
                )

                // Only Preparing carries progress; other states get 0f. For Preparing at 0.004,
                // the text shows 0 percent, yet the bar below still appears with a sliver filled.
                // At exactly 0, only the spinner shows.
                val progressValue = if (state is DownloadBannerState.Preparing) state.progress else 0f

                // Progress indicator for preparing state
                if (state is DownloadBannerState.Preparing && progressValue > 0) {
                    // The lambda form reads progressValue when the bar is drawn.
                    LinearProgressIndicator(
                        progress = { progressValue },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = style.contentColor,
                        trackColor = style.contentColor.copy(alpha = 0.3f)
                    )
                }
            }

            // Loading indicator (spinner) for downloading/preparing state
            if (state is DownloadBannerState.Downloading) {
                // The spinner is indeterminate and appears for Downloading and Preparing, next to
                // any progress bar. Success and Error show none.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = style.contentColor,
                    strokeWidth = 2.dp
                )
            } else if (state is DownloadBannerState.Preparing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = style.contentColor,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

/**
 * Full-width download progress banner.
 *
 * Features:
 * - Full-width layout (no margins)
 * - Semi-transparent black background (0.65 alpha)
 * - No shadows
 * - Slide up/down animation
 */
@Composable
fun FullscreenDownloadProgressBanner(
    state: DownloadBannerState,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Auto-hide success and error states after delay
    LaunchedEffect(state) {
        when (state) {
            is DownloadBannerState.Success -> {
                if (state.autoHide) {
                    kotlinx.coroutines.delay(5000)
                    onDismiss()
                }
            }
            is DownloadBannerState.Error -> {
                if (state.autoHide) {
                    kotlinx.coroutines.delay(5000)
                    onDismiss()
                }
            }
            else -> {}
        }
    }

    // Works like DownloadProgressBanner, with the same timer and slide, but sets no zIndex, so its
    // stacking follows the parent's layout order.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // Always render AnimatedVisibility but control content based on state
    AnimatedVisibility(
        visible = state !is DownloadBannerState.Hidden,
        enter = slideInVertically(
            initialOffsetY = { with(density) { 80.dp.roundToPx() } }
        ) + fadeIn(),
        exit = slideOutVertically(
            targetOffsetY = { with(density) { 80.dp.roundToPx() } }
        ) + fadeOut(),
        modifier = modifier
            .fillMaxWidth()
    ) {
        // Same last-visible slot as above, so the strip keeps its final message while sliding out.
        val lastVisible = remember { arrayOf(state) }
        if (state !is DownloadBannerState.Hidden) lastVisible[0] = state
        // Passes the stored state, never Hidden, once this content is composed.
        FullscreenBannerContent(state = lastVisible[0])
    }
}

/**
 * Compact download progress banner.
 * Shows only essential information: icon and brief status text.
 *
 * Features:
 * - Compact height and width (wrap content)
 * - Short messages only
 * - Semi-transparent black background (0.65 alpha)
 * - Shadow and rounded corners
 * - Slide from right animation
 */
@Composable
fun CompactDownloadProgressBanner(
    state: DownloadBannerState,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Auto-hide success and error states after a shorter delay
    LaunchedEffect(state) {
        // The compact variant dismisses after 2000 ms instead of 5000. A new state still cancels
        // the pending delay.
        when (state) {
            is DownloadBannerState.Success -> {
                if (state.autoHide) {
                    kotlinx.coroutines.delay(2000)
                    onDismiss()
                }
            }
            is DownloadBannerState.Error -> {
                if (state.autoHide) {
                    kotlinx.coroutines.delay(2000)
                    onDismiss()
                }
            }
            else -> {}
        }
    }

    // A positive X offset slides the pill in from 100dp to the right of its position and back out
    // the same way.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // Always render AnimatedVisibility but control content based on state
    AnimatedVisibility(
        visible = state !is DownloadBannerState.Hidden,
        enter = slideInHorizontally(
            initialOffsetX = { with(density) { 100.dp.roundToPx() } }
        ) + fadeIn(),
        exit = slideOutHorizontally(
            targetOffsetX = { with(density) { 100.dp.roundToPx() } }
        ) + fadeOut(),
        modifier = modifier
    ) {
        // Same last-visible slot, so the pill keeps its text during the horizontal exit.
        val lastVisible = remember { arrayOf(state) }
        if (state !is DownloadBannerState.Hidden) lastVisible[0] = state
        // The compact content gets the remembered state.
        CompactBannerContent(state = lastVisible[0])
    }
}

/**
 * Draws a small pill with a spinner or an icon next to a short status line. Counts are not shown.
 */
@Composable
private fun CompactBannerContent(state: DownloadBannerState) {
    // Hidden draws nothing.
    if (state is DownloadBannerState.Hidden) return

    // The class is local to this composable. icon defaults to null, and the in-progress states
    // leave it unset so the spinner stands in for it.
    data class CompactBannerStyle(
        val backgroundColor: Color,
        val contentColor: Color,
        val text: String,
        val icon: ImageVector? = null
    )

    // Every state shares the translucent black background and white content. Only the text and
    // icon vary, and counts are ignored.
    val style = when (state) {
        is DownloadBannerState.Downloading -> {
            // Only restore versus download matters for the compact text.
            val text = if (state.isRestore) {
                stringResource(R.string.banner_restoring_compact)
            } else {
                stringResource(R.string.banner_downloading_compact)
            }
            CompactBannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                text = text
            )
        }
        is DownloadBannerState.Preparing -> {
            // Same truncation as the card: progress 0.5 shows 50 and 0.999 shows 99.
            val percentage = (state.progress * 100).toInt()
            val formattedPercentage = formatSimpleNumber(percentage)
            val text = stringResource(
                R.string.banner_preparing_compact,
                formattedPercentage
            )
            CompactBannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                text = text
            )
        }
        is DownloadBannerState.Success -> {
            // Success picks its text by isRestore alone.
            val text = if (state.isRestore) {
                stringResource(R.string.banner_restored_compact)
            } else {
                stringResource(R.string.banner_downloaded_compact)
            }
            CompactBannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.CheckCircle,
                text = text
            )
        }
        is DownloadBannerState.Error -> {
            // Error keeps the full state.message, even in this short pill.
            CompactBannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.Error,
                text = state.message
            )
        }
        is DownloadBannerState.Hidden -> return
    }

    // The width wraps the content, and the 20dp corner radius is half the 40dp height, which gives
    // fully rounded ends.
    Surface(
        modifier = Modifier
            .wrapContentWidth()
            .height(40.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(20.dp)
            ),
        shape = RoundedCornerShape(20.dp),
        color = style.backgroundColor
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Loading indicator or icon
            if (state is DownloadBannerState.Downloading || state is DownloadBannerState.Preparing) {
                // The spinner shows only for in-progress states. Those states have a null icon, so
                // the spinner and the icon never appear together.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            }

            // Success and Error set an icon, so a check or error mark takes the spinner's place.
            if (style.icon != null) {
                Icon(
                    imageVector = style.icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = style.contentColor
                )
            }

            // bodySmall keeps the text fitting the fixed 40dp height.
            Text(
                text = style.text,
                style = MaterialTheme.typography.bodySmall,
                color = style.contentColor,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Uses the same texts and count rules as BannerContent but gives every state a translucent black
 * background with white content. It draws a flat strip instead of a card.
 */
@Composable
private fun FullscreenBannerContent(state: DownloadBannerState) {
    if (state is DownloadBannerState.Hidden) return

    // Same Downloading text rules: restore versus download, and singular only for a count of
    // exactly 1.
    val style = when (state) {
        is DownloadBannerState.Downloading -> {
            val text = if (state.isRestore) {
                when {
                    state.count == 1 -> stringResource(R.string.restore_single_in_progress)
                    else -> stringResource(R.string.restore_multiple_in_progress, formatSimpleNumber(state.count))
                }
            } else {
                when {
                    state.count == 1 -> stringResource(R.string.download_single_in_progress)
                    else -> stringResource(R.string.download_multiple_in_progress, formatSimpleNumber(state.count))
                }
            }
            BannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.Download,
                text = text
            )
        }
        is DownloadBannerState.Preparing -> {
            // Same truncated percentage as in the card: 0.456 shows 45.
            val percentage = (state.progress * 100).toInt()
            val formattedPercentage = formatSimpleNumber(percentage)
            val formattedCount = formatSimpleNumber(state.count)
            val text = when {
                state.count == 1 -> stringResource(
                    R.string.banner_preparing_single_share,
                    formattedPercentage
                )
                else -> stringResource(
                    R.string.banner_preparing_multiple_share,
                    formattedCount,
                    formattedPercentage
                )
            }
            BannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.Download,
                text = text
            )
        }
        is DownloadBannerState.Success -> {
            // Success text follows the same count and restore rules as the in-progress text.
            val text = if (state.isRestore) {
                when {
                    state.count == 1 -> stringResource(R.string.restore_single_success)
                    else -> stringResource(R.string.restore_multiple_success, formatSimpleNumber(state.count))
                }
            } else {
                when {
                    state.count == 1 -> stringResource(R.string.download_single_success)
                    else -> stringResource(R.string.download_multiple_success, formatSimpleNumber(state.count))
                }
            }
            BannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.CheckCircle,
                text = text
            )
        }
        is DownloadBannerState.Error -> {
            // Error shows the raw message with the shared translucent style.
            BannerStyle(
                backgroundColor = Color.Black.copy(alpha = 0.65f),
                contentColor = Color.White,
                icon = Icons.Default.Error,
                text = state.message
            )
        }
        is DownloadBannerState.Hidden -> return
    }

    // background comes before padding, so the colour fills the whole strip, including the 16dp and
    // 12dp padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(style.backgroundColor)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Icon
        Icon(
            imageVector = style.icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = style.contentColor
        )

        // Message and Progress
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = style.text,
                style = MaterialTheme.typography.bodyMedium,
                color = style.contentColor,
                fontWeight = FontWeight.Medium
            )

            // 0f for every state except Preparing, so only Preparing with progress above 0 shows
            // the bar.
            val progressValue = if (state is DownloadBannerState.Preparing) state.progress else 0f

            // Progress indicator for preparing state
            if (state is DownloadBannerState.Preparing && progressValue > 0) {
                // The thinner 3dp bar matches the strip's smaller 20dp icon.
                LinearProgressIndicator(
                    progress = progressValue,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp),
                    color = style.contentColor,
                    trackColor = style.contentColor.copy(alpha = 0.3f)
                )
            }
        }

        // Loading indicator (spinner) for downloading/preparing state
        if (state is DownloadBannerState.Downloading) {
            // A 16dp spinner shows for Downloading and Preparing only.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = style.contentColor,
                strokeWidth = 2.dp
            )
        } else if (state is DownloadBannerState.Preparing) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = style.contentColor,
                strokeWidth = 2.dp
            )
        }
    }
}

/*
 * Renders a storage card that shows how much of a plan's capacity is used and how much the current
 * selection would add, with a two-layer animated bar and a warning once the sum reaches the limit.
 * A total of zero is treated as unlimited. Unlimited plans measure the bar against a fixed size,
 * and their bar stays in the primary color. Percentages are computed first and then drive the bar
 * color, the animated bar widths and which optional rows appear. The private helper formats the
 * used amount with KB as its smallest unit.
 */
package com.obrono.gcloudbackup.presentation.data_selection.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.common.formatStorageSize
import com.obrono.gcloudbackup.ui.theme.DeviceErrorBorderDark
import com.obrono.gcloudbackup.ui.theme.DeviceErrorBorderLight
import com.obrono.gcloudbackup.ui.theme.ErrorRedDark
import com.obrono.gcloudbackup.ui.theme.ErrorRedLight
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlin.math.log2
import kotlin.math.max
import kotlin.math.pow

/**
 * StorageCapacityHeader - Shows user storage capacity with progress visualization.
 *
 * VISUAL DESIGN RULES:
 *
 * 1. Progress bar colors:
 *    - Base (0-89%): primary
 *    - Near (90-99%): device error border color
 *    - Exceeded (>=100%): red
 *
 * 2. Used and selected fractions are each capped at 100%:
 *    - Bar fills to 100% and turns red when exceeded
 *    - NO overflow (no white space)
 *
 * 3. Text format:
 *    - If totalCapacity == 0 (unlimited): used-of-unlimited text
 *    - Else: "X used of Y"
 */
@Composable
fun StorageCapacityHeader(
    totalCapacity: Long,
    usedCapacity: Long,
    selectedNewCapacity: Long,
    planType: String,
    isFreePlan: Boolean,
    modifier: Modifier = Modifier
) {
    val colorScheme = MaterialTheme.colorScheme
    // Dark mode comes from the system setting, not from the MaterialTheme, so it picks between the
    // paired theme colors directly.
    val isDark = isSystemInDarkTheme()

    val isUnlimited = totalCapacity == 0L

    // Unlimited plans are measured against 3 TB; each percentage is capped at 100%
    val effectiveTotal = if (isUnlimited) 3_298_534_883_328L else totalCapacity
    // Example: 45 GB used of 50 GB gives 90%. The guard only matters for a negative total, because
    // zero is already replaced for unlimited plans.
    val usedPct = if (effectiveTotal > 0) {
        (usedCapacity.toFloat() / effectiveTotal.toFloat() * 100f).coerceIn(0f, 100f)
    } else 0f

    val selectedPct = if (effectiveTotal > 0) {
        (selectedNewCapacity.toFloat() / effectiveTotal.toFloat() * 100f).coerceIn(0f, 100f)
    } else 0f

    // Each part is capped at 100, so the sum can reach at most 200.
    val combinedPct = (usedPct + selectedPct).coerceIn(0f, 200f)
    // Example for a 100 GB plan: 60 used plus 35 selected gives 95, which is near the limit. 60
    // plus 50 gives 110, which counts as exceeded. Unlimited plans never match either case.
    val isExceeded = !isUnlimited && (combinedPct >= 100f)
    val isNearLimit = !isUnlimited && (combinedPct >= 90f) && !isExceeded

    // Colors
    val progressColor = when {
        // Exceeded is checked first. The near-limit flag already excludes it, so the order only
        // keeps the cases readable.
        isExceeded -> if (isDark) ErrorRedDark else ErrorRedLight
        isNearLimit -> if (isDark) DeviceErrorBorderDark else DeviceErrorBorderLight
        else -> colorScheme.primary
    }

    // The targets are fractions from 0 to 1, so the bar widths slide over 500 ms whenever used or
    // selected amounts change instead of jumping.
    val usedProgress by animateFloatAsState(
        targetValue = (usedPct / 100f),
        animationSpec = tween(500, easing = FastOutSlowInEasing),
        label = "usedProgress"
    )
    val selectedProgress by animateFloatAsState(
        targetValue = (selectedPct / 100f),
        animationSpec = tween(500, easing = FastOutSlowInEasing),
        label = "selectedProgress"
    )

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Outlined.Cloud,
                        contentDescription = "Storage",
                        modifier = Modifier.size(24.dp),
                        tint = colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.storage_space),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = colorScheme.onSurface
                    )
                }

                // The badge is placed in the header row, opposite the title because of
                // SpaceBetween. It is shown only when isFreePlan is set.
                if (isFreePlan) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = colorScheme.primary.copy(alpha = 0.1f)
                    ) {
                        FreePlanContent(colorScheme = colorScheme)
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Storage text - unlimited plans show no total
            val storageText = if (isUnlimited) {
                // The unlimited variant passes only the used amount. The limited variant also
                // formats the real total, not the fixed size used for percentages.
                stringResource(R.string.storage_used_of_unlimited, formatStorageSizeMinKB(usedCapacity))
            } else {
                stringResource(
                    R.string.storage_used_of_total,
                    formatStorageSizeMinKB(usedCapacity),
                    totalCapacity.formatStorageSize()
                )
            }

            Text(
                text = storageText,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
                color = colorScheme.onSurfaceVariant
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Progress bar - caps at 100%, turns red when exceeded
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(colorScheme.surfaceVariant)
            ) {
                // Current usage
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(usedProgress.coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(6.dp))
                        .background(progressColor)
                )

                // Selected portion
                if (selectedPct > 0) {
                    // This box is drawn after the used box, so it covers it. It spans from the
                    // start to used plus selected at half alpha, so the used part appears darker
                    // and the added part lighter. Because it depends on selectedPct and not on the
                    // animated value, it vanishes at once when the selection drops to zero.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth((usedProgress + selectedProgress).coerceIn(0f, 1f))
                            .clip(RoundedCornerShape(6.dp))
                            .background(progressColor.copy(alpha = 0.5f))
                    )
                }
            }

            // Selected info
            if (selectedNewCapacity > 0) {
                Spacer(modifier = Modifier.height(8.dp))
                // This row depends on the raw byte count, while the bar overlay depends on the
                // computed percentage.
                Text(
                    text = stringResource(R.string.storage_selected, selectedNewCapacity.formatStorageSize()),
                    style = MaterialTheme.typography.bodySmall,
                    color = colorScheme.onSurfaceVariant
                )
            }

            // Exceeded warning
            if (isExceeded) {
                Spacer(modifier = Modifier.height(8.dp))
                // Both the icon and the text use progressColor, which is always the error red here
                // because this row appears only when the limit is exceeded.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = "Warning",
                        modifier = Modifier.size(16.dp),
                        tint = progressColor
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.storage_exceeded_warning),
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                        color = progressColor
                    )
                }
            }
        }
    }
}

// Badge content shown for free plans
@Composable
private fun FreePlanContent(colorScheme: ColorScheme) {
    // The label is a fixed literal and not a string resource, so it is not translated like the
    // other texts.
    Text(
        text = "Free",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium),
        color = colorScheme.primary
    )
}

private fun formatStorageSizeMinKB(bytes: Long): String {
    // Zero and negative counts show as zero KB.
    if (bytes <= 0) return "${LocaleFormatterUtil.formatNumber(0)} KB"
    // Counts from 1 to 1023 bytes also show as zero KB rather than as bytes.
    if (bytes < 1024) return "${LocaleFormatterUtil.formatNumber(0)} KB"

    // Units start at KB because the value is divided by 1024 at least once in the division below.
    val units = arrayOf("KB", "MB", "GB", "TB")
    val d = bytes.toDouble()
    // The result is the base-1024 logarithm of the size in KB, rounded down. Example: 1536 bytes
    // gives 1.5 KB, about 0.06, so group 0 (KB). 3,145,728 bytes gives 3072 KB, about 1.16, so
    // group 1 (MB). The max stops the log from going negative, and the cap keeps anything larger
    // in TB.
    val digitGroup = (log2(max(d / 1024.0, 1.0)) / log2(1024.0)).toInt().coerceIn(0, units.lastIndex)
    // Dividing by 1024 to the power group+1 matches the shifted units table. Group 0 divides once,
    // giving KB.
    val value = d / 1024.0.pow(digitGroup + 1)
    val unit = units[digitGroup]

    // Whole values print without decimals, so 3,145,728 bytes becomes "3 MB". Other values keep
    // one decimal, so 1536 bytes becomes "1.5 KB". Both go through the locale-aware formatter.
    return if (value % 1.0 == 0.0) "${LocaleFormatterUtil.formatNumber(value.toLong())} $unit"
    else "${LocaleFormatterUtil.formatDecimal(value, 1)} $unit"
}

package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.util.DateTimeHelper
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlin.math.roundToInt

// Building blocks shared by the restore lists and previews.

/**
 * The year of the item's backup date.
 */
internal fun extractYearFromItem(item: RestoreItem): Int =
    Calendar.getInstance().apply { timeInMillis = item.date }.get(Calendar.YEAR)

/**
 * The month of the item's backup date: its localized name and its number (1-12).
 */
internal fun extractMonthFromItem(item: RestoreItem): Pair<String, Int> {
    val month = Calendar.getInstance().apply { timeInMillis = item.date }.get(Calendar.MONTH)
    return DateFormatSymbols.getInstance().months[month] to month + 1
}

/**
 * "Day month year" label of a timestamp, with the year taken from its group.
 */
internal fun formatDate(timestamp: Long, year: Int): String {
    val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
    return DateTimeHelper.formatLocalizedFullDate(
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
        year
    )
}

@Composable
internal fun LoadingView(
    message: String,
    progress: Float? = null,
    current: Int = 0,
    total: Int = 0
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (progress != null) {
            CircularProgressIndicator(progress = { progress })
        } else {
            CircularProgressIndicator()
        }
        Spacer(Modifier.height(16.dp))
        Text(text = message, textAlign = TextAlign.Center)
        if (progress != null) {
            Text(text = "${(progress * 100).roundToInt()}%", style = MaterialTheme.typography.bodySmall)
        } else if (total > 0) {
            Text(text = "$current / $total", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun ErrorView(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(48.dp)
        )
        Spacer(Modifier.height(16.dp))
        Text(text = message, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        Button(onClick = onRetry) { Text(stringResource(R.string.retry)) }
    }
}

/**
 * A preview whose backup holds nothing.
 */
@Composable
internal fun EmptyStateView() {
    EmptyStateView(
        icon = Icons.AutoMirrored.Filled.InsertDriveFile,
        title = stringResource(R.string.preview_empty_title),
        message = stringResource(R.string.preview_empty_message)
    )
}

@Composable
internal fun EmptyStateView(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(64.dp)
        )
        Spacer(Modifier.height(16.dp))
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(text = message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    }
}

@Composable
internal fun EmptyContactsView() {
    EmptyStateView(
        icon = Icons.Default.Contacts,
        title = stringResource(R.string.contact_preview_empty_title),
        message = stringResource(R.string.contact_preview_empty_message)
    )
}

@Composable
internal fun NoSearchResultsView(query: String) {
    EmptyStateView(
        icon = Icons.Default.SearchOff,
        title = stringResource(R.string.preview_no_results_title),
        message = stringResource(R.string.preview_no_results_message, query)
    )
}

/**
 * Grey rows standing for the list while it loads.
 */
@Composable
internal fun RestoreScreenSkeletonLoader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Box(
            Modifier
                .width(80.dp)
                .height(24.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(6.dp))
        )
        repeat(6) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
            )
        }
    }
}

@Composable
internal fun YearHeader(year: Int) {
    Text(
        text = year.toString(),
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
    )
}

@Composable
internal fun MonthHeader(month: String) {
    Text(
        text = month,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 4.dp)
    )
}

@Composable
internal fun MonthHeader(monthGroup: MonthGroup) {
    MonthHeader(month = monthGroup.month)
}

/**
 * The date bubble shown while the scrollbar is dragged.
 */
@Composable
internal fun DateLabel(currentDateLabel: MutableState<String>) {
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        shadowElevation = 4.dp
    ) {
        Text(
            text = currentDateLabel.value,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}

/**
 * A draggable thumb beside a long dated list. Dragging maps the thumb's place to a list index;
 * the first row of each year is listed as a jump target.
 */
@Composable
internal fun EnhancedScrollbar(
    listState: LazyListState,
    totalItems: Int,
    dateToIndexMap: Map<Int, String>,
    showScrollbar: Boolean,
    onScrollToYear: (String, Int) -> Unit,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    if (!showScrollbar || totalItems <= 0) return
    var trackHeight by remember { mutableStateOf(1f) }
    val fraction = listState.firstVisibleItemIndex.toFloat() / totalItems.coerceAtLeast(1)
    Box(
        modifier = modifier
            .width(40.dp)
            .pointerInput(totalItems) {
                trackHeight = size.height.toFloat().coerceAtLeast(1f)
                detectVerticalDragGestures(
                    onDragStart = { onDragStart() },
                    onDragEnd = { onDragEnd() },
                    onDragCancel = { onDragEnd() },
                    onVerticalDrag = { change, _ ->
                        val index = (change.position.y / trackHeight * totalItems).toInt()
                        onIndexChange(index.coerceIn(0, totalItems - 1))
                    }
                )
            }
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset { IntOffset(0, (fraction * trackHeight).roundToInt()) }
                .padding(end = 4.dp)
                .size(width = 8.dp, height = 48.dp)
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp))
                .clickable {
                    // A tap on the thumb jumps to the year nearest the current place.
                    dateToIndexMap.entries
                        .minByOrNull { kotlin.math.abs(it.key - listState.firstVisibleItemIndex) }
                        ?.let { onScrollToYear(it.value, it.key) }
                }
        )
    }
}

/**
 * A backup-device row; "show all" rows carry no device icon.
 */
@Composable
internal fun ModernDeviceCard(
    deviceName: String,
    isCurrentDevice: Boolean,
    isSelected: Boolean,
    isShowAll: Boolean,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .then(
                if (isSelected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
                else Modifier
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (isShowAll) Icons.Default.Devices else Icons.Default.Smartphone,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = deviceName, fontWeight = FontWeight.Medium)
                if (isCurrentDevice) {
                    Text(
                        text = stringResource(R.string.restore_current_device),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
            if (isSelected) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/**
 * A backed-up file: icon, label (date or file name) and size.
 */
@Composable
internal fun RestoreItemCard(
    item: RestoreItem,
    onClick: () -> Unit,
    isSelected: Boolean = false,
    trailing: @Composable () -> Unit = {}
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
        )
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.name, fontWeight = FontWeight.Medium, maxLines = 2)
                Text(
                    text = android.text.format.Formatter.formatShortFileSize(context, item.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            trailing()
        }
    }
}

/**
 * The progress of a running restore: its phase message and a bar (indeterminate until the total
 * is known).
 */
@Composable
internal fun RestoreProgressBar(message: String, current: Int, total: Int) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = message, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(8.dp))
        if (total > 0) {
            LinearProgressIndicator(
                progress = { (current.toFloat() / total).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth()
            )
            Text(text = "$current / $total", style = MaterialTheme.typography.bodySmall)
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

internal val SuccessColor = Color(0xFF10B981)

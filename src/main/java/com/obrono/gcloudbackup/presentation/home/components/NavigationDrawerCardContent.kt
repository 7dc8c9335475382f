package com.obrono.gcloudbackup.presentation.home.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerState
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * The account card at the top of the drawer: name, email, storage used of the plan's total and
 * the last backup time. A tap opens the statistics screen.
 */
@Composable
internal fun NavigationDrawerCardContent(
    haptic: HapticFeedback,
    context: Context,
    onStatisticsClick: () -> Unit,
    uiState: State<NavigationDrawerState>
) {
    val state = uiState.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .clickable {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - Statistics")
                onStatisticsClick()
            }
            .padding(20.dp)
    ) {
        if (state.name.isNotBlank()) {
            Text(
                text = state.name,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Text(
            text = state.email,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(12.dp))
        val used = Formatter.formatShortFileSize(context, state.storageUsed.toLong())
        val total = Formatter.formatShortFileSize(context, state.storageTotal.toLong())
        Text(
            text = stringResource(R.string.storage_used_of_total, used, total),
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(modifier = Modifier.height(6.dp))
        // An unknown total (0) shows an empty bar rather than dividing by zero.
        LinearProgressIndicator(
            progress = { if (state.storageTotal > 0f) (state.storageUsed / state.storageTotal).coerceIn(0f, 1f) else 0f },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp))
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.status_last_backup) + ": " + state.lastBackupFormatted,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Opens a web address in the browser; with no app to handle it the tap is only logged.
 */
internal fun openUrlSafely(context: Context, url: String) {
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (e: ActivityNotFoundException) {
        Timber.e(e, "No app can open $url")
    }
}

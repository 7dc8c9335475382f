package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import kotlinx.coroutines.delay

/**
 * Shows a queued delete with the seconds left and an undo button; hidden when nothing is pending.
 */
@Composable
fun AnimatedDeleteCountdownBanner(
    pendingOperation: PendingDeleteOperation?,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = pendingOperation != null,
        modifier = modifier,
        enter = slideInVertically { it },
        exit = slideOutVertically { it }
    ) {
        val operation = pendingOperation ?: return@AnimatedVisibility
        var remainingMs by remember(operation) {
            mutableLongStateOf(operation.delayMs - (System.currentTimeMillis() - operation.startTime))
        }
        LaunchedEffect(operation) {
            while (remainingMs > 0) {
                delay(1000)
                remainingMs = operation.delayMs - (System.currentTimeMillis() - operation.startTime)
            }
        }
        val seconds = ((remainingMs.coerceAtLeast(0) + 999) / 1000)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.errorContainer,
            shadowElevation = 6.dp
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${operation.fileCount} · ${seconds}s",
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    modifier = Modifier.weight(1f)
                )
                Button(
                    onClick = onCancel,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = `ComposableSingletons$DeleteCountdownBannerKt`.undoLabel
                )
            }
        }
    }
}

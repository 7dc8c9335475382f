package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// The fixed parts of the snackbar, held once in `ComposableSingletons$UpdateReadySnackbarKt`.
internal val updateReadyIconContent: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.SystemUpdate, contentDescription = null)
}
internal val updateReadyRestartLabelContent: @Composable RowScope.() -> Unit = {
    Text("Restart")
}
internal val updateReadyTitleContent: @Composable () -> Unit = {
    Text("Update ready", fontWeight = FontWeight.Bold)
}
internal val updateReadyMessageContent: @Composable () -> Unit = {
    Text("Restart the app to finish the update.", style = MaterialTheme.typography.bodySmall)
}
internal val updateReadyDismissIconContent: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Dismiss")
}

/**
 * Shown when a downloaded app update is ready to install: Restart installs it.
 */
@Composable
fun UpdateReadySnackbar(
    onRestart: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val parts = `ComposableSingletons$UpdateReadySnackbarKt`
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
        shadowElevation = 6.dp
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            @Suppress("UNCHECKED_CAST")
            (parts.updateIcon as @Composable () -> Unit)()
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                @Suppress("UNCHECKED_CAST")
                (parts.titleText as @Composable () -> Unit)()
                @Suppress("UNCHECKED_CAST")
                (parts.messageText as @Composable () -> Unit)()
            }
            @Suppress("UNCHECKED_CAST")
            Button(onClick = onRestart, content = parts.restartLabel as @Composable RowScope.() -> Unit)
            @Suppress("UNCHECKED_CAST")
            IconButton(onClick = onDismiss, content = parts.dismissIcon as @Composable () -> Unit)
        }
    }
}

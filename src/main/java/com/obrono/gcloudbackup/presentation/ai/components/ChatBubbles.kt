package com.obrono.gcloudbackup.presentation.ai.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.HelpLink
import java.text.DateFormat
import java.util.Date

/**
 * The user's message, on the end side.
 */
@Composable
fun UserMessageBubble(
    content: String,
    timestamp: Long,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.widthIn(max = 300.dp)
        ) {
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(text = content, color = MaterialTheme.colorScheme.onPrimary)
                MessageTime(timestamp, MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f))
            }
        }
    }
}

/**
 * The AI's message, on the start side, with [content] below the text.
 */
@Composable
fun AIMessageBubble(
    text: String,
    timestamp: Long,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 320.dp)
        ) {
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
                content()
                MessageTime(timestamp, MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
            }
        }
    }
}

/**
 * The AI's text message; [extra] is drawn below the text.
 */
@Composable
fun AIMessageBubble(
    content: String,
    timestamp: Long,
    modifier: Modifier = Modifier,
    extra: @Composable () -> Unit = {}
) {
    AIMessageBubble(text = content, timestamp = timestamp, modifier = modifier) { extra() }
}

/**
 * An error in the conversation with a retry button.
 */
@Composable
fun ErrorMessageBubble(
    errorText: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.errorContainer,
            modifier = Modifier.widthIn(max = 320.dp)
        ) {
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(text = errorText, color = MaterialTheme.colorScheme.onErrorContainer)
                TextButton(onClick = onRetry) {
                    Text(text = stringResource(R.string.ai_chat_retry))
                }
            }
        }
    }
}

/**
 * Help links of an AI answer; a tap opens the link.
 */
@Composable
fun HelpLinksSection(links: List<HelpLink>, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Column(modifier = modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        links.forEach { link ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        runCatching {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(link.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
            ) {
                Text(
                    text = link.title,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold
                )
                if (link.description.isNotBlank()) {
                    Text(text = link.description, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun MessageTime(timestamp: Long, color: androidx.compose.ui.graphics.Color) {
    Text(
        text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp)),
        style = MaterialTheme.typography.labelSmall,
        color = color,
        modifier = Modifier.padding(top = 4.dp)
    )
}

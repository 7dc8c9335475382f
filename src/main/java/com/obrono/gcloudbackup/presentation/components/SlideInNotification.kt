package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * A short message that slides in, and dismisses itself after timeout milliseconds or on a tap.
 */
@Composable
fun SlideInNotification(
    message: String,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    icon: ImageVector? = null,
    isSuccess: Boolean = true,
    modifier: Modifier = Modifier,
    timeout: Long = 3000L
) {
    LaunchedEffect(isVisible, message) {
        if (isVisible) {
            delay(timeout)
            onDismiss()
        }
    }
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut()
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clickable(onClick = onDismiss),
            shape = RoundedCornerShape(12.dp),
            color = if (isSuccess) MaterialTheme.colorScheme.inverseSurface else MaterialTheme.colorScheme.errorContainer,
            shadowElevation = 6.dp
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val contentColor = if (isSuccess) MaterialTheme.colorScheme.inverseOnSurface else MaterialTheme.colorScheme.onErrorContainer
                Icon(
                    imageVector = icon ?: if (isSuccess) Icons.Default.CheckCircle else Icons.Default.Error,
                    contentDescription = null,
                    tint = contentColor,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(12.dp))
                Text(text = message, color = contentColor, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

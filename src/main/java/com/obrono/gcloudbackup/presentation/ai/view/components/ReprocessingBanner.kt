package com.obrono.gcloudbackup.presentation.ai.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Banner telling that the photo library is being analysed again. Shown while the status is not a
 * terminal one ("completed", "not_required") and the user has not dismissed it.
 */
@Composable
fun ReprocessingBanner(
    status: ReprocessingResult?,
    isDismissed: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (status == null || isDismissed || status.status in listOf("completed", "not_required")) return
    val total = status.totalPhotos ?: 0
    val processed = status.processedCount ?: 0
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.ai_reprocessing_banner_title),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
                if (total > 0) {
                    Text(
                        text = stringResource(
                            R.string.ai_reprocessing_banner_progress,
                            processed.toLocaleString(),
                            total.toLocaleString()
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer
                    )
                    LinearProgressIndicator(
                        progress = { (processed.toFloat() / total).coerceIn(0f, 1f) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                    )
                }
            }
            IconButton(onClick = onDismiss, content = reprocessingBannerDismissIcon)
        }
    }
}

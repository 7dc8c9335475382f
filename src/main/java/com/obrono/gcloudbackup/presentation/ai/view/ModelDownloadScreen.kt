package com.obrono.gcloudbackup.presentation.ai.view

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.ModelDownloadViewModel
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Downloads the on-device AI models before the app continues: progress in bytes and models, a
 * retry on failure, and [onDownloadComplete] once every model is on disk.
 */
@Composable
fun ModelDownloadScreen(
    onDownloadComplete: () -> Unit,
    viewModel: ModelDownloadViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    LaunchedEffect(Unit) {
        viewModel.startDownload()
    }
    LaunchedEffect(uiState.isComplete) {
        if (uiState.isComplete) onDownloadComplete()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.model_download_title),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        if (uiState.hasError) {
            Text(
                text = uiState.errorMessage ?: stringResource(R.string.error_unknown),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp)
            )
            Button(onClick = viewModel::retry, modifier = Modifier.padding(top = 16.dp)) {
                Text(text = stringResource(R.string.ai_chat_retry))
            }
        } else {
            LinearProgressIndicator(
                progress = { uiState.progress.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp)
            )
            if (uiState.totalCount > 0) {
                Text(
                    text = stringResource(
                        R.string.model_download_count,
                        uiState.downloadedCount.toLocaleString(),
                        uiState.totalCount.toLocaleString()
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            if (uiState.totalBytes > 0) {
                Text(
                    text = "${Formatter.formatShortFileSize(context, uiState.downloadedBytes)} / " +
                        Formatter.formatShortFileSize(context, uiState.totalBytes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (uiState.currentModelName.isNotBlank()) {
                Text(
                    text = uiState.currentModelName,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

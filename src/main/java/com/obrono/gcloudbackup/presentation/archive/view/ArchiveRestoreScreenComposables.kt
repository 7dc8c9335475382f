package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.ColdJob
import com.obrono.gcloudbackup.data.remote.dto.JobFile
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState

// Slot contents of the archive restore screen
internal object ComposableSingletonsArchiveRestoreScreenKt {
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }
}

// Slot contents of the cold jobs details screen
internal object ColdJobsDetailsScreenComposableSingletons {
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }

    // The sheet's drag handle bar
    val dragHandle: @Composable () -> Unit = {
        Box(Modifier.size(width = 32.dp, height = 4.dp))
    }
}

/**
 * One archive restore job. Jobs with status 3 are ready; their files open on click.
 */
@Composable
internal fun ColdJobItem(job: ColdJob, onClick: (ColdJob) -> Unit) {
    val ready = job.jobStatus == 3
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(job) }
    ) {
        ListItem(
            leadingContent = { Icon(Icons.Default.Inventory2, contentDescription = null) },
            headlineContent = {
                Text(
                    text = job.fileName ?: job.devicePath ?: stringResource(R.string.archive_job_title, job.jobId ?: 0),
                    fontWeight = FontWeight.Bold
                )
            },
            supportingContent = {
                Column {
                    job.createDate?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Text(
                        text = stringResource(R.string.archive_job_files, job.filesCount ?: 0),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            },
            trailingContent = {
                Text(
                    text = stringResource(if (ready) R.string.archive_job_ready else R.string.archive_job_in_progress),
                    color = if (ready) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        )
    }
}

/**
 * Grey placeholder rows shown during the first load.
 */
@Composable
internal fun ShimmerLoadingList() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        repeat(6) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
            )
        }
    }
}

@Composable
internal fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Inventory2,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.archive_empty),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
internal fun LoadingMoreIndicator() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

/**
 * One file of a job, with a spinner while it is restored or downloaded.
 */
@Composable
internal fun JobFileItem(
    file: JobFile,
    isRestoring: Boolean,
    isDownloading: Boolean,
    onFileClick: (JobFile) -> Unit
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isRestoring && !isDownloading) { onFileClick(file) }
    ) {
        ListItem(
            leadingContent = { Icon(Icons.Default.InsertDriveFile, contentDescription = null) },
            headlineContent = { Text(file.fileName ?: "") },
            supportingContent = {
                Text(
                    text = listOfNotNull(
                        file.fileSize?.let { android.text.format.Formatter.formatShortFileSize(context, it) },
                        file.devicePath
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall
                )
            },
            trailingContent = {
                if (isRestoring || isDownloading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.CloudDownload, contentDescription = null)
                }
            }
        )
    }
}

/**
 * Restore (to the file's own folder) and download (to Downloads) for the chosen file.
 */
@Composable
internal fun FileActionsContent(
    file: JobFile,
    state: ColdJobsDetailsUiState,
    onRestore: (JobFile) -> Unit,
    onDownload: (JobFile) -> Unit
) {
    val busy = state.isRestoring || state.isDownloading
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp)
    ) {
        Text(
            text = file.fileName ?: "",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
        )
        ActionRow(
            icon = { Icon(Icons.Default.Restore, contentDescription = null) },
            label = stringResource(R.string.archive_action_restore),
            inProgress = state.isRestoring && state.restoringFileId == file.fileId,
            enabled = !busy,
            onClick = { onRestore(file) }
        )
        ActionRow(
            icon = { Icon(Icons.Default.Download, contentDescription = null) },
            label = stringResource(R.string.archive_action_download),
            inProgress = state.isDownloading && state.downloadingFileId == file.fileId,
            enabled = !busy,
            onClick = { onDownload(file) }
        )
    }
}

@Composable
private fun ActionRow(
    icon: @Composable () -> Unit,
    label: String,
    inProgress: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (inProgress) CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp) else icon()
        Spacer(Modifier.width(16.dp))
        Text(
            text = label,
            color = if (enabled) Color.Unspecified else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        )
    }
}

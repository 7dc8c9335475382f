/*
 * Renders a Compose screen that lets the user start or stop a backup run by a BackupViewModel and
 * shows how far it has got. The view model's UI state is collected with lifecycle awareness, so
 * each new state recomposes the screen, and each status section appears only while its flag in
 * that state is set. The buttons call startBackup and stopBackup, and their enabled flags come
 * from the same state, so the view model alone decides which action is allowed. A preview
 * composable renders the screen through its default view model.
 */
package com.obrono.gcloudbackup.presentation.backup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.service.viewmodel.BackupViewModel

/**
 * The model parameter defaults to the Hilt-provided view model, so callers can omit it or pass
 * their own instance.
 */
@Composable
fun BackupServiceTestScreen(
    model: BackupViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and the by delegate makes every read
    // of state below subscribe this composable to recomposition.
    val state by model.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = stringResource(R.string.backup_test_title),
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 24.dp)
        )
        
        // Status Card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The status message is formatted into a string resource, so its wording and
                // placement come from the resource, not from the view model.
                Text(
                    text = stringResource(R.string.backup_test_status, state.statusMessage),
                    style = MaterialTheme.typography.bodyLarge
                )
                
                // The numeric text and the bar are shown together and only while showProgress is
                // true, each with its own spacer so hidden sections leave no gap.
                if (state.showProgress) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.backup_test_progress, state.overallProgress),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The division assumes overallProgress is on a 0 to 100 scale, converting it
                    // to the 0 to 1 fraction the indicator takes; 45 becomes 0.45.
                    LinearProgressIndicator(
                        progress = state.overallProgress / 100f,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                
                if (state.hasError) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The section depends on hasError alone, and a null errorMessage is replaced
                    // by an empty string so the resource still formats.
                    Text(
                        text = stringResource(R.string.backup_test_error, state.errorMessage ?: ""),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                
                if (state.isScanning) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.backup_test_scanning),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                
                // Shows the current file's number, the total and its name, in that argument order
                // for the format string.
                if (state.isUploading) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.backup_test_file_progress, state.currentFileNumber, state.totalFiles, state.currentFileName),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        // This row is always shown and holds start, then stop.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Button(onClick = { model.startBackup() }, enabled = state.canStartBackup) {
                Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.backup_test_start))
            }

            Button(onClick = { model.stopBackup() }, enabled = state.canStopBackup) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.backup_test_stop))
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // While uploading, a second row repeats the same two actions with stop first, reading the
        // same enabled flags as the row above.
        if (state.isUploading) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Button(onClick = { model.stopBackup() }, enabled = state.canStopBackup) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.backup_test_stop))
                }

                Button(onClick = { model.startBackup() }, enabled = state.canStartBackup) {
                    Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.backup_test_start))
                }
            }
        }
        
        // The counts below are always shown, even when no scan or upload is running.
        Spacer(modifier = Modifier.height(24.dp))
        
        // Stats
        Text(
            text = stringResource(R.string.backup_test_files_scanned, state.fileCount),
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = stringResource(R.string.backup_test_pending_files, state.pendingFilesCount),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Preview(
    showBackground = true, 
    name = "BackupServiceTestScreen Preview"
)
@Composable
fun BackupServiceTestScreenPreview() {
    // Calls the screen without arguments, so the preview obtains its view model through
    // hiltViewModel.
    BackupServiceTestScreen()
}

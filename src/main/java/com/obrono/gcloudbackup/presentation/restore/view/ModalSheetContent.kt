/*
 * Builds the body of the music restore device-selection sheet: a fixed header, then a lazy list
 * driven by the current restore UI state. While devices are loading, the list shows one progress
 * row. Otherwise it shows a show-all-devices entry followed by one row per device. A device error,
 * when present, adds an error row at the end in either case. Each row builder is first called with
 * its arguments, and the result is then invoked with the lazy item scope, plus the device index
 * for device rows.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.ModalSheetContent(
    uiState: State<MusicRestoreUiState>,
    viewModel: MusicRestoreViewModel,
    showDevicesBottomSheet: MutableState<Boolean>
) {
    // Caps the whole sheet body at 600dp tall, so the LazyColumn below gets whatever height the
    // header leaves and scrolls its rows within that bound; the 32dp bottom padding sits below the
    // last row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 600.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header is padded 24dp horizontally, while the list uses 20dp, so the titles sit
        // slightly inset from the rows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.restore_select_device),
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = MaterialTheme.colorScheme.onSurface
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Fills the filter sentence with the music file-type label, lowercased with Kotlin's
            // locale-invariant lowercase().
            Text(
                text = stringResource(
                    R.string.restore_choose_device_filter,
                    stringResource(R.string.file_type_music).lowercase()
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // State is read when the list content is built, not during composition
            val currentState = uiState.value

            // While loading, devices are not listed even if the state still holds some from
            // before; only the progress row appears.
            if (currentState.isLoadingDevices) {
                item {
                    // The icon is decorative (null content description); the trailing spinner
                    // shows that work is in progress.
                    ListItem(
                        headlineContent = {
                            Text(
                                text = stringResource(R.string.restore_loading_devices),
                                fontWeight = FontWeight.Medium
                            )
                        },
                        leadingContent = {
                            Icon(
                                imageVector = Icons.Default.Sync,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary
                            )
                        },
                        supportingContent = {
                            Text(
                                text = stringResource(R.string.restore_checking_devices),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        },
                        trailingContent = {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = MaterialTheme.colorScheme.primary,
                                strokeWidth = 2.dp
                            )
                        },
                        colors = ListItemDefaults.colors(
                            containerColor = MaterialTheme.colorScheme.surface
                        ),
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                }
            } else {
                // When not loading, the show-all entry is always first, even if the device list is
                // empty.
                item {
                    MusicShowAllDevicesItem(
                        viewModel = viewModel,
                        uiState = uiState,
                        showDevicesBottomSheet = showDevicesBottomSheet
                    )(this)
                }

                // The rows have no explicit key, so they are identified by position. The index
                // comes from indexOf, which returns the first equal element: for devices [A, B,
                // A], the rows get indices 0, 1, 0, so both A rows refer to the first one. indexOf
                // also scans the list once for every row.
                items(
                    items = currentState.devices) { item ->
                    MusicDeviceItemContent(
                        items = currentState.devices,
                        viewModel = viewModel,
                        uiState = uiState,
                        showDevicesBottomSheet = showDevicesBottomSheet
                    )(this, currentState.devices.indexOf(item))
                }
            }

            // This check sits outside the if/else, so an error row can appear under the loading
            // row as well as under the device rows.
            currentState.devicesError?.let { error ->
                item {
                    NetworkErrorMessageItem(error)(this)
                }
            }
        }
    }
}

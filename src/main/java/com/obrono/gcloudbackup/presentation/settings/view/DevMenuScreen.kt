/*
 * Builds a developer options screen that reads the operation result and loading flows from
 * DevMenuViewModel and shows each result as a snackbar before clearing it. Its one action,
 * invalidating the device ID, is guarded by a confirmation dialog. Tapping the item opens the
 * dialog only while no operation is loading, and confirming calls the view model and closes the
 * dialog. The dialog's visibility flag is remembered composable state, not view model state.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.settings.viewmodel.DevMenuOperationResult
import com.obrono.gcloudbackup.presentation.settings.viewmodel.DevMenuViewModel

/**
 * TopAppBar is marked experimental in Material 3, so the opt-in is needed for this screen to
 * compile without warnings.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DevMenuScreen(
    navController: NavController,
    model: DevMenuViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the STARTED lifecycle
    // state, so results are not consumed while the screen is not visible.
    val operationResult by model.operationResult.collectAsStateWithLifecycle()
    val isLoading by model.isLoading.collectAsStateWithLifecycle()

    // Remembered so the same snackbar host survives recompositions and a snackbar in progress is
    // not lost.
    val snackbarHostState = remember { SnackbarHostState() }

    // State for confirmation dialog
    var showInvalidateDeviceIdConfirmation by remember { mutableStateOf(false) }

    // Show snackbar on operation result
    LaunchedEffect(operationResult) {
        // The effect restarts whenever operationResult changes, and a null result does nothing. If
        // a new result arrives while a snackbar is showing, the running effect is cancelled and
        // restarted with the new result, so clearOperationResult is skipped for the older one.
        operationResult?.let { result ->
            val message = when (result) {
                is DevMenuOperationResult.Success -> result.message
                is DevMenuOperationResult.Error -> result.message
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so the clear
            // call below runs only after the message has left the screen.
            snackbarHostState.showSnackbar(message)
            model.clearOperationResult()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Developer Options")
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            // Warning banner
            DevMenuWarningBanner()

            Spacer(modifier = Modifier.height(16.dp))

            // Database Operations Section
            SettingSection("Database Operations", true, 0)

            // An inner Column wraps the single item, so more items can be added under this section
            // without affecting the outer spacing.
            Column {
                SettingItem(
                    title = "Invalidate Device ID",
                    description = "Set device ID to 0 to test recovery flow",
                    icon = Icons.Default.Refresh,
                    onClick = {
                        if (!isLoading) {
                            // This only opens the dialog, and taps during an ongoing operation are
                            // ignored. The action itself runs only after confirmation.
                            showInvalidateDeviceIdConfirmation = true
                        }
                    },
                    false,
                )
            }

            // Together with the next spacer, this leaves 40dp of space below the last item at the
            // end of the scrolling column.
            Spacer(modifier = Modifier.height(16.dp))

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // Confirmation dialog for invalidating device ID
    if (showInvalidateDeviceIdConfirmation) {
        // The dialog is declared after the Scaffold and outside it, so it is drawn over the whole
        // screen. Both confirm and dismiss reset the flag so the dialog closes. Confirm does not
        // check isLoading again.
        ConfirmationDialog(
            title = "Invalidate Device ID?",
            message = "This will set the device ID to 0 in the local database. " +
                "The next backup will trigger the device verification recovery flow. " +
                "Go to Home and trigger a backup to test.",
            confirmText = "Invalidate",
            onConfirm = {
                model.invalidateDeviceId()
                showInvalidateDeviceIdConfirmation = false
            },
            onDismiss = { showInvalidateDeviceIdConfirmation = false },
        )
    }
}

@Composable
private fun DevMenuWarningBanner() {
    // Top alignment keeps the icon level with the first line when the long text wraps onto several
    // lines.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The icon and text use the same fixed color instead of a theme color, so the banner looks
        // the same in light and dark themes. The content description is null because the text
        // beside the icon carries the message.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp),
            tint = Color(0xFFFF9800),
        )
        Text(
            text = "Debug Menu - These options are for development and testing only. They may cause unexpected behavior.",
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFFFF9800),
        )
    }
}

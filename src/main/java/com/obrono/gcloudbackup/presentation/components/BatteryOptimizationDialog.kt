/*
 * Shows a modal battery optimization dialog with Allow and Cancel actions, an optional
 * don't-show-again checkbox and a snackbar for the refusal message. BatteryOptimizationDialog owns
 * the remembered state: the snackbar host, the checkbox value and the error flag. It also wraps
 * onDismiss so that a ticked checkbox sends Cancel to onDontShowAgain.
 * BatteryOptimizationDialogContent turns each click into an analytics log plus a callback and
 * picks the body text. When dontShowAgain is true, both buttons set hasErrorOccurred instead of
 * plainly confirming or dismissing, which swaps the body to the settings description; Allow also
 * calls onOpenSettings.
 */
package com.obrono.gcloudbackup.presentation.components

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BatteryOptimizationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    showCheckbox: Boolean = false,
    dontShowAgain: Boolean = false,
    onDontShowAgain: () -> Unit = onDismiss // Cancel with the checkbox ticked
) {
    val context = LocalContext.current
    // Remembered so the SnackbarHost below and the Cancel handler share one host; showSnackbar
    // suspends, which is why a composition-bound coroutine scope is kept too.
    val snackbarHostState = remember { SnackbarHostState() }
    // Set only when dontShowAgain is true. Nothing here resets it, so once it is set the settings
    // text stays for as long as the dialog remains composed.
    val hasErrorOccurred = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the click lambda that shows the snackbar.
    val errorText = stringResource(R.string.battery_optimization_error)
    // Starts unchecked each time the dialog enters composition; the checkbox row and the onDismiss
    // wrapper share it.
    val isCheckboxChecked = remember { mutableStateOf(false) }

    // Keyed on Unit, so the screen view is logged once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Dialog Battery Optimization")
    }

    // Back press calls onDismissRequest, whose default does nothing, so the dialog stays until the
    // caller stops composing it. Taps outside are ignored, and the platform width limit is turned
    // off.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(contentAlignment = Alignment.Center) {
            BatteryOptimizationDialogContent(
                dontShowAgain = dontShowAgain,
                coroutineScope = coroutineScope,
                errorText = errorText,
                snackbarHostState = snackbarHostState,
                showCheckbox = showCheckbox,
                context = context,
                hasErrorOccurred = hasErrorOccurred,
                onDismiss = { if (isCheckboxChecked.value) onDontShowAgain() else onDismiss() },
                onConfirm = onConfirm,
                onOpenSettings = onOpenSettings,
                onDismissRequest = onDismissRequest,
                isCheckboxChecked = isCheckboxChecked
            )
            // Comes after the content in the Box so it draws on top, anchored at the bottom
            // centre.
            SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Holds no state of its own: it maps the two template buttons to logs and callbacks and chooses
 * the body from dontShowAgain and hasErrorOccurred.
 */
@Composable
private fun BatteryOptimizationDialogContent(
    dontShowAgain: Boolean,
    coroutineScope: CoroutineScope,
    errorText: String,
    snackbarHostState: SnackbarHostState,
    showCheckbox: Boolean,
    context: Context,
    hasErrorOccurred: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onOpenSettings: () -> Unit,
    onDismissRequest: () -> Unit,
    isCheckboxChecked: MutableState<Boolean>
) {
    BackupAlertDialogTemplate(
        topIconPainter = painterResource(R.drawable.ic_local_gas_station),
        title = stringResource(R.string.battery_optimization_title),
        errorStartDesc = "Cancel",
        onStartClick = {
            coroutineScope.launch { snackbarHostState.showSnackbar(errorText) }
            AnalyticsHelper.logButtonClick(
                context,
                "Dialog Battery Optimization - action - Don't Allow"
            )
            if (dontShowAgain) {
                // With dontShowAgain, Cancel keeps the dialog open and only flips the body to the
                // settings description.
                hasErrorOccurred.value = true
            } else {
                onDismiss()
            }
        },
        okEndDesc = "Allow",
        onOkClick = {
            AnalyticsHelper.logButtonClick(
                context,
                "Dialog Battery Optimization - action - Allow"
            )
            if (dontShowAgain) {
                // The flag is set before onOpenSettings, so the body already shows the settings
                // description while settings are being opened.
                hasErrorOccurred.value = true
                onOpenSettings()
            } else {
                onConfirm()
            }
        },
        onDismissRequest = onDismissRequest,
        typeText = BackupAlertDialogType.DIALOG,
        checkboxContent = if (showCheckbox) {
            {
                BatteryOptimizationCheckboxContent(
                    context = context,
                    isCheckboxChecked = isCheckboxChecked
                )
            }
        } else null,
        content = if (dontShowAgain && hasErrorOccurred.value) {
            {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.battery_optimization_settings_description),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            {
                Text(
                    text = stringResource(R.string.battery_optimization_description),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.battery_optimization_note),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    )
}

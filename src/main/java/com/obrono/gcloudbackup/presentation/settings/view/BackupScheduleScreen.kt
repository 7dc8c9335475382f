package com.obrono.gcloudbackup.presentation.settings.view

import android.content.ActivityNotFoundException
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BatteryOptimizationDialog
import com.obrono.gcloudbackup.presentation.components.ExactAlarmPermissionDialog
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupScheduleViewModel
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Choose between smart backup and a daily scheduled backup, and its time. Permissions are checked
 * again each time the screen resumes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupScheduleScreen(
    onBackClick: () -> Unit,
    onPermissionBackupClick: () -> Unit,
    onBackupNowClick: () -> Unit,
    viewModel: BackupScheduleViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState = uiStateDelegate.value
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                scope.launch { refreshPermissionChecksAfterDelay(viewModel) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposer(lifecycleOwner, observer)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_backup_schedule_title)) },
                navigationIcon = { BackupNavigationIcon(onBackClick) }
            )
        }
    ) { innerPadding ->
        BackupScheduleContent(
            innerPadding = innerPadding,
            context = context,
            viewModel = viewModel,
            onBackupSettingsClick = onBackupNowClick,
            onPermissionManagementClick = onPermissionBackupClick,
            uiStateDelegate = uiStateDelegate
        )
    }

    if (uiState.showTimePickerDialog) {
        val timePickerState = rememberTimePickerState(
            initialHour = uiState.selectedHour,
            initialMinute = uiState.selectedMinute
        )
        AlertDialog(
            onDismissRequest = { viewModel.hideTimePickerDialog() },
            text = { TimePickerContent(timePickerState) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.confirmTimeSelection(timePickerState.hour, timePickerState.minute)
                }) { Text(stringResource(R.string.dialog_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.hideTimePickerDialog() }) {
                    Text(stringResource(R.string.dialog_action_cancel))
                }
            }
        )
    }

    if (uiState.showExactAlarmDialog) {
        ExactAlarmPermissionDialog(
            onDismiss = { viewModel.onExactAlarmPermissionNotNowClicked() },
            onOpenSettings = { viewModel.onExactAlarmPermissionSettingsOpened() },
            onNotNowClicked = { viewModel.onExactAlarmPermissionNotNowClicked() }
        )
    }

    if (uiState.showBatteryOptimizationDialog) {
        BatteryOptimizationDialog(
            onDismiss = { viewModel.onBatteryOptimizationNotNowClicked() },
            onConfirm = {
                try {
                    context.startActivity(BatteryOptimizationHelper.getRequestIgnoreBatteryOptimizationsIntent(context))
                } catch (e: ActivityNotFoundException) {
                    Timber.w(e, "No activity for the battery optimization request")
                }
                viewModel.onBatteryOptimizationSettingsOpened()
            },
            onDismissRequest = { viewModel.onBatteryOptimizationNotNowClicked() }
        )
    }
}

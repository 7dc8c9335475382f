package com.obrono.gcloudbackup.presentation.auth.permissions

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.permissions.components.AllPermissionsStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.WelcomeStep
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionType
import com.obrono.gcloudbackup.presentation.auth.permissions.model.WizardStep
import kotlinx.coroutines.launch

/**
 * The permission wizard on one page: welcome, all permissions with a button each, and a last page
 * when some are still missing. onWizardComplete leads to the data selection, onWizardSkip to Home.
 */
@Composable
fun CondensedPermissionWizardScreen(
    onWizardComplete: () -> Unit,
    onWizardSkip: () -> Unit,
    viewModel: CondensedPermissionWizardViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val notificationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.stopPermissionChecking(PermissionType.NOTIFICATIONS)
        viewModel.refreshPermissions()
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshPermissions()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        when (uiState.currentStep) {
            WizardStep.WELCOME -> WelcomeStep(onContinue = { viewModel.nextStep() })
            WizardStep.ALL_PERMISSIONS -> AllPermissionsStep(
                permissions = uiState.permissions,
                isLoading = uiState.isLoading,
                canContinue = uiState.canContinue,
                currentStep = uiState.currentStep.ordinal,
                onPermissionRequested = { type ->
                    if (type == PermissionType.NOTIFICATIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        viewModel.requestPermission(context, type)
                        notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        viewModel.requestPermission(context, type)
                    }
                },
                onContinueOrSkip = { viewModel.handleContinueOrSkip(onWizardComplete, onWizardSkip) }
            )
            WizardStep.COMPLETION -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
            ) {
                Text(
                    stringResource(R.string.permission_wizard_missing_title),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center
                )
                Text(
                    stringResource(R.string.permission_wizard_missing_message, uiState.missingCount),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = { viewModel.backToPermissions() },
                    modifier = Modifier.fillMaxWidth().height(52.dp)
                ) { Text(stringResource(R.string.permission_wizard_back_to_permissions)) }
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            if (viewModel.hasCompletedDataSelection()) onWizardSkip() else onWizardComplete()
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp)
                ) { Text(stringResource(R.string.permission_wizard_continue_anyway)) }
            }
        }
    }
}

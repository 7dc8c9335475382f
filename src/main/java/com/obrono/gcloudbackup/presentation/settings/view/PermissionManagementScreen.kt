package com.obrono.gcloudbackup.presentation.settings.view

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.settings.model.PermissionIconType
import com.obrono.gcloudbackup.presentation.settings.model.PermissionItemUiState
import com.obrono.gcloudbackup.presentation.settings.model.PermissionType
import com.obrono.gcloudbackup.presentation.settings.viewmodel.PermissionManagementViewModel
import timber.log.Timber

/**
 * Every permission backups use, with a button to grant each missing one. The list is checked
 * again whenever the screen resumes, e.g. back from the system settings.
 */
@Composable
fun PermissionManagementScreen(
    navHostController: NavHostController,
    viewModel: PermissionManagementViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.refreshPermissions()
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshPermissions()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposer(lifecycleOwner, observer)
    }
    val handlePermissionRequest: (PermissionType) -> Unit = { type ->
        viewModel.onPermissionRequested(type)
        val runtime = viewModel.runtimePermissionsFor(type)
        if (runtime != null) {
            permissionLauncher.launch(runtime)
        } else {
            try {
                context.startActivity(viewModel.settingsIntentFor(type))
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No settings page for $type")
                viewModel.refreshPermissions()
            }
        }
    }
    val content = PermissionManagementAnimatedContent(viewModel, handlePermissionRequest)
    Scaffold(topBar = { BackTopAppBar(R.string.permission_management_title, navHostController) }) { padding ->
        AnimatedContent(
            targetState = uiState,
            contentKey = { state ->
                when {
                    state.isLoading -> 0
                    state.isError -> 1
                    state.allPermissionsGranted -> 2
                    else -> 3
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            label = "permissions"
        ) { state -> content(this, state) }
    }
}

@Composable
internal fun LoadingContent() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
internal fun ErrorContent(error: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(error, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.error)
        Spacer(Modifier.size(16.dp))
        Button(onClick = onRetry) { Text("Retry") }
    }
}

@Composable
internal fun SuccessContent() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(64.dp))
        Spacer(Modifier.size(16.dp))
        Text("All permissions are allowed", style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
    }
}

private fun iconFor(type: PermissionIconType): ImageVector = when (type) {
    PermissionIconType.STORAGE -> Icons.Default.Folder
    PermissionIconType.NOTIFICATION -> Icons.Default.Notifications
    PermissionIconType.BATTERY -> Icons.Default.BatteryChargingFull
    PermissionIconType.ALARM -> Icons.Default.Alarm
    PermissionIconType.HIBERNATION -> Icons.Default.HourglassEmpty
    PermissionIconType.CONTACTS -> Icons.Default.Contacts
    PermissionIconType.CALL_LOGS -> Icons.Default.Call
    PermissionIconType.SMS -> Icons.Default.Sms
}

@Composable
internal fun PermissionsContent(
    permissions: List<PermissionItemUiState>,
    verifyingPermission: PermissionType?,
    onPermissionRequest: (PermissionType) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(permissions, key = { it.type }) { item ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(iconFor(item.iconType), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(16.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.title, style = MaterialTheme.typography.titleMedium)
                        Text(item.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        if (!item.isGranted) {
                            Text(item.warningMessage, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        }
                    }
                    when {
                        item.isVerifying || verifyingPermission == item.type ->
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                        item.isGranted ->
                            Icon(Icons.Default.CheckCircle, contentDescription = item.subtitle, tint = MaterialTheme.colorScheme.primary)
                        else -> OutlinedButton(onClick = { onPermissionRequest(item.type) }) {
                            Text(stringResource(R.string.condensed_wizard_storage_action))
                        }
                    }
                }
            }
        }
    }
}

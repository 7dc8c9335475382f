package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel

/**
 * The contacts backups, grouped by year and month. A small backup opens its preview; a large one
 * opens the restore sheet directly.
 */
@Composable
fun ContactsRestoreScreen(
    navController: NavController,
    viewModel: ContactsRestoreViewModel = hiltViewModel(),
    adViewModel: ContactPreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isConnected = viewModel.isConnected.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val selectedContactFile = remember { mutableStateOf<RestoreItem?>(null) }
    val showRestoreActionsBottomSheet = remember { mutableStateOf(false) }
    val showScrollbar = remember { mutableStateOf(false) }
    val isScrolling = remember { derivedStateOf { listState.isScrollInProgress } }
    val isDraggingScrollbar = remember { mutableStateOf(false) }
    val currentDateLabel = remember { mutableStateOf("") }
    val lastScrollTime: MutableState<Long> = remember { mutableLongStateOf(0L) }
    val showSuccessNotification = remember { mutableStateOf(false) }
    val showDevicesBottomSheet = remember { mutableStateOf(false) }
    val showCancelConfirmationDialog = remember { mutableStateOf(false) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    val contactsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.WRITE_CONTACTS] == true &&
            permissions[Manifest.permission.READ_CONTACTS] == true
        viewModel.onPermissionResult(granted)
        if (!granted) viewModel.showPermissionDialog(Manifest.permission.WRITE_CONTACTS)
    }

    // A finished restore closes the sheet and shows the success note once.
    LaunchedEffect(uiState.value.restoreCompleted) {
        if (uiState.value.restoreCompleted) {
            showRestoreActionsBottomSheet.value = false
            selectedContactFile.value = null
            showSuccessNotification.value = true
            viewModel.clearRestoreCompleted()
        }
    }

    Scaffold(
        topBar = {
            BackTopAppBar(R.string.restore_contacts_title, navController) {
                IconButton(onClick = { showDevicesBottomSheet.value = true }) {
                    Icon(Icons.Default.Devices, contentDescription = stringResource(R.string.restore_select_device))
                }
            }
        }
    ) { padding ->
        ContactsRestoreScreenContent(
            uiState = uiState,
            viewModel = viewModel,
            isConnected = isConnected,
            listState = listState,
            navController = navController,
            coroutineScope = coroutineScope,
            selectedContactFile = selectedContactFile,
            showRestoreActionsBottomSheet = showRestoreActionsBottomSheet,
            showScrollbar = showScrollbar,
            isScrolling = isScrolling,
            isDraggingScrollbar = isDraggingScrollbar,
            currentDateLabel = currentDateLabel,
            lastScrollTime = lastScrollTime,
            showSuccessNotification = showSuccessNotification,
            showDevicesBottomSheet = showDevicesBottomSheet,
            context = context,
            contactsPermissionLauncher = contactsPermissionLauncher,
            interstitialAdUtil = interstitialAdUtil,
            showCancelConfirmationDialog = showCancelConfirmationDialog,
            activity = activity
        )(padding)
    }
}

/**
 * One contacts backup in the list; a tap previews it or opens its restore sheet.
 */
@Composable
internal fun LazyItemScope.RestoreItemRow(
    items: List<RestoreItem>,
    monthGroup: MonthGroup,
    navController: NavController,
    selectedContactFile: MutableState<RestoreItem?>,
    showRestoreActionsBottomSheet: MutableState<Boolean>,
    item: RestoreItem
) {
    val content = remember(items, monthGroup, navController) {
        MonthGroupItemContent(items, monthGroup, navController, selectedContactFile, showRestoreActionsBottomSheet)
    }
    with(content) { invoke(items.indexOf(item)) }
}

/**
 * A contacts backup of the list (the last of its month included).
 */
@Composable
internal fun ContactItemCard(item: RestoreItem, isLastItemInMonth: Boolean, onClick: () -> Unit) {
    RestoreItemCard(item = item, onClick = onClick)
}

/**
 * The device filter of the contacts list: all devices, then each backed-up device.
 */
@Composable
internal fun DevicesSheetContent(
    uiState: State<ContactsRestoreUiState>,
    viewModel: ContactsRestoreViewModel,
    showDevicesBottomSheet: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 600.dp)
            .padding(bottom = 32.dp)
    ) {
        Text(
            text = stringResource(R.string.restore_select_device),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { ShowAllDevicesItem(viewModel, uiState, showDevicesBottomSheet) }
            items(uiState.value.devices) { device ->
                ModernDeviceCard(
                    deviceName = device.device?.displayName ?: stringResource(R.string.restore_unknown_device),
                    isCurrentDevice = device.isCurrentDevice,
                    isSelected = uiState.value.selectedDeviceId == device.device?.deviceID,
                    isShowAll = false,
                    onClick = remember(device, viewModel) {
                        DeviceSelectedAction(device, viewModel, showDevicesBottomSheet)
                    }
                )
            }
            uiState.value.devicesError?.let { error ->
                item { ErrorItemContent(error)(this) }
            }
        }
    }
}

/**
 * The sheet's drag handle, shown only while the sheet can be dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RestoreActionsDragHandle(uiState: State<ContactsRestoreUiState>) {
    if (!uiState.value.isRestoring) {
        BottomSheetDefaults.DragHandle()
    }
}

package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteSmsPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel
import com.obrono.gcloudbackup.util.DefaultSmsAppManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import timber.log.Timber

/**
 * The message backups, grouped by year and month. A small backup opens its preview; a large one
 * (or the row's menu) opens the restore sheet. Writing messages needs READ_SMS and the default
 * SMS app role, which the view model asks for and this screen obtains.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesRestoreScreen(
    navController: NavController,
    viewModel: MessagesRestoreViewModel = hiltViewModel(),
    adViewModel: ContactPreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isConnected = viewModel.isConnected.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val selectedMessageFile = remember { mutableStateOf<RestoreItem?>(null) }
    val showRestoreActionsBottomSheet = remember { mutableStateOf(false) }
    val showDevicesBottomSheet = remember { mutableStateOf(false) }
    val showCancelConfirmationDialog = remember { mutableStateOf(false) }
    val showSuccessNotification = remember { mutableStateOf(false) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(Unit) { interstitialAdUtil.loadInterstitialAd(context) }

    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.READ_SMS] == true
        viewModel.onPermissionResult(granted)
        if (granted) {
            selectedMessageFile.value?.let { viewModel.startSingleRestore(it.id) }
        } else {
            viewModel.showPermissionDialog(Manifest.permission.READ_SMS)
        }
    }

    // Return from the default-SMS-app request: the role is read back from the system.
    val setDefaultSmsAppLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.onDefaultSmsAppResult(DefaultSmsAppManager.isDefaultSmsApp(context))
    }

    val restoreDefaultSmsAppLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.restoreDefaultSmsApp()
    }

    // Back from the system settings the default-SMS status is read again.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && uiState.value.showSmsAppInstructionsDialog) {
                viewModel.refreshDefaultSmsAppStatus()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A row's menu chooses the file through the view model; the sheet follows it.
    LaunchedEffect(uiState.value.selectedMessageFile) {
        val chosen = uiState.value.selectedMessageFile
        if (chosen != null && !showRestoreActionsBottomSheet.value) {
            selectedMessageFile.value = chosen
            showRestoreActionsBottomSheet.value = true
        }
    }

    // A finished restore closes the sheet and shows the success note once, after the offer to
    // give the default SMS role back has been answered; the restore state is then cleared so the
    // next file starts afresh.
    LaunchedEffect(uiState.value.restoreCompleted, uiState.value.showRestoreDefaultSmsAppDialog) {
        if (uiState.value.restoreCompleted && !uiState.value.showRestoreDefaultSmsAppDialog) {
            showRestoreActionsBottomSheet.value = false
            selectedMessageFile.value = null
            showSuccessNotification.value = true
            viewModel.clearRestoreState()
        }
    }

    Scaffold(
        topBar = {
            BackTopAppBar(R.string.restore_messages_title, navController) {
                IconButton(onClick = { showDevicesBottomSheet.value = true }) {
                    Icon(Icons.Default.Devices, contentDescription = stringResource(R.string.restore_select_device))
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            val state = uiState.value
            NoInternetBanner(visible = !isConnected.value, modifier = Modifier.align(Alignment.TopCenter))
            AnimatedErrorMessage(
                errorMessage = state.error?.let { ErrorInfo(type = ErrorType.UNKNOWN_ERROR, message = it) },
                onDismiss = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = if (!isConnected.value) 48.dp else 16.dp)
            )
            when {
                state.isLoading -> RestoreScreenSkeletonLoader(modifier = Modifier.align(Alignment.TopCenter))
                state.items.isEmpty() -> EmptyStateView(
                    icon = Icons.AutoMirrored.Filled.Message,
                    title = stringResource(R.string.restore_messages_empty_title),
                    message = if (state.selectedDeviceId != null) {
                        stringResource(R.string.restore_messages_empty_device_selected)
                    } else {
                        stringResource(R.string.restore_messages_empty_no_device)
                    },
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> MessagesRestoreList(
                    items = state.items,
                    listState = listState,
                    navController = navController,
                    viewModel = viewModel,
                    selectedMessageFile = selectedMessageFile,
                    showRestoreActionsBottomSheet = showRestoreActionsBottomSheet
                )
            }
            SlideInNotification(
                isVisible = showSuccessNotification.value,
                onDismiss = { showSuccessNotification.value = false },
                message = stringResource(R.string.messages_restored_successfully),
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    val state = uiState.value

    if (showRestoreActionsBottomSheet.value && selectedMessageFile.value != null) {
        val busy = state.isRestoring || state.isPreparing
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { !(uiState.value.isRestoring || uiState.value.isPreparing) }
        )
        ModalBottomSheet(
            onDismissRequest = {
                // Outside taps and back presses are ignored while a restore runs.
                if (!busy) {
                    showRestoreActionsBottomSheet.value = false
                    selectedMessageFile.value = null
                    viewModel.clearRestoreState()
                }
            },
            sheetState = sheetState,
            dragHandle = { if (!busy) BottomSheetDefaults.DragHandle() }
        ) {
            val content = remember(viewModel, selectedMessageFile) {
                MessagesRestoreSmsSheetContent(
                    context = context,
                    smsPermissionLauncher = smsPermissionLauncher,
                    interstitialAdUtil = interstitialAdUtil,
                    viewModel = viewModel,
                    selectedMessageFile = selectedMessageFile,
                    uiState = uiState,
                    showCancelConfirmationDialog = showCancelConfirmationDialog
                )
            }
            with(content) { Content() }
        }
    }

    if (showDevicesBottomSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showDevicesBottomSheet.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            RestoreDevicesSheetBody(
                devices = state.devices,
                selectedDeviceId = state.selectedDeviceId,
                isLoadingDevices = state.isLoadingDevices,
                devicesError = state.devicesError,
                onShowAll = {
                    viewModel.onShowAllSelected()
                    showDevicesBottomSheet.value = false
                },
                onSelectDevice = { deviceId ->
                    viewModel.onDeviceSelected(deviceId)
                    showDevicesBottomSheet.value = false
                }
            )
        }
    }

    if (showCancelConfirmationDialog.value) {
        AlertDialog(
            onDismissRequest = { showCancelConfirmationDialog.value = false },
            title = { Text(stringResource(R.string.cancel_restore_title)) },
            text = { Text(stringResource(R.string.cancel_restore_message)) },
            confirmButton = { MessagesRestoreCancelConfirmButton(viewModel, showCancelConfirmationDialog).Content() },
            dismissButton = { MessagesRestoreCancelDismissButton(showCancelConfirmationDialog).Content() }
        )
    }

    if (state.restoreError != null && !showRestoreActionsBottomSheet.value) {
        AlertDialog(
            onDismissRequest = { viewModel.clearRestoreError() },
            title = { Text(stringResource(R.string.error_title)) },
            text = { Text(state.restoreError) },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = { viewModel.clearRestoreError() }) {
                    Text(stringResource(R.string.dialog_ok))
                }
            }
        )
    }

    if (state.showDefaultSmsAppDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.default_sms_app_dialog_title),
            message = stringResource(R.string.default_sms_app_dialog_message),
            onConfirm = {
                viewModel.hideDefaultSmsAppDialog()
                try {
                    setDefaultSmsAppLauncher.launch(DefaultSmsAppManager.createSetDefaultSmsAppIntent(context))
                } catch (e: Exception) {
                    Timber.e(e, "Failed to launch default SMS app request")
                    viewModel.showSmsAppInstructionsDialog()
                }
            },
            onDismiss = { viewModel.onDefaultSmsAppResult(false) }
        )
    }

    if (state.showRestoreDefaultSmsAppDialog && !state.isRestoring) {
        ConfirmationDialog(
            title = stringResource(R.string.restore_default_sms_app_title),
            message = stringResource(R.string.restore_default_sms_app_message),
            confirmText = stringResource(R.string.restore_default_sms_yes),
            dismissText = stringResource(R.string.restore_default_sms_keep),
            onConfirm = {
                val intent = DefaultSmsAppManager.createRestoreDefaultSmsAppIntent(context, state.previousDefaultSmsApp)
                viewModel.hideRestoreDefaultSmsAppDialog()
                if (intent != null) restoreDefaultSmsAppLauncher.launch(intent) else viewModel.restoreDefaultSmsApp()
            },
            onDismiss = { viewModel.hideRestoreDefaultSmsAppDialog() }
        )
    }

    if (state.showSmsAppInstructionsDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.change_sms_app_title),
            message = stringResource(R.string.change_sms_app_message),
            confirmText = stringResource(R.string.change_sms_app_open_settings),
            dismissText = stringResource(R.string.action_close),
            onConfirm = {
                try {
                    context.startActivity(
                        DefaultSmsAppManager.createFallbackSmsSettingsIntent()
                            ?: Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Failed to open SMS app settings")
                    viewModel.hideSmsAppInstructionsDialog()
                }
            },
            onDismiss = { viewModel.hideSmsAppInstructionsDialog() }
        )
    }

    state.visiblePermissionDialogQueue.reversed().forEach { permission ->
        PermissionDialog(
            permissionTextProvider = WriteSmsPermissionTextProvider(context),
            isPermanentlyDeclined = activity?.shouldShowRequestPermissionRationale(permission) != true,
            onDismiss = { viewModel.dismissDialog() },
            onOkClick = {
                viewModel.dismissDialog()
                smsPermissionLauncher.launch(arrayOf(Manifest.permission.READ_SMS))
            },
            onGoToAppSettingsClick = {
                viewModel.dismissDialog()
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                )
            }
        )
    }
}

/** The backups by year (newest first), then month (newest first), then date (newest first). */
@Composable
private fun MessagesRestoreList(
    items: List<RestoreItem>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    navController: NavController,
    viewModel: MessagesRestoreViewModel,
    selectedMessageFile: MutableState<RestoreItem?>,
    showRestoreActionsBottomSheet: MutableState<Boolean>
) {
    val grouped = remember(items) {
        items.groupBy { extractYearFromItem(it) }
            .toSortedMap(compareByDescending { it })
            .mapValues { (_, yearItems) ->
                yearItems.groupBy { extractMonthFromItem(it) }
                    .map { (month, monthItems) ->
                        MonthGroup(
                            month = month.first,
                            monthNumber = month.second,
                            items = monthItems.sortedWith(MessagesRestoreItemDateComparator())
                        )
                    }
                    .sortedWith(MessagesRestoreMonthComparator())
            }
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        grouped.forEach { (year, months) ->
            item(key = "year_header_$year") { YearHeader(year) }
            months.forEach { monthGroup ->
                item(key = "month_header_${year}_${monthGroup.monthNumber}") { MonthHeader(monthGroup) }
                items(
                    count = monthGroup.items.size,
                    key = MessagesRestoreItemKey(
                        key = { index, item -> "item_${year}_${monthGroup.monthNumber}_${item.id}_$index" },
                        items = monthGroup.items
                    ),
                    contentType = MessagesRestoreContentTypeKey(monthGroup.items)
                ) { index ->
                    val rowContent = remember(monthGroup, navController, viewModel) {
                        MessagesRestoreItemContent(
                            items = monthGroup.items,
                            monthGroup = monthGroup,
                            navController = navController,
                            viewModel = viewModel,
                            selectedMessageFile = selectedMessageFile,
                            showRestoreActionsBottomSheet = showRestoreActionsBottomSheet
                        )
                    }
                    with(rowContent) { Content(index) }
                }
            }
        }
    }
}

/** Opening a message backup: the preview for a small one, the restore sheet for a large one. */
@Suppress("FunctionName")
internal fun MessagesRestoreItemOpenAction(
    item: RestoreItem,
    navController: NavController,
    selectedMessageFile: MutableState<RestoreItem?>,
    showRestoreActionsBottomSheet: MutableState<Boolean>
): () -> Unit = MessageFileClickAction(item, navController, selectedMessageFile, showRestoreActionsBottomSheet)

/** The row's menu: the file becomes the one to restore, which opens the restore sheet. */
@Suppress("FunctionName")
internal fun MessagesRestoreItemMoreAction(viewModel: MessagesRestoreViewModel, item: RestoreItem): () -> Unit = {
    viewModel.clearRestoreState()
    viewModel.setSelectedMessageFile(item)
}

/** A message backup of the list, with its menu button. */
@Composable
internal fun MessageItemCard(item: RestoreItem, isLast: Boolean, onOpenClick: () -> Unit, onMoreClick: () -> Unit) {
    RestoreItemCard(
        item = item,
        onClick = onOpenClick,
        trailing = {
            IconButton(onClick = onMoreClick) {
                Icon(
                    Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.restore_more_actions),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}

package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Deselect
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteSmsPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewAdViewModel
import com.obrono.gcloudbackup.util.DefaultSmsAppManager
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import timber.log.Timber

/**
 * The conversations of one messages backup: searchable and selectable, with restore of all or of
 * the selected threads. A thread opens its messages. Writing messages needs READ_SMS and the
 * default SMS app role.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagePreviewScreen(
    navController: NavController,
    fileId: Long,
    fileName: String,
    fileSizeBytes: Long,
    viewModel: MessagePreviewViewModel = hiltViewModel(),
    adViewModel: MessagePreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val searchQuery = remember { mutableStateOf("") }
    val showCancelConfirmation = remember { mutableStateOf(false) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(fileId) {
        viewModel.init(fileId, fileName, fileSizeBytes)
        interstitialAdUtil.loadInterstitialAd(context)
    }

    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.READ_SMS] == true
        if (granted) {
            viewModel.setRestoreRequested(true)
            viewModel.onPermissionResult(true)
        } else {
            viewModel.showPermissionDialog(Manifest.permission.READ_SMS)
        }
    }

    // Back from the role request the status is read from the system.
    val setDefaultSmsAppLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.hideDefaultSmsAppDialog()
        viewModel.onDefaultSmsAppResult(DefaultSmsAppManager.isDefaultSmsApp(context))
    }

    val restoreDefaultSmsAppLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.restoreDefaultSmsApp()
    }

    // Back from the system settings a pending restore may continue.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && uiState.value.restoreRequested && !uiState.value.isRestoring) {
                viewModel.refreshDefaultSmsAppStatus()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val filteredThreads = remember(uiState.value.messageThreads, searchQuery.value) {
        val query = searchQuery.value.trim()
        if (query.isEmpty()) {
            uiState.value.messageThreads
        } else {
            uiState.value.messageThreads.filter { thread ->
                thread.displayName.contains(query, ignoreCase = true) ||
                    thread.address.contains(query) ||
                    thread.lastMessageBody.contains(query, ignoreCase = true)
            }
        }
    }

    Scaffold(
        topBar = {
            MessagePreviewTopBar(
                uiState = uiState,
                viewModel = viewModel,
                navController = navController,
                filteredThreads = filteredThreads,
                searchQuery = searchQuery
            )
        }
    ) { padding ->
        MessagePreviewScreenContent(
            filteredThreads = filteredThreads,
            viewModel = viewModel,
            navController = navController,
            uiStateDelegate = uiState,
            searchQueryDelegate = searchQuery,
            context = context,
            smsPermissionLauncher = smsPermissionLauncher,
            interstitialAdUtil = interstitialAdUtil,
            fileId = fileId
        )(padding)
    }

    val state = uiState.value

    if (state.showRestoreProgressDialog && (state.isRestoring || state.restoreProgress != null)) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                if (state.restoreCompleted && !state.isRestoring) {
                    TextButton(onClick = { viewModel.clearRestoreCompleted() }) {
                        Text(stringResource(R.string.dialog_ok))
                    }
                }
            },
            text = {
                Column {
                    RestoreProgressDialogCardContent(
                        restoreError = state.restoreError,
                        onDismiss = { viewModel.clearRestoreState() },
                        onRetry = {
                            viewModel.clearRestoreError()
                            viewModel.startRestoreWithDialog(fileId)
                        },
                        isRestoring = state.isRestoring,
                        restoreProgress = state.restoreProgress,
                        onCancel = {
                            // The restore holds while the user decides.
                            viewModel.pauseRestore()
                            showCancelConfirmation.value = true
                        }
                    )(this)
                }
            }
        )
    }

    if (showCancelConfirmation.value) {
        AlertDialog(
            onDismissRequest = {
                showCancelConfirmation.value = false
                viewModel.resumeRestore()
            },
            title = { Text(stringResource(R.string.restore_cancel_title)) },
            text = { Text(stringResource(R.string.restore_cancel_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showCancelConfirmation.value = false
                    viewModel.resumeRestore()
                    viewModel.cancelRestore()
                }) { Text(stringResource(R.string.restore_cancel_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showCancelConfirmation.value = false
                    viewModel.resumeRestore()
                }) { Text(stringResource(R.string.restore_cancel_dismiss)) }
            }
        )
    }

    // A cancel reported as an error is not shown as one.
    val restoreError = state.restoreError
    if (restoreError != null && restoreError != "Restore cancelled") {
        AlertDialog(
            onDismissRequest = { viewModel.clearRestoreError() },
            title = { Text(stringResource(R.string.error_title)) },
            text = { Text(restoreError) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearRestoreError() }) { Text(stringResource(R.string.dialog_ok)) }
            }
        )
    }

    if (state.showDefaultSmsAppDialog) {
        ConfirmationDialog(
            title = stringResource(R.string.default_sms_app_dialog_title),
            message = stringResource(R.string.default_sms_app_dialog_message),
            onConfirm = {
                try {
                    setDefaultSmsAppLauncher.launch(DefaultSmsAppManager.createSetDefaultSmsAppIntent(context))
                } catch (e: Exception) {
                    Timber.e(e, "Failed to launch default SMS app request")
                    viewModel.hideDefaultSmsAppDialog()
                    viewModel.showSmsAppInstructionsDialog()
                }
            },
            onDismiss = {
                viewModel.hideDefaultSmsAppDialog()
                viewModel.setRestoreRequested(false)
            }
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
                viewModel.hideSmsAppInstructionsDialog()
                try {
                    context.startActivity(
                        DefaultSmsAppManager.createFallbackSmsSettingsIntent()
                            ?: Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Failed to open SMS app settings")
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

/** Title, selection actions and search field of the message preview. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MessagePreviewTopBar(
    uiState: State<MessagePreviewUiState>,
    viewModel: MessagePreviewViewModel,
    navController: NavController,
    filteredThreads: List<MessageThread>,
    searchQuery: MutableState<String>
) {
    val state = uiState.value
    val loaded = state.loadState is MessagePreviewLoadState.Success && state.messageThreads.isNotEmpty()
    Column {
        TopAppBar(
            title = {
                if (state.isSelectionMode) {
                    Text(stringResource(R.string.message_preview_selected_count, LocaleFormatterUtil.formatNumber(state.selectedCount)))
                } else {
                    Column {
                        Text(
                            text = state.fileName.ifBlank { stringResource(R.string.message_preview_title) },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium
                        )
                        if (state.messageThreads.isNotEmpty()) {
                            Text(
                                text = stringResource(
                                    R.string.message_preview_count,
                                    LocaleFormatterUtil.formatNumber(state.messageThreads.size),
                                    LocaleFormatterUtil.formatNumber(state.messages.size)
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            },
            navigationIcon = {
                if (state.isSelectionMode) {
                    IconButton(onClick = { viewModel.toggleSelectionMode() }) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.message_exit_selection))
                    }
                } else {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            },
            actions = {
                if (loaded) {
                    if (state.isSelectionMode) {
                        if (state.allSelected) {
                            IconButton(onClick = { viewModel.deselectAllThreads() }) {
                                Icon(Icons.Default.Deselect, contentDescription = stringResource(R.string.message_deselect_all))
                            }
                        } else {
                            IconButton(onClick = { viewModel.selectAllThreads() }) {
                                Icon(Icons.Default.SelectAll, contentDescription = stringResource(R.string.message_select_all))
                            }
                        }
                    } else {
                        IconButton(onClick = {
                            // The search field is hidden while selecting, so its query is cleared.
                            searchQuery.value = ""
                            viewModel.toggleSelectionMode()
                        }) {
                            Icon(Icons.Default.Checklist, contentDescription = stringResource(R.string.message_select_mode))
                        }
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                titleContentColor = MaterialTheme.colorScheme.onSurface
            )
        )
        if (loaded && !state.isSelectionMode) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text(stringResource(R.string.message_search_placeholder)) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                ),
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchQuery.value.isNotEmpty()) {
                        IconButton(onClick = { searchQuery.value = "" }) {
                            Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.message_search_clear))
                        }
                    }
                }
            )
        }
    }
}

/**
 * The restore button of the message preview: all threads, or the selected ones (counting their
 * messages) in selection mode.
 */
internal class MessagePreviewRestoreButton(
    private val viewModel: MessagePreviewViewModel,
    private val context: Context,
    private val smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val fileId: Long,
    private val uiState: State<MessagePreviewUiState>
) {
    @Composable
    operator fun invoke() {
        val state = uiState.value
        val enabled = !state.isRestoring && (!state.isSelectionMode || state.selectedCount > 0)
        Button(
            onClick = {
                onRestoreClick(
                    viewModel = viewModel,
                    context = context,
                    smsPermissionLauncher = smsPermissionLauncher,
                    interstitialAdUtil = interstitialAdUtil,
                    fileId = fileId
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(56.dp),
            enabled = enabled,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            Text(
                text = if (state.isSelectionMode) {
                    stringResource(
                        R.string.message_preview_restore_selected,
                        LocaleFormatterUtil.formatNumber(state.selectedMessagesCount)
                    )
                } else {
                    stringResource(R.string.message_preview_restore_all)
                },
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
            )
        }
    }
}

@Composable
internal fun MessageNoSearchResultsView(searchQuery: String) = NoSearchResultsView(query = searchQuery)

/**
 * The (filtered) threads. In selection mode a tap toggles a thread; otherwise it opens the
 * thread, and a long press starts selecting with it. Selection works on positions in
 * [messageThreads].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageListView(
    filteredThreads: List<MessageThread>,
    messageThreads: List<MessageThread>,
    fileInfo: String,
    searchQuery: String,
    isSelectionMode: Boolean,
    selectedThreadIndices: Set<Int>,
    onThreadClick: (MessageThread) -> Unit,
    onThreadLongPress: (Int) -> Unit,
    onToggleSelection: (Int) -> Unit
) {
    val positions = remember(messageThreads) {
        java.util.IdentityHashMap<MessageThread, Int>(messageThreads.size).apply {
            messageThreads.forEachIndexed { index, thread -> put(thread, index) }
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (searchQuery.isEmpty()) {
            item {
                Text(
                    text = fileInfo,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        items(filteredThreads) { thread ->
            val index = positions[thread] ?: return@items
            MessageThreadCard(
                thread = thread,
                isSelectionMode = isSelectionMode,
                isSelected = index in selectedThreadIndices,
                onClick = { if (isSelectionMode) onToggleSelection(index) else onThreadClick(thread) },
                onLongClick = { if (!isSelectionMode) onThreadLongPress(index) }
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageThreadCard(
    thread: MessageThread,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
            else MaterialTheme.colorScheme.surface
        )
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isSelectionMode) {
                Icon(
                    imageVector = if (isSelected) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(12.dp))
            }
            val name = thread.displayName.ifBlank { thread.address }
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = name.take(1).uppercase(),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = name,
                        modifier = Modifier.weight(1f),
                        fontWeight = if (thread.unreadCount > 0) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = DateUtils.getRelativeTimeSpanString(
                            thread.lastMessageDate,
                            System.currentTimeMillis(),
                            DateUtils.DAY_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE
                        ).toString(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(
                    text = thread.lastMessageBody,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = stringResource(R.string.message_thread_count, LocaleFormatterUtil.formatNumber(thread.messageCount)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

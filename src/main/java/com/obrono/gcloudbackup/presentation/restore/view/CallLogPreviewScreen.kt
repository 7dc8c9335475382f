package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Deselect
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhoneForwarded
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Voicemail
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteCallLogPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.CallType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.util.MemoryUtils
import timber.log.Timber
import java.util.IdentityHashMap

/** The call-log permissions a restore writes with. */
private val CALL_LOG_RESTORE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_CALL_LOG,
    Manifest.permission.READ_CALL_LOG
)

/**
 * The entries of one call-log backup: searchable, filterable by call type and selectable, with
 * restore of all, of the filtered or of the selected entries.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallLogPreviewScreen(
    navController: NavController,
    fileId: Long,
    fileName: String,
    fileSizeBytes: Long,
    viewModel: CallLogPreviewViewModel = hiltViewModel(),
    adViewModel: CallLogPreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val searchQuery = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf(CallLogFilter.ALL) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showCancelConfirmation = remember { mutableStateOf(false) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(fileId) {
        viewModel.init(fileId, fileName, fileSizeBytes)
        interstitialAdUtil.loadInterstitialAd(context)
    }

    val callLogPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = CALL_LOG_RESTORE_PERMISSIONS.all { permissions[it] == true }
        Timber.d("CallLogPreviewScreen: permission result granted=$granted")
        viewModel.onPermissionResult(granted)
        if (!granted) viewModel.showPermissionDialog(Manifest.permission.WRITE_CALL_LOG)
    }

    // Positions in callLogs of the entries that pass the filter and the search; the selection
    // works on these positions.
    val filteredIndices = remember(uiState.value.callLogs, selectedFilter.value, searchQuery.value) {
        uiState.value.callLogs.withIndex()
            .filter { (_, log) -> log.matches(selectedFilter.value) && log.matches(searchQuery.value) }
            .map { it.index }
            .toSet()
    }
    val filteredCallLogs = remember(filteredIndices, uiState.value.callLogs) {
        uiState.value.callLogs.filterIndexed { index, _ -> index in filteredIndices }
    }

    Scaffold(
        topBar = {
            CallLogPreviewContent(
                uiState = uiState,
                viewModel = viewModel,
                navController = navController,
                filteredIndices = filteredIndices,
                showFilterBottomSheet = showFilterBottomSheet,
                selectedFilter = selectedFilter,
                searchQuery = searchQuery
            )()
        }
    ) { padding ->
        CallLogPreviewScreenContent(
            filteredCallLogs = filteredCallLogs,
            uiState = uiState,
            viewModel = viewModel,
            searchQuery = searchQuery,
            selectedFilter = selectedFilter,
            context = context,
            callLogPermissionLauncher = callLogPermissionLauncher,
            interstitialAdUtil = interstitialAdUtil,
            fileId = fileId
        )(padding)
    }

    if (showFilterBottomSheet.value) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showFilterBottomSheet.value = false },
            sheetState = sheetState,
            dragHandle = { CallLogPreviewDragHandle() }
        ) {
            CallLogFilterSheetContent(uiState, selectedFilter, showFilterBottomSheet)
        }
    }

    val state = uiState.value
    if (state.showRestoreProgressDialog &&
        (state.isRestoring || state.restoreError != null || state.restoreCompleted)
    ) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                if (state.restoreCompleted && !state.isRestoring) {
                    TextButton(onClick = { viewModel.clearRestoreState() }) {
                        with(CallLogPreviewOkLabel) { invoke() }
                    }
                }
            },
            text = {
                Column {
                    CallLogRestoreProgressDialogBody(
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
            title = { CallLogPreviewCancelTitle() },
            text = { CallLogPreviewCancelMessage() },
            confirmButton = {
                TextButton(onClick = {
                    showCancelConfirmation.value = false
                    viewModel.resumeRestore()
                    viewModel.cancelRestore()
                }) { with(CallLogPreviewCancelConfirmLabel) { invoke() } }
            },
            dismissButton = {
                TextButton(onClick = {
                    showCancelConfirmation.value = false
                    viewModel.resumeRestore()
                }) { with(CallLogPreviewCancelDismissLabel) { invoke() } }
            }
        )
    }

    state.selectedCallLogForDetail?.let { callLog ->
        AlertDialog(
            onDismissRequest = { viewModel.clearSelectedCallLog() },
            title = { Text(callLog.displayName.ifBlank { callLog.phoneNumber }) },
            text = { CallLogDetailText(callLog) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSelectedCallLog() }) {
                    with(CallLogPreviewCloseLabel) { invoke() }
                }
            }
        )
    }

    // The head of the queue is composed last, so it is the one in front.
    state.visiblePermissionDialogQueue.reversed().forEach { permission ->
        PermissionDialog(
            permissionTextProvider = WriteCallLogPermissionTextProvider(context),
            isPermanentlyDeclined = activity?.shouldShowRequestPermissionRationale(permission) != true,
            onDismiss = { viewModel.dismissDialog() },
            onOkClick = {
                viewModel.dismissDialog()
                callLogPermissionLauncher.launch(CALL_LOG_RESTORE_PERMISSIONS)
            },
            onGoToAppSettingsClick = {
                viewModel.dismissDialog()
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                )
            }
        )
    }
}

/** Whether this entry belongs under [filter]; CANCELLED covers the rejected calls. */
internal fun PreviewCallLog.matches(filter: CallLogFilter): Boolean = when (filter) {
    CallLogFilter.ALL -> true
    CallLogFilter.INCOMING -> callType == CallType.INCOMING
    CallLogFilter.OUTGOING -> callType == CallType.OUTGOING
    CallLogFilter.MISSED -> callType == CallType.MISSED
    CallLogFilter.CANCELLED -> callType == CallType.REJECTED
    CallLogFilter.VOICEMAIL -> callType == CallType.VOICEMAIL
    CallLogFilter.BLOCKED -> callType == CallType.BLOCKED
    CallLogFilter.ANSWERED_EXTERNALLY -> callType == CallType.ANSWERED_EXTERNALLY
}

/** Search on name and number; digits of the query also match a formatted number. */
internal fun PreviewCallLog.matches(query: String): Boolean {
    val q = query.trim()
    if (q.isEmpty()) return true
    if (displayName.contains(q, ignoreCase = true) || phoneNumber.contains(q)) return true
    val digits = q.filter { it.isDigit() }
    return digits.isNotEmpty() && phoneNumber.filter { it.isDigit() }.contains(digits)
}

/** "name • size" line above the list. */
internal fun formatFileInfo(fileName: String, fileSize: Long): String =
    "$fileName • ${MemoryUtils.formatBytes(fileSize)}"

/**
 * Restore from the preview: with the call-log permissions held, the restore of the selection,
 * the filtered entries or the whole backup starts after the interstitial (at once when none is
 * ready); otherwise the permissions are requested.
 */
internal fun callLogPreviewScreenOnRestoreClick(
    context: Context,
    callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    interstitialAdUtil: InterstitialAdUtil,
    filteredCallLogs: List<PreviewCallLog>,
    viewModel: CallLogPreviewViewModel,
    fileId: Long,
    selectedFilter: MutableState<CallLogFilter>
) {
    val granted = CALL_LOG_RESTORE_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (!granted) {
        callLogPermissionLauncher.launch(CALL_LOG_RESTORE_PERMISSIONS)
        return
    }
    // The filtered list (type filter and search) is passed on; when it holds every entry the view
    // model restores the whole backup file instead.
    Timber.d("Call log restore requested with filter ${selectedFilter.value}, ${filteredCallLogs.size} entries shown")
    val start = {
        interstitialAdUtil.loadInterstitialAd(context)
        viewModel.startRestoreWithDialog(fileId, filteredCallLogs)
    }
    val activity = context as? Activity
    if (activity == null) {
        start()
    } else {
        interstitialAdUtil.showInterstitialAd(
            activity,
            onAdShown = { Timber.d("Interstitial ad shown before call log restore") },
            onAdDismissed = start
        )
    }
}

/** The bottom section under the list: the restore button. */
@Composable
internal fun CallLogPreviewBottomSection(
    filteredCallLogs: List<PreviewCallLog>,
    context: Context,
    callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    interstitialAdUtil: InterstitialAdUtil,
    viewModel: CallLogPreviewViewModel,
    fileId: Long,
    uiState: State<CallLogPreviewUiState>,
    selectedFilter: MutableState<CallLogFilter>
) {
    CallLogPreviewRestoreButtonContent(
        filteredCallLogs = filteredCallLogs,
        context = context,
        callLogPermissionLauncher = callLogPermissionLauncher,
        interstitialAdUtil = interstitialAdUtil,
        viewModel = viewModel,
        fileId = fileId,
        uiState = uiState,
        selectedFilter = selectedFilter
    )()
}

@Composable
internal fun CallLogPreviewTitle(uiState: State<CallLogPreviewUiState>) {
    val state = uiState.value
    if (state.isSelectionMode) {
        Text(
            text = stringResource(R.string.calllog_preview_selected_count, LocaleFormatterUtil.formatNumber(state.selectedCount)),
            style = MaterialTheme.typography.titleMedium
        )
    } else {
        Column {
            Text(
                text = state.fileName.ifBlank { stringResource(R.string.calllog_preview_title) },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium
            )
            if (state.callLogs.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.calllog_preview_count, LocaleFormatterUtil.formatNumber(state.callLogs.size)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/** Back arrow, or a close button that leaves selection mode. */
@Composable
internal fun CallLogPreviewNavigationIcon(
    uiState: State<CallLogPreviewUiState>,
    viewModel: CallLogPreviewViewModel,
    navController: NavController
) {
    if (uiState.value.isSelectionMode) {
        IconButton(onClick = { viewModel.toggleSelectionMode() }) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.calllog_exit_selection))
        }
    } else {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
    }
}

@Composable
internal fun CallLogPreviewSelectionIcon(isAllSelected: Boolean) {
    if (isAllSelected) {
        Icon(Icons.Default.Deselect, contentDescription = stringResource(R.string.calllog_deselect_all))
    } else {
        Icon(Icons.Default.SelectAll, contentDescription = stringResource(R.string.calllog_select_all))
    }
}

/** Filter icon, tinted while a filter other than ALL is active. */
@Composable
internal fun CallLogPreviewFilterIcon(selectedFilter: MutableState<CallLogFilter>) {
    Icon(
        Icons.Default.FilterList,
        contentDescription = stringResource(R.string.calllog_filter),
        tint = if (selectedFilter.value != CallLogFilter.ALL) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurface
    )
}

/** Icon of the button that enters selection mode. */
@Composable
internal fun CallLogPreviewSelectModeIcon() = CallLogPreviewSelectModeIconContent()

@Composable
internal fun CallLogPreviewPlaceholder() {
    Text(stringResource(R.string.calllog_search_placeholder))
}

@Composable
internal fun CallLogPreviewLeadingIcon() {
    Icon(Icons.Default.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun CallLogPreviewClearIcon() = CallLogPreviewClearSearchIconContent()

@Composable
internal fun CallLogNoSearchResultsView(searchQuery: String) = NoSearchResultsView(query = searchQuery)

@Composable
internal fun CallLogNoFilterResultsView(filter: CallLogFilter) {
    EmptyStateView(
        icon = Icons.Default.SearchOff,
        title = stringResource(R.string.calllog_no_filter_results_title),
        message = stringResource(R.string.calllog_no_filter_results_message, stringResource(filter.labelRes()))
    )
}

internal fun CallLogFilter.labelRes(): Int = when (this) {
    CallLogFilter.ALL -> R.string.preview_filter_all
    CallLogFilter.INCOMING -> R.string.calllog_preview_type_incoming
    CallLogFilter.OUTGOING -> R.string.calllog_preview_type_outgoing
    CallLogFilter.MISSED -> R.string.calllog_preview_type_missed
    CallLogFilter.CANCELLED -> R.string.calllog_filter_cancelled
    CallLogFilter.VOICEMAIL -> R.string.calllog_preview_type_voicemail
    CallLogFilter.BLOCKED -> R.string.calllog_preview_type_blocked
    CallLogFilter.ANSWERED_EXTERNALLY -> R.string.calllog_preview_type_answered_externally
}

/** The filter sheet: one row per call type with its count. */
@Composable
internal fun CallLogFilterSheetContent(
    uiState: State<CallLogPreviewUiState>,
    selectedFilter: MutableState<CallLogFilter>,
    showFilterBottomSheet: MutableState<Boolean>
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Text(
                text = stringResource(R.string.calllog_filter_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        }
        item { with(FilterAllOption(uiState, selectedFilter, showFilterBottomSheet)) { Content() } }
        item { with(FilterIncomingOption(uiState, selectedFilter, showFilterBottomSheet)) { Content() } }
        item { with(FilterOutgoingOption(uiState, selectedFilter, showFilterBottomSheet)) { Content() } }
        item { with(FilterMissedOption(uiState, selectedFilter, showFilterBottomSheet)) { Content() } }
        item { FilterCancelledItem(uiState, selectedFilter, showFilterBottomSheet)(this) }
        item { FilterVoicemailItem(uiState, selectedFilter, showFilterBottomSheet)(this) }
        item { FilterBlockedItem(uiState, selectedFilter, showFilterBottomSheet)(this) }
        item { FilterAnsweredExternallyItem(uiState, selectedFilter, showFilterBottomSheet)(this) }
    }
}

/** One row of the filter sheet: icon, title, count; outlined while selected. */
@Composable
internal fun FilterOptionCard(
    title: String,
    count: Int,
    isSelected: Boolean,
    icon: ImageVector,
    iconColor: Color,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (isSelected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
                else Modifier
            )
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
            else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(iconColor.copy(alpha = 0.15f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(12.dp))
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            Text(
                text = LocaleFormatterUtil.formatNumber(count),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * The (filtered) entries. In selection mode a tap toggles an entry; otherwise a tap opens its
 * details when [onOpenDetail] is given, and a long press starts selecting with that entry.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CallLogListView(
    filteredLogs: List<PreviewCallLog>,
    callLogs: List<PreviewCallLog>,
    fileInfo: String,
    searchQuery: String,
    isSelectionMode: Boolean,
    selectedIndices: Set<Int>,
    onToggleSelectionMode: (Int) -> Unit,
    onToggleSelection: (Int) -> Unit,
    onOpenDetail: ((PreviewCallLog) -> Unit)? = null
) {
    // Entries are matched by identity: ids from a backup need not be unique.
    val positions = remember(callLogs) {
        IdentityHashMap<PreviewCallLog, Int>(callLogs.size).apply {
            callLogs.forEachIndexed { index, log -> put(log, index) }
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
        items(filteredLogs) { log ->
            val index = positions[log] ?: return@items
            CallLogPreviewItem(
                callLog = log,
                isSelectionMode = isSelectionMode,
                isSelected = index in selectedIndices,
                onClick = {
                    when {
                        isSelectionMode -> onToggleSelection(index)
                        onOpenDetail != null -> onOpenDetail(log)
                        else -> onToggleSelectionMode(index)
                    }
                },
                onLongClick = { if (!isSelectionMode) onToggleSelectionMode(index) }
            )
        }
    }
}

internal fun CallType.icon(): ImageVector = when (this) {
    CallType.INCOMING -> Icons.AutoMirrored.Filled.CallReceived
    CallType.OUTGOING -> Icons.AutoMirrored.Filled.CallMade
    CallType.MISSED -> Icons.AutoMirrored.Filled.CallMissed
    CallType.VOICEMAIL -> Icons.Default.Voicemail
    CallType.REJECTED -> Icons.Default.CallEnd
    CallType.BLOCKED -> Icons.Default.Block
    CallType.ANSWERED_EXTERNALLY -> Icons.Default.PhoneForwarded
    CallType.UNKNOWN -> Icons.Default.Phone
}

internal fun CallType.color(): Color = when (this) {
    CallType.INCOMING -> Color(0xFF4CAF50)
    CallType.OUTGOING -> Color(0xFF2196F3)
    CallType.MISSED -> Color(0xFFF44336)
    CallType.VOICEMAIL -> Color(0xFF9C27B0)
    CallType.REJECTED -> Color(0xFFFF9800)
    CallType.BLOCKED -> Color(0xFF757575)
    CallType.ANSWERED_EXTERNALLY -> Color(0xFF009688)
    CallType.UNKNOWN -> Color(0xFF9E9E9E)
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CallLogPreviewItem(
    callLog: PreviewCallLog,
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
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(callLog.callType.color().copy(alpha = 0.15f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(callLog.callType.icon(), contentDescription = null, tint = callLog.callType.color())
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = callLog.displayName.ifBlank { callLog.phoneNumber },
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (callLog.displayName.isNotBlank()) {
                    Text(
                        text = callLog.phoneNumber,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = DateUtils.formatDateTime(
                        context,
                        callLog.date,
                        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                if (callLog.duration > 0) {
                    Text(
                        text = DateUtils.formatElapsedTime(callLog.duration),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/** Body of the details dialog of one entry. */
@Composable
private fun CallLogDetailText(callLog: PreviewCallLog) {
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.calllog_detail_number, callLog.phoneNumber))
        Text(
            stringResource(
                R.string.calllog_detail_type,
                stringResource(
                    when (callLog.callType) {
                        CallType.INCOMING -> R.string.calllog_preview_type_incoming
                        CallType.OUTGOING -> R.string.calllog_preview_type_outgoing
                        CallType.MISSED -> R.string.calllog_preview_type_missed
                        CallType.VOICEMAIL -> R.string.calllog_preview_type_voicemail
                        CallType.REJECTED -> R.string.calllog_filter_cancelled
                        CallType.BLOCKED -> R.string.calllog_preview_type_blocked
                        CallType.ANSWERED_EXTERNALLY -> R.string.calllog_preview_type_answered_externally
                        CallType.UNKNOWN -> R.string.calllog_preview_type_unknown
                    }
                )
            )
        )
        Text(
            stringResource(
                R.string.calllog_detail_date,
                DateUtils.formatDateTime(
                    context,
                    callLog.date,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR
                )
            )
        )
        Text(stringResource(R.string.calllog_detail_duration, DateUtils.formatElapsedTime(callLog.duration)))
    }
}

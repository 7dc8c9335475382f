package com.obrono.gcloudbackup.presentation.restore.view

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Deselect
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import com.obrono.gcloudbackup.util.MemoryUtils

/**
 * The backed-up songs, by year and month. A tap opens a song's actions (restore, download,
 * share); a long press or the menu starts selecting, and the selection has batch actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusicRestoreScreen(
    navController: NavController,
    viewModel: MusicRestoreViewModel = hiltViewModel(),
    adViewModel: ContactPreviewAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isConnected = viewModel.isConnected.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val selectedMusic = remember { mutableStateOf<RestoreItem?>(null) }
    val showMusicActionsBottomSheet = remember { mutableStateOf(false) }
    val showDevicesBottomSheet = remember { mutableStateOf(false) }
    val showScrollbar = remember { mutableStateOf(false) }
    val isScrolling = remember { derivedStateOf { listState.isScrollInProgress } }
    val isDraggingScrollbar = remember { mutableStateOf(false) }
    val currentDateLabel = remember { mutableStateOf("") }
    val lastScrollTime: MutableState<Long> = remember { mutableLongStateOf(0L) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(Unit) { interstitialAdUtil.loadInterstitialAd(context) }

    LaunchedEffect(uiState.value.showMaxSelectionToast) {
        if (uiState.value.showMaxSelectionToast) {
            Toast.makeText(context, context.getString(R.string.restore_max_selection_reached), Toast.LENGTH_SHORT).show()
            viewModel.onMaxSelectionToastShown()
        }
    }

    Scaffold(
        topBar = {
            val state = uiState.value
            FileRestoreTopBar(
                titleRes = R.string.restore_music_title,
                navController = navController,
                isMultiSelectionMode = state.isMultiSelectionMode,
                selectedCount = state.selectedCount,
                allSelected = state.items.isNotEmpty() && state.selectedCount >= state.items.size,
                onCloseSelection = { viewModel.disableMultiSelectionMode() },
                onSelectAll = { viewModel.selectAll() },
                onDeselectAll = { viewModel.deselectAll() },
                onDevices = { showDevicesBottomSheet.value = true }
            )
        },
        bottomBar = {
            val state = uiState.value
            SelectionActionsBar(
                visible = state.isMultiSelectionMode && state.selectedCount > 0,
                selectedCount = state.selectedCount,
                totalSize = state.totalSize,
                onActions = { showMusicActionsBottomSheet.value = true }
            )
        }
    ) { padding ->
        MusicRestoreScreenContent(
            uiState = uiState,
            viewModel = viewModel,
            isConnected = isConnected,
            listState = listState,
            selectedMusic = selectedMusic,
            showMusicActionsBottomSheet = showMusicActionsBottomSheet,
            coroutineScope = coroutineScope,
            showScrollbar = showScrollbar,
            isScrolling = isScrolling,
            isDraggingScrollbar = isDraggingScrollbar,
            currentDateLabel = currentDateLabel,
            lastScrollTime = lastScrollTime,
            interstitialAdUtil = interstitialAdUtil,
            context = context,
            showDevicesBottomSheet = showDevicesBottomSheet
        )(padding)
    }
}

/**
 * The backed-up documents, by year and month. A tap opens a document's actions (restore,
 * download, share); a long press or the menu starts selecting, and the selection has batch
 * actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentsRestoreScreen(
    navController: NavController,
    viewModel: DocumentsRestoreViewModel = hiltViewModel(),
    adViewModel: DocumentsRestoreAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isConnected = viewModel.isConnected.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val selectedDocument = remember { mutableStateOf<RestoreItem?>(null) }
    val showDocumentActionsBottomSheet = remember { mutableStateOf(false) }
    val showDevicesBottomSheet = remember { mutableStateOf(false) }
    val interstitialAdUtil = adViewModel.interstitialAdUtil

    LaunchedEffect(Unit) { interstitialAdUtil.loadInterstitialAd(context) }

    LaunchedEffect(uiState.value.showMaxSelectionToast) {
        if (uiState.value.showMaxSelectionToast) {
            Toast.makeText(context, context.getString(R.string.restore_max_selection_reached), Toast.LENGTH_SHORT).show()
            viewModel.onMaxSelectionToastShown()
        }
    }

    Scaffold(
        topBar = {
            val state = uiState.value
            FileRestoreTopBar(
                titleRes = R.string.restore_documents_title,
                navController = navController,
                isMultiSelectionMode = state.isMultiSelectionMode,
                selectedCount = state.selectedCount,
                allSelected = state.items.isNotEmpty() && state.selectedCount >= state.items.size,
                onCloseSelection = { viewModel.disableMultiSelectionMode() },
                onSelectAll = { viewModel.selectAll() },
                onDeselectAll = { viewModel.deselectAll() },
                onDevices = { showDevicesBottomSheet.value = true }
            )
        },
        bottomBar = {
            val state = uiState.value
            SelectionActionsBar(
                visible = state.isMultiSelectionMode && state.selectedCount > 0,
                selectedCount = state.selectedCount,
                totalSize = state.totalSize,
                onActions = { showDocumentActionsBottomSheet.value = true }
            )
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
                    icon = Icons.AutoMirrored.Filled.InsertDriveFile,
                    title = stringResource(R.string.restore_documents_empty_title),
                    message = if (state.selectedDeviceId != null) {
                        stringResource(R.string.restore_documents_empty_device_selected)
                    } else {
                        stringResource(R.string.restore_documents_empty_no_device)
                    },
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> DocumentsRestoreList(
                    uiState = uiState,
                    listState = listState,
                    viewModel = viewModel,
                    selectedDocument = selectedDocument,
                    showDocumentActionsBottomSheet = showDocumentActionsBottomSheet
                )
            }
        }
    }

    val state = uiState.value
    if (showDocumentActionsBottomSheet.value) {
        // The sheet holds while its document (or, when selecting, any batch work) is in progress.
        val busy = if (state.isMultiSelectionMode) {
            state.isRestoringDocument || state.isDownloadingDocument || state.isSharingDocument
        } else {
            selectedDocument.value?.let { current ->
                (state.isRestoringDocument && state.restoringDocumentId == current.id) ||
                    (state.isDownloadingDocument && state.downloadingDocumentId == current.id) ||
                    (state.isSharingDocument && state.sharingDocumentId == current.id)
            } ?: false
        }
        ModalBottomSheet(
            onDismissRequest = {
                if (!busy) {
                    showDocumentActionsBottomSheet.value = false
                    if (!uiState.value.isMultiSelectionMode) selectedDocument.value = null
                }
            },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
            dragHandle = { if (!busy) BottomSheetDefaults.DragHandle() }
        ) {
            DocumentsRestoreSheetContent(
                interstitialAdUtil = interstitialAdUtil,
                context = context,
                coroutineScope = coroutineScope,
                uiStateDelegate = uiState,
                viewModel = viewModel,
                showDocumentActionsBottomSheetDelegate = showDocumentActionsBottomSheet,
                selectedDocumentDelegate = selectedDocument
            )
        }
    }

    if (showDevicesBottomSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showDevicesBottomSheet.value = false },
            sheetState = rememberModalBottomSheetState(),
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            Column(modifier = Modifier.padding(bottom = 32.dp)) {
                Text(
                    text = stringResource(R.string.restore_select_device),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
                )
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item { DocumentsRestoreShowAllDeviceItem(viewModel, uiState, showDevicesBottomSheet) }
                    val devices = uiState.value.devices
                    val deviceItem = DeviceItemContent(devices, viewModel, uiState, showDevicesBottomSheet)
                    items(devices.size) { index -> deviceItem(this, index) }
                    uiState.value.devicesError?.let { error -> item { ErrorItemContent(error)(this) } }
                }
            }
        }
    }
}

/** The documents by year (newest first), then month, then date. */
@Composable
private fun DocumentsRestoreList(
    uiState: State<DocumentsRestoreUiState>,
    listState: LazyListState,
    viewModel: DocumentsRestoreViewModel,
    selectedDocument: MutableState<RestoreItem?>,
    showDocumentActionsBottomSheet: MutableState<Boolean>
) {
    val items = uiState.value.items
    val grouped = remember(items) {
        items.groupBy { extractYearFromItem(it) }
            .toSortedMap(compareByDescending { it })
            .mapValues { (_, yearItems) ->
                yearItems.groupBy { extractMonthFromItem(it) }
                    .map { (month, monthItems) ->
                        MonthGroup(month = month.first, monthNumber = month.second, items = monthItems.sortedByDescending { it.date })
                    }
                    .sortedByDescending { it.monthNumber }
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
                    key = { index -> "item_${year}_${monthGroup.monthNumber}_${monthGroup.items[index].id}_$index" }
                ) { index ->
                    val item = monthGroup.items[index]
                    val state = uiState.value
                    TreeItemCard(
                        item = item,
                        isTreeItemLast = index == monthGroup.items.size - 1,
                        isSelected = item.id in state.selectedItemIds,
                        isMultiSelectionMode = state.isMultiSelectionMode,
                        onClick = {
                            if (uiState.value.isMultiSelectionMode) {
                                viewModel.toggleItemSelection(item.id)
                            } else {
                                selectedDocument.value = item
                                showDocumentActionsBottomSheet.value = true
                            }
                        },
                        onMenuClick = { viewModel.onItemLongPress(item.id) },
                        onLongClick = { viewModel.onItemLongPress(item.id) }
                    )
                }
            }
        }
    }
}

/**
 * Top bar of the file restore lists: title, back and devices; while selecting, the count with
 * select-all / deselect-all and a close button that ends selecting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FileRestoreTopBar(
    titleRes: Int,
    navController: NavController,
    isMultiSelectionMode: Boolean,
    selectedCount: Int,
    allSelected: Boolean,
    onCloseSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onDeselectAll: () -> Unit,
    onDevices: () -> Unit
) {
    if (isMultiSelectionMode) {
        TopAppBar(
            title = { Text(stringResource(R.string.restore_selected_count, LocaleFormatterUtil.formatNumber(selectedCount))) },
            navigationIcon = {
                IconButton(onClick = onCloseSelection) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.restore_exit_selection))
                }
            },
            actions = {
                if (allSelected) {
                    IconButton(onClick = onDeselectAll) {
                        Icon(Icons.Default.Deselect, contentDescription = stringResource(R.string.restore_deselect_all))
                    }
                } else {
                    IconButton(onClick = onSelectAll) {
                        Icon(Icons.Default.SelectAll, contentDescription = stringResource(R.string.restore_select_all))
                    }
                }
            }
        )
    } else {
        BackTopAppBar(titleRes, navController) {
            IconButton(onClick = onDevices) {
                Icon(Icons.Default.Devices, contentDescription = stringResource(R.string.restore_select_device))
            }
        }
    }
}

/** Bar under a selection: its count and size, and the button to its batch actions. */
@Composable
internal fun SelectionActionsBar(visible: Boolean, selectedCount: Int, totalSize: Long, onActions: () -> Unit) {
    AnimatedVisibility(visible = visible) {
        Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth()) {
            Button(
                onClick = onActions,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text(
                    stringResource(
                        R.string.restore_selection_actions,
                        LocaleFormatterUtil.formatNumber(selectedCount),
                        MemoryUtils.formatBytes(totalSize)
                    )
                )
            }
        }
    }
}

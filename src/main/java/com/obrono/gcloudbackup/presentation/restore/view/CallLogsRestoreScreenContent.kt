/*
 * Shows backed-up call log files in a list grouped by year and month, with a fast scrollbar that
 * shows dates, and hosts the sheets and dialogs that drive a restore. What it shows comes from the
 * view model's uiState and isConnected flows. Device choices, permission results, error dismissals
 * and cancel requests go back to the view model, which updates uiState and so recomposes the
 * screen. Local remembered flags decide which sheet, dialog, scrollbar or notice is visible, and
 * several of these holders are handed by reference to helper content objects so all sides read and
 * write one state. The flat index order of headers and rows in the list must match the label map
 * built for the scrollbar.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteCallLogPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewAdViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocalInterstitialAdUtil

import java.util.Calendar

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ==================== Main Composable ====================

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallLogsRestoreScreen(
    navController: NavController,
    viewModel: CallLogsRestoreViewModel
) {
    // The State holder is kept as well as the delegated value, because the restore actions content
    // below is given the holder itself rather than a snapshot of uiState.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val context = LocalContext.current
    // Null when the context is not an Activity; the permission dialog then treats the permission
    // as permanently declined.
    val activity = context as? Activity
    val isConnected by viewModel.isConnected.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val selectedCallLogFile = remember { mutableStateOf<RestoreItem?>(null) }
    val showRestoreActionsBottomSheet = remember { mutableStateOf(false) }
    val showScrollbar = remember { mutableStateOf(false) }
    // derivedStateOf makes readers recompose only when scrolling starts or stops, not on every
    // scroll frame.
    val isScrolling by remember { derivedStateOf { listState.isScrollInProgress } }
    val isDraggingScrollbar = remember { mutableStateOf(false) }
    val currentDateLabel = remember { mutableStateOf("") }
    val lastScrollTime = remember { mutableLongStateOf(0L) }
    // Holds the pending delayed hide started at drag end, so a new drag can cancel it before it
    // hides the scrollbar mid-drag.
    val hideScrollbarJob = remember { mutableStateOf<Job?>(null) }
    val showSuccessNotification = remember { mutableStateOf(false) }
    // The app-wide instance when one is provided, else the injected one.
    val interstitialAdUtil = LocalInterstitialAdUtil.current
        ?: hiltViewModel<CallLogPreviewAdViewModel>().interstitialAdUtil

    // Kept as a holder so the actions sheet and the confirm button can change it, while this
    // function reads and writes it through the delegate below.
    val showCancelConfirmationDialogState = remember { mutableStateOf(false) }
    var showCancelConfirmationDialog by showCancelConfirmationDialogState
    // The holder is shared with the top bar's devices button, and the same flag gates the devices
    // sheet further down.
    val showDevicesBottomSheetState = remember { mutableStateOf(false) }
    var showDevicesBottomSheet by showDevicesBottomSheetState

    // A finished restore closes the sheet and shows the success note once.
    LaunchedEffect(uiState.restoreCompleted) {
        // clearRestoreCompleted resets the flag, which relaunches this effect with false and skips
        // the branch; the next completion sets it true again and the steps run once more.
        if (uiState.restoreCompleted) {
            showRestoreActionsBottomSheet.value = false
            selectedCallLogFile.value = null
            showSuccessNotification.value = true
            viewModel.clearRestoreCompleted()
        }
    }

    // Only WRITE_CALL_LOG decides the result: a missing key or false counts as not granted,
    // whatever the other requested permissions returned.
    val callLogPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        viewModel.onPermissionResult(
            isGranted = permissions[Manifest.permission.WRITE_CALL_LOG] == true
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.restore_call_logs_title)) },
                navigationIcon = { CallLogsRestoreBackButton(navController).Content() },
                actions = { with(CallLogsRestoreDevicesButton(showDevicesBottomSheetState)) { Content() } }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Shown whenever the view model reports no connection; the error banners below move
            // down to make room for it.
            NoInternetBanner(
                visible = !isConnected,
                modifier = Modifier.align(Alignment.TopCenter)
            )
            // General errors are wrapped as UNKNOWN_ERROR and given no dismiss action, so this
            // banner stays until uiState.error becomes null.
            AnimatedErrorMessage(
                errorMessage = uiState.error?.let {
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = it
                    )
                },
                onDismiss = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = if (!isConnected) 48.dp else 16.dp)
            )

            // A cancelled restore coroutine is not shown as an error
            AnimatedErrorMessage(
                errorMessage = uiState.restoreError?.let { error ->
                    if (error.contains("StandaloneCoroutine was cancelled", ignoreCase = true)) {
                        // Null hides the banner, exactly as if no restore error were set.
                        null
                    } else {
                        // Any other restore error is shown, and it can be dismissed through
                        // clearRestoreError; remembering the lambda by viewModel keeps the same
                        // callback object across recompositions.
                        ErrorInfo(
                            type = ErrorType.UNKNOWN_ERROR,
                            message = error
                        )
                    }
                },
                onDismiss = remember(viewModel) { { viewModel.clearRestoreError() } },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = if (uiState.error != null) 80.dp else 16.dp)
            )

            // Exactly one of three bodies is shown: the skeleton while loading, the empty view
            // when there are no items, otherwise the grouped list.
            if (uiState.isLoading) {
                RestoreScreenSkeletonLoader(
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            } else if (uiState.items.isEmpty() && !uiState.isLoading) {
                val iconVector = Icons.Default.Phone
                val emptyTitle = stringResource(R.string.restore_call_logs_empty_title)
                // The empty-state text depends on whether a device filter is active, so the user
                // can tell "nothing for this device" from "no device chosen".
                val emptyMessage = if (uiState.selectedDeviceId != null) {
                    stringResource(R.string.restore_call_logs_empty_device_selected)
                } else {
                    stringResource(R.string.restore_call_logs_empty_no_device)
                }
                EmptyStateView(
                    icon = iconVector,
                    title = emptyTitle,
                    message = emptyMessage,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Group call logs by year, then by month, newest year first
                    val groupedByYearMonth = remember(uiState.items) {
                        // The result is a map sorted with the newest year first. Within each year,
                        // months are ordered by month number, highest first, and the items in a
                        // month are ordered by date, newest first. extractMonthFromItem yields a
                        // pair whose first is the month text and whose second is the month number
                        // used for sorting and keys.
                        uiState.items
                            .groupBy { extractYearFromItem(it) }
                            .mapValues { (_, items) ->
                                items.groupBy { extractMonthFromItem(it) }
                                    .map { (monthInfo, monthItems) ->
                                        MonthGroup(
                                            monthNumber = monthInfo.second,
                                            month = monthInfo.first,
                                            items = monthItems.sortedByDescending { it.date }
                                        )
                                    }
                                    .sortedByDescending { it.monthNumber }
                            }
                            .toSortedMap(compareByDescending { it })
                    }

                    // Counts every list entry the LazyColumn emits: one per year header, one per
                    // month header and one per item. For example, one year with months of 3 and 2
                    // items gives 1 + (1 + 3) + (1 + 2) = 8.
                    val totalItemCount = remember(groupedByYearMonth) {
                        groupedByYearMonth.entries.sumOf { (_, months) ->
                            1 + months.sumOf { 1 + it.items.size }
                        }
                    }

                    // Maps each flat list index to a date label, walking the groups in the same
                    // order the LazyColumn emits them, so index n in this map is entry n in the
                    // list.
                    val itemDateLabels = remember(groupedByYearMonth) {
                        val labels = mutableMapOf<Int, String>()
                        // Advanced once per year header, month header and item, so the map's keys
                        // run from 0 to totalItemCount minus 1 with no gaps.
                        var itemIndex = 0

                        groupedByYearMonth.forEach { (year, months) ->
                            val firstItemInYear = months.firstOrNull()?.items?.firstOrNull()
                            // A year header is labelled with the date of the newest item in its
                            // newest month. It falls back to the bare year only when that month
                            // has no items.
                            labels[itemIndex] = firstItemInYear?.let {
                                // Day and month come from the item's timestamp in the device's
                                // default time zone, but the year passed to the formatter is the
                                // group key, not the calendar's year.
                                val cal = Calendar.getInstance()
                                cal.timeInMillis = it.date
                                val month = cal.get(Calendar.MONTH) + 1
                                val day = cal.get(Calendar.DAY_OF_MONTH)
                                DateTimeHelper.formatLocalizedFullDate(month, day, year)
                            } ?: year.toString()
                            // Moves past the year header so the first month header gets the next
                            // index.
                            itemIndex++

                            months.forEach { monthGroup ->
                                val firstItemInMonth = monthGroup.items.firstOrNull()
                                // A month header carries the date of its newest item, which is the
                                // same label its first row gets at the next index.
                                labels[itemIndex] = firstItemInMonth?.let {
                                    val cal = Calendar.getInstance()
                                    cal.timeInMillis = it.date
                                    val month = cal.get(Calendar.MONTH) + 1
                                    val day = cal.get(Calendar.DAY_OF_MONTH)
                                    DateTimeHelper.formatLocalizedFullDate(month, day, year)
                                } ?: year.toString()
                                // Moves past the month header to the first item row.
                                itemIndex++

                                monthGroup.items.forEach { item ->
                                    val cal = Calendar.getInstance()
                                    // Each row is labelled with its own day and month, plus the
                                    // year of its group.
                                    cal.timeInMillis = item.date
                                    val month = cal.get(Calendar.MONTH) + 1
                                    val day = cal.get(Calendar.DAY_OF_MONTH)
                                    labels[itemIndex] = DateTimeHelper.formatLocalizedFullDate(month, day, year)
                                    // Moves to the index of the next row, header or year.
                                    itemIndex++
                                }
                            }
                        }
                        // The finished map is recomputed only when the grouping changes, since it
                        // is remembered with groupedByYearMonth as its key.
                        labels
                    }

                    // The emission order here, year header then for each month its header and then
                    // its rows, is the order itemDateLabels and totalItemCount assume; changing
                    // one without the others misaligns the scrollbar labels.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 60.dp),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Years arrive newest first because the grouped map was built with a
                        // descending comparator.
                        groupedByYearMonth.forEach { (year, months) ->
                            // Year header
                            item(key = "year_header_$year") {
                                // Year headers carry no click handling, so tapping them does
                                // nothing.
                                Text(
                                    text = year.toString(),
                                    style = MaterialTheme.typography.titleLarge,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            // Header keys combine year and month number, so they stay unique
                            // across years.
                            months.forEach { monthGroup ->
                                // Month header
                                item(key = "month_header_${year}_${monthGroup.monthNumber}") {
                                    // Shows the month text taken from the grouping pair's first
                                    // value.
                                    Text(
                                        text = monthGroup.month,
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                }

                                // Items
                                items(
                                    count = monthGroup.items.size,
                                    key = { index ->
                                        val item = monthGroup.items[index]
                                        "item_${year}_${monthGroup.monthNumber}_${item.id}_$index"
                                    }
                                ) { index ->
                                    // Small files open the preview; larger ones open the restore
                                    // actions sheet.
                                    val rowContent = remember(monthGroup, viewModel, navController) {
                                        // One content object is remembered per month group and
                                        // indexed by row, so rows in the same month share it; it
                                        // writes the shared selection and sheet flags when a row
                                        // asks for the actions sheet.
                                        CallLogItemsIndexedContent(
                                            items = monthGroup.items,
                                            monthGroup = monthGroup,
                                            viewModel = viewModel,
                                            navController = navController,
                                            selectedCallLogFile = selectedCallLogFile,
                                            showRestoreActionsBottomSheet = showRestoreActionsBottomSheet
                                        )
                                    }
                                    // Renders the row at this index within the month's items.
                                    with(rowContent) { Content(index) }
                                }
                            }
                        }
                    }

                    // Enhanced scrollbar with date labels
                    EnhancedScrollbar(
                        listState = listState,
                        totalItems = totalItemCount,
                        dateToIndexMap = itemDateLabels,
                        showScrollbar = showScrollbar.value || isScrolling || isDraggingScrollbar.value,
                        onScrollToYear = { year, index ->
                            coroutineScope.launch {
                                // The label is set to the year before the jump, and the jump uses
                                // scrollToItem, so it lands at once without animating.
                                currentDateLabel.value = year
                                listState.scrollToItem(index)
                                // Records when the scroll happened; the drag callbacks update the
                                // same timestamp.
                                lastScrollTime.longValue = System.currentTimeMillis()
                            }
                        },
                        onDragStart = {
                            hideScrollbarJob.value?.cancel()
                            isDraggingScrollbar.value = true
                            showScrollbar.value = true
                            lastScrollTime.longValue = System.currentTimeMillis()
                        },
                        onDragEnd = {
                            hideScrollbarJob.value = coroutineScope.launch {
                                // The scrollbar stays up for 1500 ms after a drag ends. A drag
                                // that starts within that time cancels this job first.
                                delay(1500)
                                // Both flags must clear for the drag-driven visibility to drop;
                                // the scrollbar still shows while the list itself is scrolling.
                                isDraggingScrollbar.value = false
                                showScrollbar.value = false
                                lastScrollTime.longValue = System.currentTimeMillis()
                            }
                        },
                        onIndexChange = { itemIndex ->
                            coroutineScope.launch {
                                // The label is updated only after the animated scroll finishes,
                                // because animateScrollToItem suspends until then.
                                listState.animateScrollToItem(itemIndex)
                                // An index with no label, such as one past the end, shows an empty
                                // label.
                                currentDateLabel.value = itemDateLabels[itemIndex] ?: ""
                                lastScrollTime.longValue = System.currentTimeMillis()
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight(0.9f)
                    )

                    // While dragging, the label is driven by the scrollbar
                    LaunchedEffect(listState.firstVisibleItemIndex) {
                        // This effect restarts each time the first visible index changes. The drag
                        // check keeps it from overwriting the label that the scrollbar callbacks
                        // set.
                        if (!isDraggingScrollbar.value) {
                            // The label follows the top visible entry, using the same flat
                            // indexing as the label map.
                            currentDateLabel.value = itemDateLabels[listState.firstVisibleItemIndex] ?: ""
                        }
                    }

                    // Date label overlay
                    AnimatedVisibility(
                        visible = isDraggingScrollbar.value,
                        enter = fadeIn() + scaleIn(),
                        exit = fadeOut() + scaleOut(),
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        // The floating date card appears only while the scrollbar is being
                        // dragged.
                        Card(
                            modifier = Modifier.padding(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer
                            ),
                            elevation = CardDefaults.cardElevation(8.dp)
                        ) {
                            // Reads the shared label, so any callback that changes it updates this
                            // text.
                            Text(
                                text = currentDateLabel.value,
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp)
                            )
                        }
                    }
                }
            }

            // Success Notification
            val restoredText = stringResource(R.string.call_logs_restored_successfully)
            // Driven by the flag the restore-completed effect sets; dismissing clears it so the
            // next completion can show it again.
            SlideInNotification(
                isVisible = showSuccessNotification.value,
                onDismiss = { showSuccessNotification.value = false },
                message = restoredText,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // Restore Actions Bottomsheet
        if (showRestoreActionsBottomSheet.value && selectedCallLogFile.value != null) {
            // While a restore runs, every sheet state change is refused, so the sheet cannot be
            // swiped away or collapsed. Skipping the partial state means it opens fully expanded.
            val confirmValueChange = remember(uiState.isRestoring) {
                { sheetValue: SheetValue -> !uiState.isRestoring }
            }
            // The sheet is composed only when both the flag is set and a file is selected; the
            // effect above clears both when a restore finishes.
            val sheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = confirmValueChange
            )

            // Outside taps and back presses are ignored during a restore. Otherwise they close the
            // sheet and clear the selection together, so the next open starts with no file.
            val onDismiss = remember(uiState.isRestoring) {
                {
                    // Reads the current uiState when the dismiss is requested, not the value seen
                    // when the lambda was created.
                    if (!uiState.isRestoring) {
                        showRestoreActionsBottomSheet.value = false
                        selectedCallLogFile.value = null
                    }
                }
            }

            // Colours are read here, in composable scope, and passed to the sheet.
            val containerColor = MaterialTheme.colorScheme.surface
            val contentColor = MaterialTheme.colorScheme.onSurface

            // The drag handle is hidden while restoring, which matches the refused state changes
            // above.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                containerColor = containerColor,
                contentColor = contentColor,
                dragHandle = {
                    if (!uiState.isRestoring) {
                        // Shown only when no restore is in progress.
                        BottomSheetDefaults.DragHandle()
                    }
                }
            ) {
                // The keys are the holder objects, not their contents, so one actions instance
                // lives for as long as the sheet is shown. It gets the holders themselves, plus
                // the launcher and ad utility.
                val actions = remember(viewModel, selectedCallLogFile, uiStateState) {
                    SingleCallLogActionsContent(
                        context = context,
                        callLogPermissionLauncher = callLogPermissionLauncher,
                        interstitialAdUtil = interstitialAdUtil,
                        viewModel = viewModel,
                        selectedCallLogFile = selectedCallLogFile,
                        uiState = uiStateState,
                        showCancelConfirmationDialog = showCancelConfirmationDialogState
                    )
                }
                // Renders the actions content inside the sheet.
                with(actions) { invoke() }
            }
        }

        // Opened through the shared holder passed to the actions content. The holder is also
        // handed to the confirm button content.
        if (showCancelConfirmationDialog) {
            // Dismissing by tapping outside or pressing back only closes the dialog; nothing is
            // sent to the view model.
            val onDismiss = remember { { showCancelConfirmationDialog = false } }

            // The confirm button content receives the view model and the dialog holder. The
            // dismiss button just closes the dialog.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    CancelConfirmButtonContent(viewModel, showCancelConfirmationDialogState)()
                },
                dismissButton = {
                    TextButton(onClick = { showCancelConfirmationDialog = false }) {
                        // Uses the platform's own Cancel string for the button that keeps the
                        // restore going.
                        Text(stringResource(android.R.string.cancel))
                    }
                },
                title = { Text(stringResource(R.string.cancel_restore_title)) },
                text = { Text(stringResource(R.string.cancel_restore_message)) }
            )
        }

        // Devices BottomSheet
        if (showDevicesBottomSheet) {
            // Closing through a swipe or an outside tap just clears the flag. The choice callbacks
            // below also clear it after they notify the view model.
            val onDismiss = remember { { showDevicesBottomSheet = false } }
            // Unlike the actions sheet, this one may rest partly expanded and has no restriction
            // on state changes.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

            val containerColor = MaterialTheme.colorScheme.surface
            val contentColor = MaterialTheme.colorScheme.onSurface
            // Always has a drag handle, because nothing here blocks dismissal.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                containerColor = containerColor,
                contentColor = contentColor,
                dragHandle = { BottomSheetDefaults.DragHandle() }
            ) {
                // Choosing "show all" or a single device notifies the view model first and then
                // closes the sheet; the list reloads through uiState.
                RestoreDevicesSheetBody(
                    devices = uiState.devices,
                    selectedDeviceId = uiState.selectedDeviceId,
                    isLoadingDevices = uiState.isLoadingDevices,
                    devicesError = uiState.devicesError,
                    onShowAll = {
                        viewModel.onShowAllSelected()
                        showDevicesBottomSheet = false
                    },
                    onSelectDevice = { deviceId ->
                        viewModel.onDeviceSelected(deviceId)
                        showDevicesBottomSheet = false
                    }
                )
            }
        }

        // A dialog is composed for each queued permission. Reversing the queue composes the
        // queue's head last.
        uiState.visiblePermissionDialogQueue.reversed().forEach { permission ->
            val permissionTextProvider = WriteCallLogPermissionTextProvider(context)

            // True when the activity is missing or the system reports that no rationale should be
            // shown. The dialog then offers the settings route instead of asking again.
            val isPermanentlyDeclined = activity?.shouldShowRequestPermissionRationale(permission) != true
            // Remembered per view model so the dismiss reference stays the same object across
            // recompositions.
            val onDismiss = remember(viewModel) { DismissDialogReference(viewModel) }
            // Removes the dialog from the queue before asking again. The request covers three
            // permissions, but the launcher's callback reports only whether WRITE_CALL_LOG was
            // granted.
            val onOkClick = remember(viewModel, callLogPermissionLauncher) {
                {
                    viewModel.dismissDialog()
                    callLogPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.WRITE_CALL_LOG,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.READ_CONTACTS
                        )
                    )
                }
            }
            // Removes the dialog, then opens this app's details page in system settings so the
            // user can grant the permission by hand.
            val onGoToAppSettingsClick = remember(context, viewModel) {
                {
                    viewModel.dismissDialog()
                    // The details page is chosen by a package URI built from the app's package
                    // name.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    // Started from the composition's context; no result is awaited, so a grant
                    // made in settings is not sent back through this screen.
                    context.startActivity(intent)
                }
            }
            // The text provider is always the write-call-log one, whichever permission string is
            // queued.
            PermissionDialog(
                permissionTextProvider = permissionTextProvider,
                isPermanentlyDeclined = isPermanentlyDeclined,
                onDismiss = onDismiss,
                onOkClick = onOkClick,
                onGoToAppSettingsClick = onGoToAppSettingsClick
            )
        }
    }
}

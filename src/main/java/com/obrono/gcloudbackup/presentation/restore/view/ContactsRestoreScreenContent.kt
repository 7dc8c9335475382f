/*
 * Renders the contacts restore screen from a holder of caller-owned state and dependencies,
 * through an invoke extension that takes only the scaffold padding. Inside a padded Box it stacks
 * an offline banner and two error messages, then shows a loading skeleton, an empty state, or a
 * list of backup items grouped by year and month with a draggable scrollbar. The scrollbar maps
 * flat list positions to date labels. After the Box it adds the device picker sheet, the restore
 * actions sheet for the selected file, a cancel confirmation dialog, and one permission dialog per
 * queued permission. These pieces are tied together only through the shared MutableState flags
 * held by the holder.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteContactsPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.InterstitialAdUtil

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds every state object and dependency the screen needs, so the invoke extension can be called
 * with just padding. The MutableState fields are created by the caller and written here, so the
 * caller sees each change. These include the sheet and dialog flags, the selected file, the
 * scrollbar flags, the date label and the last scroll time.
 */
internal class ContactsRestoreScreenContent(
    val uiState: State<ContactsRestoreUiState>,
    val viewModel: ContactsRestoreViewModel,
    val isConnected: State<Boolean>,
    val listState: LazyListState,
    val navController: NavController,
    val coroutineScope: CoroutineScope,
    val selectedContactFile: MutableState<RestoreItem?>,
    val showRestoreActionsBottomSheet: MutableState<Boolean>,
    val showScrollbar: MutableState<Boolean>,
    val isScrolling: State<Boolean>,
    val isDraggingScrollbar: MutableState<Boolean>,
    val currentDateLabel: MutableState<String>,
    val lastScrollTime: MutableState<Long>,
    val showSuccessNotification: MutableState<Boolean>,
    val showDevicesBottomSheet: MutableState<Boolean>,
    val context: Context,
    val contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    val interstitialAdUtil: InterstitialAdUtil,
    val showCancelConfirmationDialog: MutableState<Boolean>,
    val activity: Activity?
)

/**
 * Draws the whole screen from the holder's state. Each branch and overlay is driven by uiState or
 * by a flag in the holder, so setting a flag anywhere makes its sheet or dialog appear on the next
 * recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal operator fun ContactsRestoreScreenContent.invoke(padding: PaddingValues) {
    /**
     * Kept across recompositions so that onDragStart can cancel the hide job launched by the
     * previous onDragEnd. Without it, a quick second drag could have showScrollbar set to false
     * while the user is still dragging.
     */
    val hideScrollbarJob = remember { mutableStateOf<Job?>(null) }
    /**
     * The banner, the error messages, the list content and the success notification are aligned
     * within this Box. The sheets and dialogs are emitted after it and are not placed by its
     * alignment.
     */
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // No Internet Banner
        NoInternetBanner(
            visible = !isConnected.value,
            modifier = Modifier.align(Alignment.TopCenter)
        )

        // General error message
        AnimatedErrorMessage(
            errorMessage = uiState.value.error?.let {
                // The general error is a plain string in uiState and is always wrapped as
                // UNKNOWN_ERROR with no dismiss action. Its top padding grows from 16dp to 48dp
                // while the offline banner is shown, so the two do not overlap.
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = it

                )
            },
            onDismiss = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = if (!isConnected.value) 48.dp else 16.dp),

            )

        // Restore error message
        // Don't show if it's just a StandaloneCoroutine cancellation
        val restoreError = uiState.value.restoreError
        // The restore error can be dismissed through clearRestoreError. Its top padding becomes
        // 80dp when a general error is present, which stacks it below that message; it does not
        // react to the offline banner.
        AnimatedErrorMessage(
            errorMessage = restoreError?.let {
                // Filter out coroutine cancellation errors
                val shouldShowError = !it.contains("StandaloneCoroutine was cancelled", ignoreCase = true)

                // The match is a case-insensitive substring test. A message containing
                // "StandaloneCoroutine was cancelled" therefore maps to null and nothing is shown.
                // The string itself stays in restoreError until clearRestoreError is called.
                if (shouldShowError) {
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = it
                    )
                } else {
                    null
                }
            },
            onDismiss = { viewModel.clearRestoreError() },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = if (uiState.value.error != null) 80.dp else 16.dp),
        )

        // Branch order matters: isLoading wins even when items already exist, so a reload replaces
        // the list with the skeleton. The empty state appears only once loading has finished and
        // the list is empty.
        when {
            uiState.value.isLoading -> {
                RestoreScreenSkeletonLoader(
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
            uiState.value.items.isEmpty() && !uiState.value.isLoading -> {
                EmptyStateView(
                    Icons.Default.ContactPage,
                    stringResource(R.string.restore_contacts_empty_title),
                    if (uiState.value.selectedDeviceId != null) {
                        stringResource(R.string.restore_contacts_empty_device_selected)
                    } else {
                        stringResource(R.string.restore_contacts_empty_no_device)
                    },
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            else -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Group contacts by year and month for better organization
                val groupedItems = remember(uiState.value.items) {
                    // Recomputed only when the items list changes. Years become keys of a map
                    // sorted in reverse, months within a year are sorted by monthNumber
                    // descending, and items within a month by date descending. For example, items
                    // from Mar 2024, Jan 2024 and Dec 2023 give 2024 → [Mar, Jan] and 2023 →
                    // [Dec].
                    uiState.value.items
                        .groupBy { extractYearFromItem(it) }
                        .mapValues { (_, yearItems) ->
                            yearItems
                                .groupBy { extractMonthFromItem(it) }
                                .map { (month, monthItems) ->
                                    MonthGroup(month.first, month.second, monthItems.sortedByDescending { it.date })
                                }
                                .sortedByDescending { it.monthNumber }
                        }
                        .toSortedMap(reverseOrder())
                }
                
                // Calculate total items count
                val totalItems = remember(groupedItems) {
                    // Counts the rows exactly as the LazyColumn below emits them: one per year
                    // header, one per month header and one per item. For 2024 with Mar (2 items)
                    // and Jan (1 item), the count is 1 + (1 + 2) + (1 + 1) = 6. This must stay in
                    // step with the list, or scrollbar positions will drift from real rows.
                    var count = 0
                    groupedItems.forEach { (_, months) ->
                        count += 1 // Year header
                        months.forEach { monthGroup ->
                            count += 1 // Month header
                            count += monthGroup.items.size
                        }
                    }
                    count
                }
                
                // Create index maps for fast scrolling by year and animated date
                val dateToIndexMap = remember(groupedItems) {
                    // This local totalItems is the year/month list, not the count above; toList
                    // keeps the descending year order of the sorted map.
                    val totalItems = groupedItems.toList()
                    // Maps each flat row index to the label shown while dragging. Indices are
                    // assigned in the same order as the LazyColumn, so index 0 is the newest
                    // year's header.
                    val map = mutableMapOf<Int, String>()
                    var itemIndex = 0
                    
                    totalItems.forEach { (year, months) ->
                        // Year header
                        map[itemIndex] = months.firstOrNull()?.items?.firstOrNull()?.let {
                            // A year header takes the date of the first item in its first month,
                            // which is the newest item in that year given the sorting. It falls
                            // back to the bare year if there is no item. Calendar.MONTH is
                            // zero-based, hence the + 1, and the year passed on is the group key,
                            // not the calendar's year.
                            val calendar = Calendar.getInstance().apply { timeInMillis = it.date }
                            val month = calendar.get(Calendar.MONTH) + 1
                            val day = calendar.get(Calendar.DAY_OF_MONTH)
                            DateTimeHelper.formatLocalizedFullDate(month, day, year)
                        } ?: year.toString()
                        itemIndex++
                        
                        months.forEach { monthGroup ->
                            // Month header - use actual date from first item
                            val firstItem = monthGroup.items.firstOrNull()
                            // A month header is labelled with the full date of its newest item, so
                            // scrolling over a header shows that day rather than just the month
                            // name.
                            map[itemIndex] = firstItem?.let {
                                val calendar = Calendar.getInstance().apply { timeInMillis = it.date }
                                val month = calendar.get(Calendar.MONTH) + 1
                                val day = calendar.get(Calendar.DAY_OF_MONTH)
                                DateTimeHelper.formatLocalizedFullDate(month, day, year)
                            } ?: year.toString()
                            itemIndex++
                            
                            // Each contact item - use its own date
                            monthGroup.items.forEach { item ->
                                val calendar = Calendar.getInstance().apply { timeInMillis = item.date }
                                // Each contact row gets its own day. Calendar.getInstance uses the
                                // device's default time zone, so an item near midnight can land on
                                // a different day than in another zone.
                                val month = calendar.get(Calendar.MONTH) + 1
                                val day = calendar.get(Calendar.DAY_OF_MONTH)
                                map[itemIndex] = DateTimeHelper.formatLocalizedFullDate(month, day, year)
                                // After the loops, itemIndex equals the row count computed above.
                                // In the six-row example, keys 0 to 5 are filled, one per row.
                                itemIndex++
                            }
                        }
                    }
                    map
                }
                
                // The 60dp end padding leaves room for the scrollbar, which is aligned CenterEnd
                // over the same Box.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(end = 60.dp),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Display contacts grouped by year and month
                    groupedItems.forEach { (year, months) ->
                        // Year header
                        item(key = "year_header_$year") {
                            // The key "year_header_2024" is unique because each year appears once
                            // as a map key.
                            YearHeader(year = year)
                        }
                        
                        // Month header keys combine year and month number, so the same month in
                        // two years differs. Item keys also append the index, so two items with
                        // the same id in one month still get distinct keys, which LazyColumn
                        // requires.
                        months.forEach { monthGroup ->
                            // Month header
                            item(key = "month_header_${year}_${monthGroup.monthNumber}") {
                                MonthHeader(monthGroup = monthGroup)
                            }
                            
                            // Contact items in this month
                            itemsIndexed(
                                items = monthGroup.items,
                                key = { index, item -> "item_${year}_${monthGroup.monthNumber}_${item.id}_$index" }
                            ) { _, item ->
                                RestoreItemRow(
                                    items = monthGroup.items,
                                    monthGroup = monthGroup,
                                    navController = navController,
                                    selectedContactFile = selectedContactFile,
                                    showRestoreActionsBottomSheet = showRestoreActionsBottomSheet,
                                    item = item
                                )
                            }
                        }
                    }
                }
                
                // Enhanced Fast Scroll Indicator with Drag Support
                val shouldShowScrollbar = showScrollbar.value || isScrolling.value || isDraggingScrollbar.value
                
                // The scrollbar is visible while any of three flags holds: the explicit
                // showScrollbar flag, active list scrolling, or a drag in progress. It receives
                // totalItems and dateToIndexMap so it works in the same flat index space as the
                // list.
                EnhancedScrollbar(
                    listState = listState,
                    totalItems = totalItems,
                    dateToIndexMap = dateToIndexMap,
                    showScrollbar = shouldShowScrollbar,
                    onScrollToYear = { year, index ->
                        coroutineScope.launch {
                            // The year jump runs in a coroutine on the caller's coroutineScope. It
                            // receives currentDateLabel, isDraggingScrollbar and lastScrollTime,
                            // so it can update the same state the drag callbacks use.
                            scrollToYearAndShowLabel(listState, index, year, currentDateLabel, isDraggingScrollbar, lastScrollTime)
                        }
                    },
                    onDragStart = {
                        hideScrollbarJob.value?.cancel()
                        isDraggingScrollbar.value = true
                        showScrollbar.value = true
                        lastScrollTime.value = System.currentTimeMillis()
                    },
                    onDragEnd = {
                        hideScrollbarJob.value = coroutineScope.launch {
                            // The scrollbar is hidden only after releaseScrollbarAfterDelay
                            // returns. If a new drag starts first, onDragStart cancels this job
                            // and showScrollbar stays true.
                            releaseScrollbarAfterDelay(isDraggingScrollbar, lastScrollTime)
                            showScrollbar.value = false
                        }
                    },
                    onIndexChange = { index ->
                        coroutineScope.launch {
                            // Each drag index change launches its own coroutine with the current
                            // totalItems and label map, so the target row and the label come from
                            // the same grouping.
                            scrollToIndexAndSyncLabel(listState, index, totalItems, dateToIndexMap, currentDateLabel, lastScrollTime)
                        }
                    },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight(0.9f)
                )
                
                // Update current date label based on scroll position
                LaunchedEffect(listState.firstVisibleItemIndex) {
                    // Restarts whenever the top visible row changes, keeping the date label in
                    // line with manual scrolling. The dragging flag is passed so the helper can
                    // take the drag into account.
                    updateDateLabel(listState, dateToIndexMap, isDraggingScrollbar, currentDateLabel)
                }
                
                // Date indicator with animation
                androidx.compose.animation.AnimatedVisibility(
                    visible = isDraggingScrollbar.value,
                    modifier = Modifier.align(Alignment.Center),
                    enter = androidx.compose.animation.fadeIn() + androidx.compose.animation.scaleIn(),
                    exit = androidx.compose.animation.fadeOut() + androidx.compose.animation.scaleOut()
                ) {
                    // The centred date label is visible only while the scrollbar is being dragged,
                    // and fades and scales in and out.
                    DateLabel(currentDateLabel)
                }
            }
        }


        }

    // Aligned inside the outer Box. Dismissing it only clears showSuccessNotification; the flag
    // has to be set elsewhere for the notification to appear again.
    SlideInNotification(
        message = stringResource(R.string.contacts_restored_successfully),
        isVisible = showSuccessNotification.value,
        onDismiss = { showSuccessNotification.value = false },

        modifier = Modifier.align(Alignment.TopCenter)
    )
    }


    // Show devices bottom sheet when user needs to select a device
    if (showDevicesBottomSheet.value) {
        // A new sheet state is remembered each time the flag turns on. DevicesSheetContent
        // receives the same flag, so it can close the sheet itself.
        ModalBottomSheet(
            onDismissRequest = {
                showDevicesBottomSheet.value = false
            },
            sheetState = rememberModalBottomSheetState(),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            dragHandle = { BottomSheetDefaults.DragHandle() },
        ) {
            DevicesSheetContent(
                uiState = uiState,
                viewModel = viewModel,
                showDevicesBottomSheet = showDevicesBottomSheet
            )
        }
    }

    // Bottom sheet for restore actions

    if (showRestoreActionsBottomSheet.value && selectedContactFile.value != null) {
        // Opens only when both the flag and a selected file are set. While isRestoring is true,
        // onDismissRequest ignores the request and confirmValueChange rejects sheet state changes
        // such as swiping it hidden. skipPartiallyExpanded makes the sheet open fully.
        ModalBottomSheet(
            onDismissRequest = {
                // Only allow dismissal if not restoring
                if (!uiState.value.isRestoring) {
                    // Both the flag and the selection are cleared together, so the sheet cannot
                    // reopen until a new file is selected.
                    showRestoreActionsBottomSheet.value = false
                    selectedContactFile.value = null
                }
            },
            sheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = { !uiState.value.isRestoring } // Prevent dismissal while restoring
            ),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            dragHandle = { RestoreActionsDragHandle(uiState = uiState) },
        ) {
            // The content holder is rebuilt on each recomposition from the current state objects
            // and then drawn through its invoke extension.
            with(SingleContactRestoreSheetContent(
                context = context,
                contactsPermissionLauncher = contactsPermissionLauncher,
                interstitialAdUtil = interstitialAdUtil,
                viewModel = viewModel,
                selectedContactFile = selectedContactFile,
                uiState = uiState,
                showCancelConfirmationDialog = showCancelConfirmationDialog
            )) { invoke() }
        }
    }

    // Cancellation confirmation dialog
    if (showCancelConfirmationDialog.value) {
        // Tapping outside the dialog closes it. The confirm and dismiss buttons are small holder
        // objects created here and invoked immediately, each given the dialog flag so it can close
        // the dialog.
        AlertDialog(
            onDismissRequest = { showCancelConfirmationDialog.value = false },
            title = {
                Text(
                    text = stringResource(R.string.cancel_restore_title),
                    style = MaterialTheme.typography.headlineSmall
                )
            },
            text = {
                Text(
                    text = stringResource(R.string.cancel_restore_message),
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                CancelRestoreConfirmButton(viewModel, showCancelConfirmationDialog)()
            },
            dismissButton = {
                CancelRestoreDismissButton(showCancelConfirmationDialog)()
            }
        )
    }

    // Show permission dialog for contacts (WRITE_CONTACTS needed for restore)
    uiState.value.visiblePermissionDialogQueue
        .reversed()
        .forEach { permission ->
            PermissionDialog(
                permissionTextProvider = WriteContactsPermissionTextProvider(context),
                isPermanentlyDeclined = !(activity?.shouldShowRequestPermissionRationale(permission) ?: false),
                onDismiss = viewModel::dismissDialog,
                onOkClick = {
                    viewModel.dismissDialog()
                    // Request both WRITE_CONTACTS and READ_CONTACTS for restore operations
                    contactsPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_CONTACTS
                        )
                    )
                },
                onGoToAppSettingsClick = {
                    viewModel.dismissDialog()
                    context.startActivity(
                        android.content.Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                }
            )
        }

}

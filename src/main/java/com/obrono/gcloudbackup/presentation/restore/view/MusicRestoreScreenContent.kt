/*
 * Renders the music restore screen body inside the padding it is invoked with. A connectivity
 * banner and two stacked error messages sit on top, followed by a skeleton loader, an empty-state
 * view, or a list of backed-up songs grouped by year and month with a draggable date scrollbar.
 * The list, the scrollbar and the date label share one flattened index space built from the same
 * grouped data, so header and song positions must stay in step across all three. Scrollbar
 * visibility, drag state, the date label and the last scroll time are caller-owned MutableStates
 * that are written here, partly from coroutines on the given scope. Two modal sheets, one for
 * actions on the selected song and one for choosing a device, appear while their flags are true
 * and close by clearing those flags.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.NoInternetBanner
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements a composable function type taking PaddingValues, so an instance can be passed where
 * such content is expected and is then run through invoke. All screen state it touches comes in
 * through the constructor; the only state it creates itself is the remembered hide job.
 */
internal class MusicRestoreScreenContent(
        private val uiState: State<MusicRestoreUiState>,
        private val viewModel: MusicRestoreViewModel,
        private val isConnected: State<Boolean>,
        private val listState: LazyListState,
        private val selectedMusic: MutableState<RestoreItem?>,
        private val showMusicActionsBottomSheet: MutableState<Boolean>,
        private val coroutineScope: CoroutineScope,
        private val showScrollbar: MutableState<Boolean>,
        private val isScrolling: State<Boolean>,
        private val isDraggingScrollbar: MutableState<Boolean>,
        private val currentDateLabel: MutableState<String>,
        private val lastScrollTime: MutableState<Long>,
        private val interstitialAdUtil: InterstitialAdUtil,
        private val context: Context,
        private val showDevicesBottomSheet: MutableState<Boolean>
    ) : @Composable (PaddingValues) -> Unit {
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        override fun invoke(padding: PaddingValues) {
            // Holds the coroutine that hides the scrollbar after a drag ends, so that a new drag
            // can cancel it before it fires. It is remembered so it survives recomposition.
            val hideScrollbarJob = remember { mutableStateOf<Job?>(null) }
            Box(
                    modifier = Modifier
                            .fillMaxSize()
                            .padding(padding)
            ) {
                // No Internet Banner at TOP
                NoInternetBanner(
                        visible = !isConnected.value,
                        modifier = Modifier.align(Alignment.TopCenter)
                )

                // Error Message (fetch errors)
                AnimatedErrorMessage(
                        errorMessage = uiState.value.error?.let { errorMsg ->
                            ErrorInfo(
                                    type = ErrorType.UNKNOWN_ERROR,
                                    message = errorMsg
                            )
                        },
                        onDismiss = null, // Fetch errors don't have manual dismiss
                        modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = if (!isConnected.value) 48.dp else 16.dp)
                )

                // Operation Error Message (operation failures)
                AnimatedErrorMessage(
                        errorMessage = uiState.value.operationError?.let { errorMsg ->
                            ErrorInfo(
                                    type = ErrorType.UNKNOWN_ERROR,
                                    message = errorMsg
                            )
                        },
                        onDismiss = remember(viewModel) { { viewModel.clearOperationError() } },
                        modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(
                                        top = when {
                                            // The operation error sits below the fetch error when
                                            // both are shown (80dp), otherwise below the offline
                                            // banner (48dp) or at the normal 16dp inset, so the
                                            // top messages do not overlap.
                                            uiState.value.error != null -> 80.dp
                                            !isConnected.value -> 48.dp
                                            else -> 16.dp
                                        }
                                )
                )

                // Skeleton loader while loading
                if (uiState.value.isLoading) {
                    // While loading, the skeleton replaces both the empty view and the list, even
                    // if items from an earlier load are still in the state.
                    RestoreScreenSkeletonLoader(
                            modifier = Modifier.align(Alignment.TopCenter)
                    )
                } else if (uiState.value.items.isEmpty() && !uiState.value.isLoading) {
                    // Empty state
                    EmptyStateView(
                            icon = Icons.Default.MusicNote,
                            title = stringResource(R.string.restore_music_empty_title),
                            message = if (uiState.value.selectedDeviceId != null) {
                                // Two different empty messages are chosen by whether a device id
                                // is currently selected.
                                stringResource(R.string.restore_music_empty_device_selected)
                            } else {
                                stringResource(R.string.restore_music_empty_no_device)
                            },
                            modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    // Content with scrollable list and enhanced scrollbar
                    Box(modifier = Modifier.fillMaxSize()) {

                        // Group items by year, then by month
                        val groupedItems = remember(uiState.value.items) {
                            // Builds the year to month groups. Years are ordered descending
                            // through the sorted map, months within a year by descending
                            // monthNumber, and songs within a month newest first by date. This is
                            // recomputed only when the items list changes, and no month group is
                            // ever empty because groupBy only creates a key for an existing item.
                            uiState.value.items.groupBy { item -> extractYearFromItem(item) }
                                    .mapValues { (_, yearItems) ->
                                        yearItems.groupBy { extractMonthFromItem(it) }
                                                .map { (monthData, monthItems) ->
                                                    MonthGroup(
                                                            month = monthData.first,
                                                            monthNumber = monthData.second,
                                                            items = monthItems.sortedByDescending { it.date }
                                                    )
                                                }
                                                .sortedByDescending { it.monthNumber }
                                    }
                                    .toSortedMap(compareByDescending { it })
                        }

                        // Calculate total chronological items
                        val totalChronologicalItems = remember(groupedItems) {
                            // Counts every row the LazyColumn will emit: one per year header, one
                            // per month header and one per song. Example: a year with months of 3
                            // and 1 songs gives 1 + (1+3) + (1+1) = 7, and another year with one
                            // month of 2 songs adds 1 + (1+2) = 4, for 11 in total.
                            groupedItems.values.sumOf { months ->
                                1 + months.sumOf { month -> 1 + month.items.size }
                            }
                        }

                        // Create position to date label mapping
                        val positionToDateLabel = remember(groupedItems) {
                            // Maps each flattened row position to the date text used by the
                            // scrollbar. The walk below must visit rows in exactly the order the
                            // LazyColumn emits them, or labels land on the wrong rows.
                            val labels = mutableMapOf<Int, String>()
                            var position = 0

                            groupedItems.forEach { (year, months) ->
                                // Year header
                                val yearLabel = months.firstOrNull()?.items?.firstOrNull()?.let { firstItem ->
                                    formatDate(firstItem.date, year)
                                } ?: year.toString()
                                // A year header takes the date of its newest song, because after
                                // sorting the first month and its first item are the latest. If
                                // there is no such song, it falls back to the bare year number.
                                labels[position] = yearLabel
                                position++

                                months.forEach { month ->
                                    // Month header
                                    val monthLabel = month.items.firstOrNull()?.let { firstItem ->
                                        formatDate(firstItem.date, year)
                                    }
                                    // A month with no songs would get no entry, but its position
                                    // is still counted so later positions stay aligned with list
                                    // indices.
                                    if (monthLabel != null) {
                                        labels[position] = monthLabel
                                    }
                                    position++

                                    // Items
                                    month.items.forEach { item ->
                                        labels[position] = formatDate(item.date, year)
                                        position++
                                    }
                                }
                            }
                            // In the 11-row example above, positions 0 to 10 each get a label, and
                            // 0 and 1 both show the date of the newest song of the newest year.
                            labels
                        }

                        // The 60dp end padding leaves room for the 50dp scrollbar box overlaid on
                        // the right, so rows are not covered by it.
                        LazyColumn(
                                state = listState,
                                modifier = Modifier
                                        .fillMaxSize()
                                        .padding(end = 60.dp),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Rows are emitted as a year header, then for each month a month
                            // header followed by its songs. This is the same order used by
                            // totalChronologicalItems and positionToDateLabel.
                            groupedItems.forEach { (year, months) ->
                                // Year Header
                                item(
                                        key = "year_header_$year"
                                ) {
                                    YearHeader(year = year)
                                }

                                // Song keys append the list index after the id, so repeated ids
                                // within one month still yield distinct keys, which LazyColumn
                                // requires.
                                months.forEach { month ->
                                    // Month Header
                                    item(
                                            key = "month_header_${year}_${month.monthNumber}"
                                    ) {
                                        // Header keys combine the year and the month number, so
                                        // they are unique as long as months within a year have
                                        // distinct numbers.
                                        MonthHeader(monthGroup = month)
                                    }

                                    // Month's songs
                                    itemsIndexed(
                                            month.items,
                                            key = { index, item -> "item_${year}_${month.monthNumber}_${item.id}_$index" }
                                    ) { _, item ->
                                        RestoreItemRow(
                                                item = item,
                                                monthGroup = month,
                                                uiState = uiState,
                                                viewModel = viewModel,
                                                selectedMusic = selectedMusic,
                                                showMusicActionsBottomSheet = showMusicActionsBottomSheet
                                        )
                                    }
                                }
                            }
                        }

                        // Enhanced scrollbar in the reserved space
                        Box(
                                modifier = Modifier
                                        .align(Alignment.CenterEnd)
                                        .fillMaxHeight()
                                        .width(50.dp)
                                        .padding(end = 8.dp)
                        ) {
                            // The scrollbar is visible while any one of three flags holds:
                            // explicitly shown, list scrolling, or thumb being dragged. It
                            // receives the row count and the position-to-label map, so the
                            // positions it reports use the same indices as the list.
                            EnhancedScrollbar(
                                    listState = listState,
                                    totalItems = totalChronologicalItems,
                                    dateToIndexMap = positionToDateLabel,
                                    showScrollbar = showScrollbar.value || isScrolling.value || isDraggingScrollbar.value,
                                    onScrollToYear = remember(coroutineScope, listState) {
                                        { year, position ->
                                            coroutineScope.launch {
                                                // Each year jump runs in its own coroutine on the
                                                // shared scope. scrollToYearAndShowLabel is handed
                                                // the label, drag flag and last scroll time states
                                                // along with the target position.
                                                scrollToYearAndShowLabel(
                                                        listState,
                                                        position,
                                                        year,
                                                        currentDateLabel,
                                                        isDraggingScrollbar,
                                                        lastScrollTime
                                                )
                                            }
                                        }
                                    },
                                    onDragStart = remember {
                                        {
                                            // Cancelling the pending hide job first stops a hide
                                            // scheduled by the previous drag end from hiding the
                                            // scrollbar mid-drag. The timestamp then marks the
                                            // start of this interaction.
                                            hideScrollbarJob.value?.cancel()
                                            isDraggingScrollbar.value = true
                                            showScrollbar.value = true
                                            lastScrollTime.value = System.currentTimeMillis()
                                        }
                                    },
                                    onDragEnd = remember(coroutineScope) {
                                        {
                                            // The job is stored so that the next onDragStart can
                                            // cancel it. showScrollbar is cleared only after
                                            // releaseScrollbarAfterDelay returns, and not at all
                                            // if the job is cancelled first.
                                            hideScrollbarJob.value = coroutineScope.launch {
                                                releaseScrollbarAfterDelay(isDraggingScrollbar, lastScrollTime)
                                                showScrollbar.value = false
                                            }
                                            // The trailing Unit makes the remembered lambda return
                                            // Unit rather than the launched Job.
                                            Unit
                                        }
                                    },
                                    onIndexChange = remember(coroutineScope, listState, totalChronologicalItems, positionToDateLabel) { { position ->
                                        coroutineScope.launch {
                                            // This lambda is keyed on the row count and the label
                                            // map, so after the items change it passes the current
                                            // values instead of ones captured from the earlier
                                            // list.
                                            scrollToIndexAndSyncLabel(
                                                    listState,
                                                    position,
                                                    totalChronologicalItems,
                                                    positionToDateLabel,
                                                    currentDateLabel,
                                                    lastScrollTime
                                            )
                                        }
                                        Unit
                                    } },
                                    modifier = Modifier.fillMaxSize()
                            )
                        }

                        // Update date label when scrolling through list
                        LaunchedEffect(listState.firstVisibleItemIndex) {
                            // The effect restarts whenever the first visible row index changes,
                            // cancelling the previous run, so the label follows ordinary list
                            // scrolling. updateDateLabel is also given the drag flag.
                            updateDateLabel(
                                    listState,
                                    positionToDateLabel,
                                    isDraggingScrollbar,
                                    currentDateLabel
                            )
                        }

                        // Date label when dragging scrollbar
                        AnimatedVisibility(
                                visible = isDraggingScrollbar.value,
                                modifier = Modifier.align(Alignment.Center),
                                enter = fadeIn() + scaleIn(),
                                exit = fadeOut() + scaleOut()
                        ) {
                            // The centred date label appears only while the thumb is dragged and
                            // reads the shared currentDateLabel state.
                            DateLabel(currentDateLabel)
                        }
                    }
                }
            }

            // In multi-selection mode, any running restore, download or share counts as busy. In
            // single mode only an operation whose id matches the selected song counts, as computed
            // below.
            if (showMusicActionsBottomSheet.value) {
                // Compute global freeze flag
                val bulkBusy = if (uiState.value.isMultiSelectionMode)
                    (uiState.value.isRestoringMusic ||
                            uiState.value.isDownloadingMusic ||
                            uiState.value.isSharingMusic)
                else false

                // Example: if isRestoringMusic is true and restoringMusicId equals the selected
                // song's id, this is true. A download running for a different song leaves it
                // false, and so does having no selected song.
                val currentBusy = selectedMusic.value?.let { current ->
                    (uiState.value.isRestoringMusic && uiState.value.restoringMusicId == current.id) ||
                            (uiState.value.isDownloadingMusic && uiState.value.downloadingMusicId == current.id) ||
                            (uiState.value.isSharingMusic && uiState.value.sharingMusicId == current.id)
                } ?: false

                // While frozen, the sheet shows no drag handle and dismiss requests do nothing.
                val isFrozen = bulkBusy || currentBusy

                // onDismissRequest is remembered with isFrozen as a key, so the lambda is rebuilt
                // when the flag flips. Without that key it would keep the value from the first
                // composition.
                ModalBottomSheet(
                        onDismissRequest = remember(isFrozen, uiState) {
                            {
                                if (!isFrozen) {
                                    showMusicActionsBottomSheet.value = false
                                    // Dismissing in single-selection mode also clears
                                    // selectedMusic, while in multi-selection mode the selection
                                    // is kept after the sheet closes.
                                    if (!uiState.value.isMultiSelectionMode) {
                                        selectedMusic.value = null
                                    }
                                }
                                Unit
                            }
                        },
                        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
                        containerColor = MaterialTheme.colorScheme.surface,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                        dragHandle = {
                            // No drag handle while an operation is running
                            if (!isFrozen) {
                                BottomSheetDefaults.DragHandle()
                            }
                        }
                ) {
                       // The content object is built with the same shared states and immediately
                       // invoked with the sheet's content scope as its argument.
                       MusicRestoreBottomSheetContent(
                            interstitialAdUtil = interstitialAdUtil,
                            context = context,
                            coroutineScope = coroutineScope,
                            uiState = uiState,
                            viewModel = viewModel,
                            showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                            selectedMusic = selectedMusic
                    )(this)
                }
            }

            if (showDevicesBottomSheet.value) {
                // The devices sheet has no freeze logic, so any dismiss request closes it. Its
                // remembered lambda captures only the flag's state object, so it needs no keys.
                ModalBottomSheet(
                        onDismissRequest = remember { { showDevicesBottomSheet.value = false
                            Unit} },
                        sheetState = rememberModalBottomSheetState(),
                        containerColor = MaterialTheme.colorScheme.surface,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                        dragHandle = { BottomSheetDefaults.DragHandle() },
                ) {
                    ModalSheetContent(
                            uiState = uiState,
                            viewModel = viewModel,
                            showDevicesBottomSheet = showDevicesBottomSheet
                    )
                }
            }
        }

        /**
         * Reads the month and day from the timestamp using Calendar in the default time zone, but
         * takes the year from the caller's group key instead of the timestamp. Example: a 15 March
         * timestamp gives MONTH 2, so month 3 and day 15 are passed along with the group year.
         */
        private fun formatDate(timestamp: Long, year: Int): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp

            // Calendar.MONTH is zero-based (January is 0), so adding 1 gives the range 1 to 12.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            // Use localized date formatting
            return DateTimeHelper.formatLocalizedFullDate(
                    month = month,
                    day = day,
                    year = year
            )
        }
    }

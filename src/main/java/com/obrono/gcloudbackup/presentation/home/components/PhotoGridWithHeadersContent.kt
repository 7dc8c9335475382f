/*
 * Draws a photo timeline as one lazy grid: an optional top header, then per year a year header,
 * month separators, date headers and photo cells, and a loading footer at the end. Beside it sits
 * a full-height side column that can hold a year or month timeline overlay and a fast scrollbar,
 * both fed a scroll fraction derived from the grid state. The caller owns the MutableState holders
 * for drag flag, scrollbar visibility, date label, hide job and last month, so their values
 * outlive this object. Scrollbar callbacks launch coroutines on the supplied scope to move the
 * grid and update those holders.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.max

/**
 * The two selection predicates are called with (dateString, date) of a group. yearIndices,
 * monthIndices and dayIndices are keyed by an index that onHeaderRequest passes straight to
 * scrollToItem, so their keys must be item positions in the order this grid emits its items,
 * counting the optional header, separators, date headers, photos and footer.
 */
private class PhotoGridWithHeadersContent(
    private val modifier: Modifier,
    private val listState: LazyGridState,
    private val paddingValues: PaddingValues,
    private val header: (@Composable () -> Unit)?,
    private val sortedYears: List<String>,
    private val photoGroups: Map<String, List<PhotoDateGroup>>,
    private val isMultiSelectMode: Boolean,
    private val areAllPhotosInDateGroupSelected: (String, String) -> Boolean,
    private val viewModel: HomeTabViewModel,
    private val areAnyPhotosInDateGroupSelected: (String, String) -> Boolean,
    private val onDateGroupToggle: (String, String, Boolean) -> Unit,
    private val selectedPhotoIds: Set<Long>,
    private val onPhotoClick: (PhotoModel) -> Unit,
    private val albumDetailsViewModel: AlbumDetailsViewModel?,
    private val sharedFilesViewModel: SharedFilesViewModel?,
    private val aiSearchResultsViewModel: AISearchResultsViewModel?,
    private val onPhotoLongPress: (PhotoModel) -> Unit,
    private val isLoadingMorePhotos: Boolean,
    private val totalItems: Int,
    private val activeTimelineMode: ScrollbarDateFormatter.TimelineMode,
    private val timelineYearCounts: Map<String, Int>,
    private val yearIndices: Map<Int, String>,
    private val monthIndices: Map<Int, Pair<String, String>>,
    private val dayIndices: Map<Int, Pair<String, String>>,
    private val coroutineScope: CoroutineScope,
    private val onScrollbarDragStateChanged: (Boolean) -> Unit,
    private val hapticFeedback: HapticFeedback,
    private val onScrollbarAtTop: () -> Unit,
    private val isDraggingScrollbar: MutableState<Boolean>,
    private val showScrollbar: MutableState<Boolean>,
    private val isScrolling: State<Boolean>,
    private val currentDateLabel: MutableState<Pair<String, String>>,
    private val hideYearsJob: MutableState<Job?>,
    private val lastScrollbarMonth: MutableState<String>
) {
    // Composable entry point, so an instance is drawn by calling it like a function; it reads only
    // the constructor values and the state holders.
    @Composable
    operator fun invoke() {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Adaptive columns fit as many cells of at least 108dp as the width allows, e.g. 360dp
            // with 4dp gaps gives 3 columns (3×108+2×4=332, while 4 columns would need 444). Items
            // spanning maxLineSpan take a row of their own, which breaks the photo rows at every
            // group.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(108.dp),
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = paddingValues,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Header span across full width
                header?.let { safeHeader ->
                    item(
                        key = "grid_header",
                        span = { GridItemSpan(maxLineSpan) }
                    ) {
                        // When present, this is item 0 and shifts every later item index by one.
                        safeHeader()
                    }
                }

                // Render year headers and their photos
                sortedYears.forEach { year ->
                    // Year header - occupies full width
                    item(
                        key = "year_$year",
                        span = { GridItemSpan(maxLineSpan) }
                    ) {
                        // Lazy grid keys must be unique, so each year string in sortedYears may
                        // appear only once.
                        YearHeader(year)
                    }

                    // A year with no entry in photoGroups still gets its header, just with nothing
                    // under it.
                    val dateGroupsForYear = photoGroups[year] ?: emptyList()
                    // Reset for each year, so the first named month of a year always gets a
                    // separator, even if the previous year ended on the same month.
                    var currentMonth = ""

                    // A separator is emitted only when the month differs from the previous
                    // group's, so groups must be ordered for each month to get one; an empty month
                    // string emits none and leaves currentMonth unchanged.
                    dateGroupsForYear.forEach { dateGroup ->
                        val month: String = getMonthFromDate(dateGroup.dateString, dateGroup.date)

                        // Month separator whenever the month changes
                        if (month != currentMonth && month.isNotEmpty()) {
                            // The key includes the year so that the same month in two years does
                            // not collide.
                            item(
                                key = "month_${year}_$month",
                                span = { GridItemSpan(maxLineSpan) }
                            ) {
                                MonthSeparator(month, year)
                            }
                            currentMonth = month
                        }


                        // Date header - occupies full width
                        val groupKey = "date_${year}_${dateGroup.dateString}"
                        item(
                            key = groupKey,
                            span = { GridItemSpan(maxLineSpan) }
                        ) {
                            // Both flags are false outside multi-select mode; when every photo is
                            // selected both are true. onToggle checks the predicate again at click
                            // time and passes its negation: a fully selected group is deselected,
                            // while a partly or un-selected group is fully selected.
                            DateGroupHeader(
                                dateGroup = dateGroup,
                                year = year,
                                isSelected = isMultiSelectMode && areAllPhotosInDateGroupSelected(
                                    dateGroup.dateString,
                                    dateGroup.date
                                ),
                                isPartiallySelected = isMultiSelectMode && areAnyPhotosInDateGroupSelected(
                                    dateGroup.dateString,
                                    dateGroup.date
                                ),
                                viewModel = viewModel,
                                onToggle = {
                                    onDateGroupToggle(
                                        dateGroup.dateString,
                                        dateGroup.date,
                                        !areAllPhotosInDateGroupSelected(
                                            dateGroup.dateString,
                                            dateGroup.date
                                        )
                                    )
                                }
                            )
                        }

                        // Photos in a grid
                        items(
                            count = dateGroup.photos.size,
                            key = { index -> dateGroup.photos[index].id }
                        ) { photoIndex ->
                            val photo = dateGroup.photos[photoIndex]
                            // Cells are keyed by photo id, so an id must not appear twice anywhere
                            // in the grid; selection is a lookup in selectedPhotoIds.
                            PhotoItem(
                                photo = photo,
                                isSelected = selectedPhotoIds.contains(photo.id),
                                isMultiSelectMode = isMultiSelectMode,
                                onClick = onPhotoClick,
                                albumDetailsViewModel = albumDetailsViewModel,
                                sharedFilesViewModel = sharedFilesViewModel,
                                aiSearchResultsViewModel = aiSearchResultsViewModel,
                                onLongPress = onPhotoLongPress,
                            )
                        }
                    }
                }

                // Loading more indicator
                if (isLoadingMorePhotos) {
                    // Added after all groups, so while loading it is always the last item index.
                    item(
                        key = "loading_more_photos_footer",
                        span = { GridItemSpan(maxLineSpan) }
                    ) {
                        LoadingMoreIndicator()
                    }
                }
            }

            // Scroll position as a fraction of the list
            val scrollProgress by remember(listState, totalItems) {
                // derivedStateOf recomputes only when the grid state it reads changes, and
                // remember rebuilds it when listState or totalItems changes.
                androidx.compose.runtime.derivedStateOf {
                    // With no items from either the caller or the layout, progress is 0.
                    if (totalItems > 0 && listState.layoutInfo.totalItemsCount > 0) {
                        val totalItemsInList = listState.layoutInfo.totalItemsCount
                        // Clamped with the caller's totalItems, not the layout count, so an index
                        // past the caller's range reads as the last item.
                        val safeFirstVisibleIndex =
                            listState.firstVisibleItemIndex.coerceIn(0, max(totalItems, 1) - 1)
                        val visibleParts = listState.layoutInfo.visibleItemsInfo.size

                        // End checks come first so the bar pins to exact 0 or 1 at the edges.
                        // Otherwise, with 200 laid-out items, 20 visible and first visible index
                        // 45, progress is 45 / (200−20) = 0.25, clamped to 0..1; the denominator
                        // is at least 1.
                        when {
                            totalItemsInList <= 0 -> 0f
                            // Everything fits on screen, so there is nothing to scroll and
                            // progress stays at the top.
                            !listState.canScrollForward && !listState.canScrollBackward && totalItemsInList <= visibleParts -> 0f
                            !listState.canScrollForward -> 1f
                            !listState.canScrollBackward -> 0f
                            else -> (safeFirstVisibleIndex.toFloat() / max(
                                totalItemsInList - visibleParts,
                                1
                            ).toFloat()).coerceIn(0f, 1f)
                        }
                    } else {
                        // Used until both the caller and the layout report items.
                        0f
                    }
                }
            }

            // Timeline overlay and scrollbar on the end side (full height)
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(
                        top = paddingValues.calculateTopPadding(),
                        bottom = paddingValues.calculateBottomPadding().coerceAtLeast(10.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Debug timeline mode
                Timber.tag("AdaptiveScrollbar").d("!!! Rendering timeline for mode: $activeTimelineMode !!!")

                // Only the YEARS overlay gets timelineYearCounts; both overlays get the drag flag
                // and the progress computed above.
                when (activeTimelineMode) {
                    ScrollbarDateFormatter.TimelineMode.HIDDEN -> {
                        Timber.tag("AdaptiveScrollbar").d("→ HIDDEN mode - no timeline rendered")
                        // Ne rien afficher
                    }
                    ScrollbarDateFormatter.TimelineMode.YEARS -> {
                        Timber.tag("AdaptiveScrollbar").d("→ Rendering YearTimelineOverlay")
                        YearTimelineOverlay(
                            photoGroups = photoGroups,
                            sortedYears = sortedYears,
                            timelineYearCounts = timelineYearCounts,
                            listState = listState,
                            yearIndices = yearIndices,
                            isDragging = isDraggingScrollbar.value,
                            currentScrollProgress = scrollProgress,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    ScrollbarDateFormatter.TimelineMode.MONTHS -> {
                        Timber.tag("AdaptiveScrollbar").d("→ Rendering MonthTimelineOverlay")
                        MonthTimelineOverlay(
                            photoGroups = photoGroups,
                            sortedYears = sortedYears,
                            listState = listState,
                            monthIndices = monthIndices,
                            isDragging = isDraggingScrollbar.value,
                            currentScrollProgress = scrollProgress,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    // No overlay in this mode; the scrollbar below still renders.
                    ScrollbarDateFormatter.TimelineMode.DAYS -> {
                        Timber.tag("AdaptiveScrollbar").d("→ DAYS mode - date bubble will show in scrollbar (no timeline overlay)")
                        // For DAYS mode, we don't show the timeline overlay
                        // The date bubble will be displayed directly in the scrollbar
                    }
                }

                // ALWAYS render scrollbar (unless HIDDEN mode) - independent of timeline visibility
                if (activeTimelineMode != ScrollbarDateFormatter.TimelineMode.HIDDEN) {
                    // Reached in YEARS, MONTHS and DAYS modes.
                    Timber.tag("AdaptiveScrollbar").d("▶ Scrollbar VISIBLE - mode is $activeTimelineMode")

                    // Show scrollbar only when scrolling, dragging, or recently used
                    val isScrollbarVisible = showScrollbar.value || isScrolling.value || isDraggingScrollbar.value

                    // The overlay stays visible while a caller-held flag, active scrolling or a
                    // drag is true. Reading currentDateLabel.value here recomposes the bar
                    // whenever a callback writes a new label.
                    EnhancedFastScrollBar(
                        listState = listState,
                        totalItems = totalItems,
                        yearIndices = yearIndices,
                        monthIndices = monthIndices,
                        dayIndices = dayIndices,
                        sortedYears = sortedYears,
                        photoGroups = photoGroups,
                        showOverlay = isScrollbarVisible,
                        timelineMode = activeTimelineMode,
                        isDragging = isDraggingScrollbar.value,
                        currentDateLabel = currentDateLabel.value,
                        onHeaderRequest = remember(coroutineScope, listState, monthIndices, yearIndices) {
                            { _: String, currentIndex: Int ->
                                coroutineScope.launch {
                                    // Jumps without animation to the index the scrollbar asked
                                    // for.
                                    listState.scrollToItem(currentIndex)
                                    // Month labels win; a year-only index becomes (year, ""), and
                                    // an index in neither map keeps the old label.
                                    val label = monthIndices[currentIndex]
                                        ?: yearIndices[currentIndex]?.let { it to "" }
                                    if (label != null) {
                                        currentDateLabel.value = label
                                    }
                                    // Ends the drag state after the jump, which also lets a
                                    // pending hide job clear the label.
                                    isDraggingScrollbar.value = false
                                }
                                // Explicit Unit makes the lambda return Unit instead of the Job
                                // from launch.
                                Unit
                            }
                        },
                        onScrollbarDragStart = remember(onScrollbarDragStateChanged) {
                            {
                                // Cancels a pending delayed clear from an earlier drag end so the
                                // label is not wiped during this drag.
                                hideYearsJob.value?.cancel()
                                hideYearsJob.value = null
                                isDraggingScrollbar.value = true
                                showScrollbar.value = true
                                onScrollbarDragStateChanged(true)
                            }
                        },
                        onScrollbarDragEnd = remember(onScrollbarDragStateChanged, coroutineScope) {
                            {
                                onScrollbarDragStateChanged(false)
                                // The label and last month are cleared after 1500ms only if
                                // isDraggingScrollbar is false by then; this lambda does not reset
                                // that flag itself, so it depends on a reset such as the one in
                                // onHeaderRequest.
                                hideYearsJob.value = coroutineScope.launch {
                                    delay(1500) // Keep the label shown for a moment after the drag
                                    if (!isDraggingScrollbar.value) {
                                        currentDateLabel.value = "" to ""
                                        lastScrollbarMonth.value = ""
                                    }
                                    // The job clears its own handle when done; if cancelled,
                                    // onScrollbarDragStart has already set it to null.
                                    hideYearsJob.value = null
                                }
                            }
                        },
                        onIndexChanged = remember(
                            coroutineScope,
                            listState,
                            totalItems,
                            activeTimelineMode,
                            dayIndices,
                            monthIndices,
                            hapticFeedback,
                            onScrollbarAtTop
                        ) {
                            { newIndex: Int ->
                                coroutineScope.launch {
                                    // With totalItems of 0 this is −1, so only index 0 counts as
                                    // an end.
                                    val maxIndex = totalItems - 1

                                    // Feedback when the top or bottom is reached
                                    if (newIndex == 0 || newIndex == maxIndex) {
                                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                    }
                                    // Only the top edge calls back; the bottom edge gives haptics
                                    // alone.
                                    if (newIndex == 0) {
                                        onScrollbarAtTop()
                                    }

                                    // Check if we're on a sub-item in DAYS/MONTHS mode and need to adjust to parent
                                    val labelIndex = if (activeTimelineMode == ScrollbarDateFormatter.TimelineMode.DAYS &&
                                        !dayIndices.containsKey(newIndex) &&
                                        dayIndices.containsKey(newIndex - 1)
                                    ) {
                                        // We're on a photo after a day header, use the day header
                                        newIndex - 1
                                    } else if (activeTimelineMode == ScrollbarDateFormatter.TimelineMode.MONTHS &&
                                        !monthIndices.containsKey(newIndex) &&
                                        monthIndices.containsKey(newIndex - 1)
                                    ) {
                                        // We're on a photo after a month separator, use the month separator
                                        newIndex - 1
                                    } else {
                                        // Neither one-step adjustment applies, so the index is
                                        // used as it is. For example, in DAYS mode with dayIndices
                                        // holding 10 but not 11, newIndex 11 resolves to 10 above,
                                        // while newIndex 12 stays 12 and finds no label.
                                        newIndex
                                    }

                                    // Get the current label from the determined index
                                    val newLabel = if (activeTimelineMode == ScrollbarDateFormatter.TimelineMode.DAYS) {
                                        // DAYS reads day labels; every other mode, YEARS included,
                                        // reads monthIndices.
                                        dayIndices[labelIndex]
                                    } else {
                                        // An index with no entry yields null, which leaves the
                                        // shown label unchanged.
                                        monthIndices[labelIndex]
                                    }

                                    // Update the date label for floating header
                                    if (newLabel != null && newLabel != currentDateLabel.value) {
                                        // Written only when the label differs, so drags within one
                                        // group do not trigger recomposition; lastScrollbarMonth
                                        // keeps the label's first element.
                                        currentDateLabel.value = newLabel
                                        lastScrollbarMonth.value = newLabel.first
                                    }
                                    // Logged on every index change, including when no label was
                                    // found.
                                    Timber.tag("AdaptiveScrollbar").d(">>> HANDLED! Updated currentDateLabel to: $newLabel")
                                }
                                // Explicit Unit keeps the callback's return type Unit rather than
                                // Job.
                                Unit
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Timber.tag("AdaptiveScrollbar").d("▶ Scrollbar HIDDEN - mode is HIDDEN")
                }
            }
        }
    }
}

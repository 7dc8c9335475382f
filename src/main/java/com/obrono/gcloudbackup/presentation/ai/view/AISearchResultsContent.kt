package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.home.components.EmptyStateWithPlaceholder
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.DownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.components.PhotoGridWithHeaders
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation

/**
 * Main content of the AI search results screen.
 *
 * Shows the results grid grouped by date, with loading, stale and empty states,
 * plus the notification, download and pending-delete overlays.
 */
class AISearchResultsContent(
    private val viewModel: AISearchResultsViewModel,
    private val selectedFilterName: String,
    private val uiState: State<AISearchResultsUiState>,
    private val filteredFiles: State<List<AIMediaFile>>,
    private val isMultiSelectMode: State<Boolean>,
    private val haptic: HapticFeedback,
    private val gridState: LazyGridState,
    private val groupedFiles: State<Map<String, List<PhotoDateGroup>>>,
    private val selectedItemIds: State<Set<Long>>,
    private val notificationMessage: MutableState<String?>,
    private val notificationIcon: MutableState<ImageVector?>,
    private val downloadBannerState: State<DownloadBannerState>,
    private val pendingDeleteOperation: State<PendingDeleteOperation?>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Background refresh indicator
                if (uiState.value.isRefreshing) {
                    // This bar sits above whichever state follows, so a background refresh never
                    // hides the current results.
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }

                // Loading is checked first, so the stale and empty states never show during a
                // load. The stale message appears only when there are no files; stale results that
                // still have files fall through to the grid.
                if (uiState.value.isLoading) {
                    // Loading state
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else if (uiState.value.isStale && filteredFiles.value.isEmpty()) {
                    // Stale state
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Search,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(R.string.ai_search_results_stale),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                } else if (filteredFiles.value.isEmpty()) {
                    // This is reached only when the list is empty and not stale, so an empty
                    // filter result gets the placeholder rather than the stale message.
                    EmptyStateWithPlaceholder(
                        selectedFilter = selectedFilterName,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // Photos loaded
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Remembered lambdas for grid interaction
                        val onPhotoClick: (PhotoModel) -> Unit = remember(isMultiSelectMode, viewModel) {
                            { photo ->
                                if (isMultiSelectMode.value) {
                                    // The mode is read from the State when the photo is tapped.
                                    // The lambda is keyed on the State holder, not its value, so
                                    // it stays the same object across mode changes and still acts
                                    // on the current mode.
                                    viewModel.toggleFileSelection(photo.id)
                                } else {
                                    viewModel.openPhotoViewer(photo.id)
                                }
                            }
                        }

                        val onPhotoLongClick: (PhotoModel) -> Unit = remember(haptic, isMultiSelectMode, viewModel) {
                            { photo ->
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // A long press turns on multi-select only when it is off. Either
                                // way the pressed photo is toggled, so in multi-select a long
                                // press acts like a tap.
                                if (!isMultiSelectMode.value) {
                                    viewModel.enableMultiSelectMode()
                                }
                                viewModel.toggleFileSelection(photo.id)
                            }
                        }

                        // These callbacks are keyed only on the view model. Selection state is
                        // asked for when they are called, so they never go stale as the selection
                        // changes.
                        val onDateGroupSelect: (String, String, Boolean) -> Unit = remember(viewModel) {
                            { year, dateString, select ->
                                if (select) viewModel.selectAllInDateGroup(year, dateString)
                                else viewModel.deselectAllInDateGroup(year, dateString)
                            }
                        }

                        val areAllSelected: (String, String) -> Boolean = remember(viewModel) {
                            { year, dateString -> viewModel.areAllPhotosSelectedInDateGroup(year, dateString) }
                        }
                        val areAnySelected: (String, String) -> Boolean = remember(viewModel) {
                            { year, dateString -> viewModel.areAnyPhotosSelectedInDateGroup(year, dateString) }
                        }

                        // The bottom padding lets the last grid row scroll clear of overlays drawn
                        // over the grid.
                        val contentPadding = PaddingValues(
                            start = 4.dp,
                            end = 4.dp,
                            top = 4.dp,
                            bottom = when {
                                // Multi-select is checked first, so it wins over loading-more when
                                // both are true.
                                isMultiSelectMode.value -> 80.dp
                                // The loading-more indicator below is drawn on top of the grid,
                                // not as a grid item. These 56dp leave the last row visible above
                                // it.
                                uiState.value.isLoadingMore -> 56.dp
                                else -> 4.dp
                            }
                        )

                        // Grid with date group headers
                        PhotoGridWithHeaders(
                            photoGroups = groupedFiles.value,
                            onPhotoClick = onPhotoClick,
                            onPhotoLongPress = onPhotoLongClick,
                            onHeaderSelectionChange = onDateGroupSelect,
                            scrollState = gridState,
                            selectedFilter = selectedFilterName,
                            isMultiSelectMode = isMultiSelectMode.value,
                            selectedPhotoIds = selectedItemIds.value,
                            aiSearchResultsViewModel = viewModel,
                            areAllPhotosSelectedInDateGroup = areAllSelected,
                            areAnyPhotosSelectedInDateGroup = areAnySelected,
                            contentPadding = contentPadding
                        )

                        // Loading indicator at bottom when loading more pages
                        if (uiState.value.isLoadingMore) {
                            // The indicator is aligned within the grid's Box, so it floats over
                            // the grid's bottom edge.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                            }
                        }
                    }
                }
            }

            // Overlays
            SlideInNotification(
                message = notificationMessage.value ?: "",
                isVisible = notificationMessage.value != null,
                onDismiss = remember { AISearchResultsClearNotification(notificationMessage, notificationIcon) },
                icon = notificationIcon.value,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // The overlays come after the Column in the outer Box, so they are drawn on top of
            // every content state.
            val dlBannerState = downloadBannerState.value
            // Keyed on the view model so the banner gets the same callback across recompositions.
            val onDismissBanner = remember(viewModel) { { viewModel.hideDownloadBanner() } }
            DownloadProgressBanner(
                state = dlBannerState,
                onDismiss = onDismissBanner,
                modifier = Modifier.align(Alignment.BottomCenter)
            )

            val pendingOp = pendingDeleteOperation.value
            val onCancelDelete = remember(viewModel) { { viewModel.cancelPendingDelete() } }
            // This banner and the download banner both align to BottomCenter. Since it is declared
            // later, it is drawn above the download banner when both are visible.
            AnimatedDeleteCountdownBanner(
                pendingOperation = pendingOp,
                onCancel = onCancelDelete,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

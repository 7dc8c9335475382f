/*
 * Renders the shared-link file screen body inside a Box. It picks a loading grid, an empty view, a
 * grouped photo grid or an error view from the current UI state, and draws a download progress
 * banner at the bottom whatever the state is. Every input is a Compose State or the view model,
 * read during composition so that changes cause recomposition. Taps, long presses and header
 * checkboxes in the grid are sent to the view model, which owns selection and multi-select mode.
 * The grid only shows the mode and selected IDs it is given back.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.GenericErrorStateView
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.DownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.components.PhotoGridWithHeaders
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.view.components.SharedLinkEmptyStateView
import com.obrono.gcloudbackup.presentation.sharedlinks.view.components.SharedLinkLoadingGrid
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

// ── Main content Box: branch on UI state ──
internal class SharedLinkFilesBoxContent(
    private val isMultiSelectMode: State<Boolean>,
    private val viewModel: SharedFilesViewModel,
    private val gridState: LazyGridState,
    private val uiState: State<SharedLinkFilesUiState>,
    private val groupedItems: State<Map<String, List<PhotoDateGroup>>>,
    private val selectedPhotoIds: State<Set<Long>>,
    private val downloadBannerState: State<DownloadBannerState>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        // The branch is chosen from uiState.value on each composition. The banner further down
        // comes after the when, so it is drawn in every branch.
        when (uiState.value) {
            is SharedLinkFilesUiState.Loading -> {
                SharedLinkLoadingGrid()
            }

            is SharedLinkFilesUiState.Empty -> {
                SharedLinkEmptyStateView()
            }

            is SharedLinkFilesUiState.Success -> {
                // These delegated reads make the grid recompose when the groups, the mode or the
                // selection change.
                val grouped by groupedItems
                val isSelectionMode by isMultiSelectMode
                val selectedIds by selectedPhotoIds

                // Bottom content padding is 80 dp while multi-select is on and 8 dp otherwise. The
                // callbacks are remembered, so the grid keeps the same lambda instances across
                // recompositions.
                PhotoGridWithHeaders(
                    photoGroups = grouped,
                    onPhotoClick = remember(isMultiSelectMode, viewModel) {
                        { photo ->
                            if (isMultiSelectMode.value) {
                                // This lambda is remembered against the State object, not its
                                // value, so it lasts across mode changes and still reads the
                                // current mode at tap time. In selection mode a tap toggles the
                                // photo; otherwise it opens the viewer.
                                viewModel.togglePhotoSelection(photo.id)
                            } else {
                                viewModel.openPhotoViewer(photo.id)
                            }
                        }
                    },
                    onPhotoLongPress = remember(isMultiSelectMode, viewModel) {
                        { photo ->
                            if (!isMultiSelectMode.value) {
                                // A long press only acts outside selection mode. It turns the mode
                                // on and then selects the pressed photo, so that photo becomes the
                                // first selection. During selection mode a long press does
                                // nothing.
                                viewModel.enableMultiSelectMode()
                                viewModel.togglePhotoSelection(photo.id)
                            }
                        }
                    },
                    onHeaderSelectionChange = remember(viewModel) {
                        { year: String, dateHeader: String, shouldSelect: Boolean ->
                            if (shouldSelect)
                                // shouldSelect set to true selects every photo in the given year
                                // and date group; false deselects them.
                                viewModel.selectAllInDateGroup(year, dateHeader)
                            else
                                viewModel.deselectAllInDateGroup(year, dateHeader)
                        }
                    },
                    scrollState = gridState,
                    isMultiSelectMode = isSelectionMode,
                    selectedPhotoIds = selectedIds,
                    sharedFilesViewModel = viewModel,
                    areAllPhotosSelectedInDateGroup = remember(viewModel) {
                        { year, dateHeader -> viewModel.areAllPhotosSelectedInDateGroup(year, dateHeader) }
                    },
                    areAnyPhotosSelectedInDateGroup = remember(viewModel) {
                        { year, dateHeader -> viewModel.areAnyPhotosSelectedInDateGroup(year, dateHeader) }
                    },
                    contentPadding = PaddingValues(start = 4.dp, end = 4.dp, top = 8.dp, bottom = if (isMultiSelectMode.value) 80.dp else 8.dp)
                )
            }

            is SharedLinkFilesUiState.Error -> {
                // The title uses the error's own message resource when it has one. If errorInfo or
                // messageResId is null, it falls back to the link-unavailable title. Retry calls
                // loadFiles again.
                GenericErrorStateView(
                    info = (uiState.value as SharedLinkFilesUiState.Error).errorInfo,
                    title = (uiState.value as SharedLinkFilesUiState.Error).errorInfo?.messageResId?.let { stringResource(it) }
                        ?: stringResource(R.string.link_un_available_title),
                    onRetry = remember(viewModel) { { viewModel.loadFiles() } }
                )
            }
        }

        val downloadState by downloadBannerState
        // Declared after the state content, so it is placed above it in the Box, at the bottom
        // centre with 8 dp of lift. Dismissing it asks the view model to hide the banner.
        DownloadProgressBanner(
            state = downloadState,
            onDismiss = remember(viewModel) { { viewModel.hideDownloadBanner() } },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 8.dp)
        )
    }
}

/*
 * Renders the body of the shared-link screen as a composable function object that takes the
 * scaffold's padding. A pull-to-refresh Box picks one of four views from the current UI state (a
 * loading grid, a dated photo grid, an error view or an empty view). It then layers a refresh
 * indicator at the top and a download progress banner at the bottom. All screen state arrives as
 * State holders whose values are read inside invoke, so Compose recomposes when they change, and
 * every user action is forwarded to the shared view model.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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

@OptIn(ExperimentalMaterialApi::class)
internal class SharedLinkByTokenScreenBoxContent(
    private val pullRefreshState: PullRefreshState,
    private val isMultiSelectModeDelegate: State<Boolean>,
    private val viewModel: SharedFilesViewModel,
    private val gridState: LazyGridState,
    private val uiStateDelegate: State<SharedLinkFilesUiState>,
    private val groupedItemsDelegate: State<Map<String, List<PhotoDateGroup>>>,
    private val selectedPhotoIdsDelegate: State<Set<Long>>,
    private val isRefreshingDelegate: State<Boolean>,
    private val downloadBannerStateDelegate: State<DownloadBannerState>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // The pullRefresh modifier sits on the outer Box, so a downward drag over any of the four
        // views feeds pullRefreshState, and centre alignment places the loading, error and empty
        // views in the middle.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.Center,
        ) {
            // Reading the values here, inside the Box content, makes this scope recompose whenever
            // the UI state or any other delegate used below changes.
            val uiState = uiStateDelegate.value
            // Binding to state lets the Error branch use errorInfo through a smart cast, and its
            // title falls back to the unavailable-link string when errorInfo or its message
            // resource id is null.
            when (val state = uiState) {
                is SharedLinkFilesUiState.Loading -> SharedLinkLoadingGrid()

                is SharedLinkFilesUiState.Success -> PhotoGridWithHeaders(
                    photoGroups = groupedItemsDelegate.value,
                    onPhotoClick = remember(isMultiSelectModeDelegate, viewModel) { { photo: PhotoModel ->
                        if (isMultiSelectModeDelegate.value) {
                            // The click lambda is remembered against the State object, not its
                            // value, so it reads the mode at click time: in multi-select mode a
                            // tap toggles the photo, and otherwise it opens the viewer.
                            viewModel.togglePhotoSelection(photo.id)
                        } else {
                            viewModel.openPhotoViewer(photo.id)
                        }
                    } },
                    // A long press starts multi-select with the pressed photo selected
                    onPhotoLongPress = remember(isMultiSelectModeDelegate, viewModel) { { photo: PhotoModel ->
                        if (!isMultiSelectModeDelegate.value) {
                            // Multi-select mode is enabled before the toggle, and a long press
                            // made while multi-select is already on does nothing.
                            viewModel.enableMultiSelectMode()
                            viewModel.togglePhotoSelection(photo.id)
                        }
                    } },
                    onHeaderSelectionChange = remember(viewModel) { { year: String, dateString: String, selected: Boolean ->
                        if (selected) {
                            // A change to a header checkbox selects or deselects every photo in
                            // the group keyed by year and date string.
                            viewModel.selectAllInDateGroup(year, dateString)
                        } else {
                            viewModel.deselectAllInDateGroup(year, dateString)
                        }
                    } },
                    scrollState = gridState,
                    isMultiSelectMode = isMultiSelectModeDelegate.value,
                    selectedPhotoIds = selectedPhotoIdsDelegate.value,
                    areAllPhotosSelectedInDateGroup = remember(viewModel) { { year: String, dateString: String ->
                        viewModel.areAllPhotosSelectedInDateGroup(year, dateString)
                    } },
                    areAnyPhotosSelectedInDateGroup = remember(viewModel) { { year: String, dateString: String ->
                        viewModel.areAnyPhotosSelectedInDateGroup(year, dateString)
                    } },
                    contentPadding = PaddingValues(
                        start = 4.dp,
                        top = 8.dp,
                        end = 4.dp,
                        bottom = if (isMultiSelectModeDelegate.value) 80.dp else 8.dp,
                    ),
                    sharedFilesViewModel = viewModel,
                )

                is SharedLinkFilesUiState.Error -> GenericErrorStateView(
                    info = state.errorInfo,
                    title = state.errorInfo?.messageResId?.let { stringResource(it) }
                        ?: stringResource(R.string.link_un_available_title),
                    onRetry = remember(viewModel) { { viewModel.loadFiles() } },
                )

                is SharedLinkFilesUiState.Empty -> SharedLinkEmptyStateView()
            }

            // The indicator is drawn after the content so it sits above it, and its refreshing
            // state follows isRefreshing rather than the UI state.
            PullRefreshIndicator(
                refreshing = isRefreshingDelegate.value,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
            )

            // The banner is declared last, so it draws over the grid and the indicator at the
            // bottom edge, and dismissing it asks the view model to hide the banner.
            DownloadProgressBanner(
                state = downloadBannerStateDelegate.value,
                onDismiss = remember(viewModel) { { viewModel.hideDownloadBanner() } },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp),
            )
        }
    }
}
